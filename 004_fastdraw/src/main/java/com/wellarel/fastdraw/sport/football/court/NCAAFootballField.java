package com.wellarel.fastdraw.sport.football.court;

import java.awt.geom.Rectangle2D;

/**
 * Dimensions in feet:
 * 160 wide, 360 long overall with 30 ft end zones at each end,
 * 300 long field of play.
 */
public class NCAAFootballField extends com.wellarel.fastdraw.sport.football.court.FootballField {
	
	/**
	 * Origin is the top left corner of the whole field, with y running along the length, so end
	 * zones span y 0 to 30 and 330 to 360.
	 */
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, 160, 360);
	/**
	 * Starts at y 30, so its y value doubles as the end zone length returned by getEndZoneLength.
	 */
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(0, 30, 160, 300);
	
	/** Represents the outer boundary box for out of play */
	public static final Rectangle2D.Double outerBox = new Rectangle2D.Double(fieldBox.getX() - 0.0, fieldBox.getY() - 0.0, fieldBox.getWidth() + 0.0, fieldBox.getHeight() + 0.0);

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldType()
	 */
	public short getFieldType() {
		// Type code identifying this field; the NFL field returns 0 and the youth fields 4 and 5,
		// so each subclass keeps a distinct value.
		return 2;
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
		return fieldBox.width ;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getEndZoneLength()
	 */
	public double getEndZoneLength() {
		// Derived from the field of play offset rather than stored separately, so moving
		// fieldOfPlayBox changes the end zone length too.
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
		// Distance in feet from the sideline to the outer end of the hash marks, wider than the
		// NFL value of 18.5.
		return 40.0;
	}
	
	


	/** 
	 *  @see com.wellarel.fastdraw.court.Court#getFieldRectangle()
	 */
	public Rectangle2D.Double getFieldRectangle() {
		// Returns the shared static rectangle itself, so a caller that mutates it changes the
		// field for every instance.
		return fieldBox;
	}

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldOfPlayRectangle()
	 */
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}

}
