package com.wellarel.fastdraw.sport.football.court;

import java.awt.geom.Rectangle2D;

/**
 * Dimensions in feet:
 * 160 wide, 360 long overall with 30 ft end zones at each end,
 * 300 long field of play.
 */
public class NFLFootballField extends com.wellarel.fastdraw.sport.football.court.FootballField {
	
	/**
	 * Same 160 by 360 foot box as the NCAA field; the fields differ in type code and hash
	 * distance.
	 */
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, 160, 360);
	/**
	 * The y offset of 30 is both the field of play start and the end zone length.
	 */
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(0, 30, 160, 300);
	
	/** Represents the outer boundary box for out of play */
	public static final Rectangle2D.Double outerBox = new Rectangle2D.Double(fieldBox.getX() - 0.0, fieldBox.getY() - 0.0, fieldBox.getWidth() + 0.0, fieldBox.getHeight() + 0.0);

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldType()
	 */
	public short getFieldType() {
		// Type code for this field; must stay distinct from the 2, 4 and 5 used by the other
		// fields.
		return 0;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldLength()
	 */
	public double getFieldLength() {
		return fieldBox.height;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldOfPlayLength()
	 */
	public double getFieldOfPlayLength() {
		return fieldOfPlayBox.height;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldWidth()
	 */
	public double getFieldWidth() {
		return fieldBox.width;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getEndZoneLength()
	 */
	public double getEndZoneLength() {
		// End zone length is read from the field of play offset, keeping the two values in step.
		return fieldOfPlayBox.y;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getHashLength()
	 */
	public double getHashLength() {
		return 2.0;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getHashOutsideDistance()
	 */
	public double getHashOutsideDistance() {	
		// Hash marks sit 18.5 ft in from each sideline, closer to the sideline than the NCAA 40
		// ft.
		return 18.5;
	}
	
	

	/** 
	 *  @see com.wellarel.fastdraw.court.Court#getFieldRectangle()
	 */
	public Rectangle2D.Double getFieldRectangle() {
		// Returns the shared static instance; mutating it affects all users of this class.
		return fieldBox;
	}

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldOfPlayRectangle()
	 */
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}
	

}
