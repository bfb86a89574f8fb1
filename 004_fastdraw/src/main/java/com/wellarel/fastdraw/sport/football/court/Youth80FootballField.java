/*
 * Models a youth football field 40 yards wide with 10-yard end zones around an 80-yard field of
 * play, and draws its markings onto a Graphics2D. Geometry lives in two static rectangles, the
 * getters read it back, and the render methods derive every drawn position from those getters.
 * Lines cross the field every 20 yards with matching sideways numbers, and finer hash marks fill
 * the gaps. Each end of the field of play gets two short cross lines and an "X".
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Dimensions:
 * 
 * Yards
 * 40  Width of Field
 * 100  Overall Playing Surface Including End Zones (10 yds each side)
 * 80  Field of Play
 * 
 * Yard lines every 20 yds.
 */
public class Youth80FootballField extends FootballField {
	
	/**
	 * The overall length of yds(100) is the yds(80) field of play plus two yds(10) end zones.
	 */
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, ConversionToFeet.yds(40), ConversionToFeet.yds(100));
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(0, ConversionToFeet.yds(10), ConversionToFeet.yds(40), ConversionToFeet.yds(80));
	
	/** Represents the outer boundary box for out of play */
	public static final Rectangle2D.Double outerBox = 
		new Rectangle2D.Double(fieldBox.getX() - 0.0, fieldBox.getY() - 0.0, 
				fieldBox.getWidth() + 0.0, fieldBox.getHeight() + 0.0);

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldType()
	 */
	public short getFieldType() {
		return 4;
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
		// Equals the end-zone length because the field of play begins directly below the top end
		// zone, which starts at y = 0.
		return fieldOfPlayBox.y;
	}
	
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getHashLength()
	 */
	public double getHashLength() {
		return 2.0;
	}
	
	/**
	 * For Youth 80 yds, the ends of the hash marks are 10 yds from the sideline
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getHashOutsideDistance()
	 */
	public double getHashOutsideDistance() {	
		return ConversionToFeet.yds(10);
	}
	
	


	/** 
	 *  @see com.wellarel.fastdraw.court.Court#getFieldRectangle()
	 */
	public Rectangle2D.Double getFieldRectangle() {
		return fieldBox;
	}

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldOfPlayRectangle()
	 */
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}

	/**
	 * Empty body, so no 5-yard lines are drawn on this field.
	 */
	public void render5YardLines(Graphics2D g, RenderProperties options) {
		// No 5 yard lines on this field
		}
		
	/**
	 * Lines fall at yds(30), yds(50) and yds(70). The next step, yds(90), equals yds(80) + yds(10)
	 * and fails the strict test, so neither field-of-play edge is drawn here.
	 */
	public void render10YardLines(Graphics2D g, RenderProperties options) {
		
		// Lines across the field every 20 yards
		
				double y = getEndZoneLength() + ConversionToFeet.yds(20);
				while(y < getFieldOfPlayLength() + getEndZoneLength()) {
						
						options.util.drawLine(g, 0, y, getFieldWidth(), y);
						
						y += (double)ConversionToFeet.yds(20);
		}
	}
	
						
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#renderYardNumbers(Graphics2D)
	 */
	public void renderYardNumbers(Graphics2D g) {
		GraphicsUtil.setFontHeight(g, 6.0, Font.BOLD);		
		AffineTransform oldFontTransform = g.getTransform();
		// A quarter turn runs the text along the field, so (yds(30), -21.0) lands 21.0 in from the
		// left sideline on the yds(30) line, matching the first cross line.
		g.rotate(Math.PI/2.0);
		GraphicsUtil.drawCenteredString(g, "2 0", ConversionToFeet.yds(30), -21.0);
		GraphicsUtil.drawCenteredString(g, "4 0", ConversionToFeet.yds(50), -21.0);
		GraphicsUtil.drawCenteredString(g, "2 0", ConversionToFeet.yds(70), -21.0);
		// Total rotation is now three quarter turns, so negated lengthwise values and
		// getFieldWidth() - 21.0 place the mirrored labels 21.0 in from the right sideline, on the
		// same three lines.
		g.rotate(Math.PI);
		GraphicsUtil.drawCenteredString(g, "2 0", -ConversionToFeet.yds(30), getFieldWidth() - 21.0);
		GraphicsUtil.drawCenteredString(g, "4 0", -ConversionToFeet.yds(50), getFieldWidth() - 21.0);
		GraphicsUtil.drawCenteredString(g, "2 0",-ConversionToFeet.yds(70), getFieldWidth() - 21.0);
		g.setTransform(oldFontTransform);
	}
	

	
	/** Half the length of a hash mark in feet */
	private final static double HASH = ConversionToFeet.yds(20)/40.0F;
	/**
	 * Steps by yds(2.5) (yds(20)/8) and skips offsets at multiples of yds(20), giving seven hashes
	 * between each pair of lines: yds(2.5) through yds(17.5) are drawn and yds(20) is not. HASH is
	 * yds(0.5), so each mark spans yds(1).
	 */
	public void renderHashMarkers(Graphics2D g,  RenderProperties options) {
		//Grid hash 
	
		for (double y = 0; y < getFieldOfPlayLength(); y += (ConversionToFeet.yds(20)/8.0F)) {
			
			if (y%ConversionToFeet.yds(20) != 0.0) {
				// The columns sit at yds(15) and yds(25), equally spaced about the yds(20) midline
				// of the yds(40)-wide field.
				options.util.drawLine(g, ConversionToFeet.yds(15), 
						y + getEndZoneLength()-HASH, ConversionToFeet.yds(15), y+getEndZoneLength()+HASH);
				options.util.drawLine(g, ConversionToFeet.yds(25), 
						y + getEndZoneLength()-HASH, ConversionToFeet.yds(25), y+getEndZoneLength()+HASH);
			}  
		}
		GraphicsUtil.setFontHeight(g, 3.0, Font.BOLD);
		// At the near end, cross lines are drawn at yds(3) and yds(10) into the field of play,
		// each from yds(18) to yds(22) around the midline, with the "X" at yds(14).
		options.util.drawLine(g, ConversionToFeet.yds(18),getEndZoneLength() + ConversionToFeet.yds(3),ConversionToFeet.yds(22),getEndZoneLength() + ConversionToFeet.yds(3));
		options.util.drawLine(g, ConversionToFeet.yds(18),getEndZoneLength() + ConversionToFeet.yds(10),ConversionToFeet.yds(22),getEndZoneLength() + ConversionToFeet.yds(10));
		GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20),getEndZoneLength() + ConversionToFeet.yds(14));
		// Mirrors the near-end marks back from the far field-of-play edge at yds(90), giving lines
		// at yds(87) and yds(80) and the "X" at yds(76).
		options.util.drawLine(g, ConversionToFeet.yds(18),getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(3),ConversionToFeet.yds(22), getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(3));
		options.util.drawLine(g, ConversionToFeet.yds(18),getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(10),ConversionToFeet.yds(22), getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(10));
		GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(14));
	}
}
