/*
 * Models a youth football field 40 yards wide, with 10-yard end zones around a 60-yard field of
 * play, and draws its markings onto a Graphics2D. Static rectangles fix the geometry, and the
 * getters read sizes and offsets back from them. The render methods build every position from
 * those getters, measured from the top-left corner. Lines cross the field every 15 yards, with
 * sideways yard numbers beside them, hash marks between the lines and a marker near each end of
 * the field of play.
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
 * 80  Overall Playing Surface Including End Zones (10 yds each side)
 * 60  Field of Play
 * 
 * Yard lines every 15 yds.
 */
public class Youth60FootballField extends FootballField {
	
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, ConversionToFeet.yds(40), ConversionToFeet.yds(80));
	/**
	 * Starts yds(10) down, right below the top end zone, so its y offset doubles as the end-zone
	 * length.
	 */
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(0, ConversionToFeet.yds(10), ConversionToFeet.yds(40), ConversionToFeet.yds(60));
	
	/** Represents the outer boundary box for out of play */
	public static final Rectangle2D.Double outerBox = 
		new Rectangle2D.Double(fieldBox.getX() - 0.0, fieldBox.getY() - 0.0, 
				fieldBox.getWidth() + 0.0, fieldBox.getHeight() + 0.0);

	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#getFieldType()
	 */
	public short getFieldType() {
		// Differs from the codes returned by the other fields shown, which are 0, 2 and 4.
		return 5;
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
	 * Left empty, so this field draws no 5-yard lines.
	 */
	public void render5YardLines(Graphics2D g, RenderProperties options) {
		// No 5 yard lines on this field
		}
		
	/**
	 * Starts one interval past the top end zone and stops at a strict limit, so lines land at
	 * yds(25), yds(40) and yds(55). The next step, yds(70), equals yds(60) + yds(10) and is
	 * rejected, which leaves both field-of-play edges undrawn here.
	 */
	public void render10YardLines(Graphics2D g, RenderProperties options) {
		
		// Lines across the field every 15 yards
		
				double y = getEndZoneLength() + ConversionToFeet.yds(15);
				while(y < getFieldOfPlayLength() + getEndZoneLength()) {
						
						options.util.drawLine(g, 0, y, getFieldWidth(), y);
						
						y += (double)ConversionToFeet.yds(15);
		}
	}
	
						
	/**
	 *  @see com.wellarel.fastdraw.sport.football.court.FootballField#renderYardNumbers(Graphics2D)
	 */
	public void renderYardNumbers(Graphics2D g) {
		GraphicsUtil.setFontHeight(g, 6.0, Font.BOLD);		
		AffineTransform oldFontTransform = g.getTransform();
		// After this quarter turn, a text point (a, b) lands at field point (-b, a), so (yds(25),
		// -21.0) puts "1 5" 21.0 in from the left sideline on the yds(25) line.
		g.rotate(Math.PI/2.0);
		GraphicsUtil.drawCenteredString(g, "1 5", ConversionToFeet.yds(25), -21.0);
		GraphicsUtil.drawCenteredString(g, "3 0", ConversionToFeet.yds(40), -21.0);
		GraphicsUtil.drawCenteredString(g, "1 5", ConversionToFeet.yds(55), -21.0);
		// Three quarter turns in total map (a, b) to (b, -a), so the second set lands 21.0 in from
		// the right sideline on the same lines, reading the other way.
		g.rotate(Math.PI);
		GraphicsUtil.drawCenteredString(g, "1 5", -ConversionToFeet.yds(25), getFieldWidth() - 21.0);
		GraphicsUtil.drawCenteredString(g, "3 0", -ConversionToFeet.yds(40), getFieldWidth() - 21.0);
		GraphicsUtil.drawCenteredString(g, "1 5", -ConversionToFeet.yds(55), getFieldWidth() - 21.0);
		// Undoes both rotations for later drawing on g.
		g.setTransform(oldFontTransform);
	}
	

	
	/** Half the length of a hash mark in feet */
	private final static double HASH = ConversionToFeet.yds(15)/30.0F;
	/**
	 * Steps down the field of play in yds(3) increments and skips multiples of yds(15), where a
	 * line or a field-of-play edge falls: offsets yds(3) to yds(12) get hashes and yds(15) does
	 * not. Each mark runs HASH, which is yds(0.5), above and below its offset, shifted down past
	 * the end zone.
	 */
	public void renderHashMarkers(Graphics2D g,  RenderProperties options) {
		//Grid hash 
	
		for (double y = 0; y < getFieldOfPlayLength(); y += (ConversionToFeet.yds(15)/5.0F)) {
			
			if (y%ConversionToFeet.yds(15) != 0.0) {
				// Hash columns sit at yds(15) and yds(25), equally spaced about the yds(20)
				// midline.
				options.util.drawLine(g, ConversionToFeet.yds(15), 
						y + getEndZoneLength()-HASH, ConversionToFeet.yds(15), y+getEndZoneLength()+HASH);
				options.util.drawLine(g, ConversionToFeet.yds(25), 
						y + getEndZoneLength()-HASH, ConversionToFeet.yds(25), y+getEndZoneLength()+HASH);
			}  
		}
		GraphicsUtil.setFontHeight(g, 3.0, Font.BOLD);
		// A short line from yds(18) to yds(22), centred on the midline yds(3) into the field of
		// play, with the "X" below it at yds(10).
		options.util.drawLine(g, ConversionToFeet.yds(18),getEndZoneLength() + ConversionToFeet.yds(3),ConversionToFeet.yds(22),getEndZoneLength() + ConversionToFeet.yds(3));
		GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20),getEndZoneLength() + ConversionToFeet.yds(10));
		// The same marks are mirrored from the far field-of-play edge, getFieldLength() -
		// getEndZoneLength() = yds(70), giving the line at yds(67) and the "X" at yds(60).
		options.util.drawLine(g, ConversionToFeet.yds(18),getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(3),ConversionToFeet.yds(22), getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(3));
		GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getFieldLength() - getEndZoneLength() - ConversionToFeet.yds(10));
	}
}
