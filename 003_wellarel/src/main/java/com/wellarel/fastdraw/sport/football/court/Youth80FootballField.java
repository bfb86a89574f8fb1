package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.ConversionToFeet;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Youth field with a 40 x 100 yard total, 10-yard end zones and an 80-yard field of play.
 */
public class Youth80FootballField extends FootballField {
	
	/**
	 * This rectangle defines the full field 40 x 100 yards
	 */
	public static final Rectangle2D.Double fieldBox =
		new Rectangle2D.Double(
				0,
				0,
				ConversionToFeet.yds(40),
				ConversionToFeet.yds(100));
	
	/**
	 * This rectangle defines the area of play which is the field minus
	 * the endzones
	 */
	public static final Rectangle2D.Double fieldOfPlayBox =
		new Rectangle2D.Double (
				0,
				ConversionToFeet.yds(10),
				ConversionToFeet.yds(40),
				ConversionToFeet.yds(80)
		);
	
	/**
	 * This defines a rectangle to be drawn to outline the area
	 * that represents the field; it has the same bounds as the field
	 */
	public static final Rectangle2D.Double outerBox =
		new Rectangle2D.Double (
				fieldBox.getX () -0,
				fieldBox.getY () -0,
				fieldBox.getWidth () +0,
				fieldBox.getHeight () +0
		);

	/**
	 * @return (short) 4;
	 */
	@Override
	public short getFieldType () {
		return 4;
	}
	
	@Override
	public double getFieldLength () {
		return fieldBox.height;
	}
	
	@Override
	public double getFieldOfPlayLength () {
		return fieldOfPlayBox.height;
	}

	@Override
	public double getFieldWidth() {
		return fieldBox.width;
	}

	@Override
	public double getEndZoneLength() {
		// The end zone depth is the field of play's y offset, so moving fieldOfPlayBox shifts all
		// the markings.
		return fieldOfPlayBox.y;
	}

	/**
	 * @return the length of each hash mark
	 */
	@Override
	public double getHashLength () {
		return 2;
	}

	@Override
	public double getHashOutsideDistance() {
		return ConversionToFeet.yds(10);
	}

	@Override
	public Rectangle2D.Double getFieldRectangle() {
		return fieldBox;
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle () {
		return fieldOfPlayBox;
	}
	
	@Override
	public void render5YardLines(Graphics2D gr) {
	}
	
	/**
	 * Lines are drawn every 20 yards after the goal line, at y = 30, 50 and 70 yards. The loop
	 * stops before the far goal line at 90.
	 */
	@Override
	public void render10YardLines (Graphics2D gr) {
		//	go until our next marker goes past our end marker
		for (double marker_y = getEndZoneLength()+ConversionToFeet.yds(20);
					   marker_y < getFieldOfPlayLength () + getEndZoneLength ();
					   marker_y += ConversionToFeet.yds(20)) {
			line.setLine (0, marker_y, getFieldWidth(), marker_y);
			gr.draw(line);
		}
	}

	@Override
	public void renderYardNumbers (Graphics2D g) {
		GraphicsUtil.setFontHeight (g, 6, 1);
		// This transform is restored at the end so later renderers see the original orientation.
		AffineTransform oldTransform = g.getTransform ();
		{
			//	draw numbers for "right" side (when oriented facing the west endzone)
			g.rotate (Math.PI/2);
			GraphicsUtil.drawCenteredString(g, "2 0", ConversionToFeet.yds(30), -7*3);
			GraphicsUtil.drawCenteredString(g, "4 0", ConversionToFeet.yds(50), -7*3);
			GraphicsUtil.drawCenteredString(g, "2 0", ConversionToFeet.yds(70), -7*3);
		}
		{
			//	draw numbers for "left" side (when oriented facing the west endzone)
			g.rotate(Math.PI);
			GraphicsUtil.drawCenteredString(g, "2 0", -ConversionToFeet.yds(30), getFieldWidth()-7*3);
			GraphicsUtil.drawCenteredString(g, "4 0", -ConversionToFeet.yds(50), getFieldWidth() - 7*3);
			GraphicsUtil.drawCenteredString(g, "2 0", -ConversionToFeet.yds(70), getFieldWidth() - 7*3);
		}
		//	return back to old transform before we leave
		g.setTransform (oldTransform);
	}
	
	/**
	 * Half the length of one hash tick: 20 yards / 40 = 0.5 yard.
	 */
	private static final double HASH = ConversionToFeet.yds (20) / (5*8);

	/**
	 * Ticks are spaced every 2.5 yards (20 / 8). Positions that are multiples of 20 yards fall on
	 * the drawn lines and are skipped.
	 */
	@Override
	public void renderHashMarkers (Graphics2D g) {
		//	go until our next marker goes past our end marker
		for (double marker_y = 0; marker_y < getFieldOfPlayLength ();
					marker_y += ConversionToFeet.yds (20) / 8) {
			//	don't put hashs on the yard lines
			if (marker_y % (ConversionToFeet.yds(20)) != 0) {
				// There are two hash columns, at 15 and 25 yards, symmetric about the 20-yard
				// centre.
				line.setLine (
						 ConversionToFeet.yds(15), marker_y+getEndZoneLength()-HASH,
						 ConversionToFeet.yds(15), marker_y+getEndZoneLength()+HASH);
				g.draw(line);
				
				line.setLine (
						 ConversionToFeet.yds(25), marker_y+getEndZoneLength()-HASH,
						 ConversionToFeet.yds(25), marker_y+getEndZoneLength()+HASH);
				g.draw(line);
			}
		}
		//	now draw the X markers at left and right 
		//	left half
		{
			//	for youth 80  (2 x marker lines down)
			GraphicsUtil.setFontHeight (g, 3, 1);
			// Two bars, 3 and 10 yards off the goal line, both spanning 18 to 22 yards across.
			line.setLine (
					 ConversionToFeet.yds(18), getEndZoneLength()+ConversionToFeet.yds(3),
					 ConversionToFeet.yds(22), getEndZoneLength()+ConversionToFeet.yds(3));
			g.draw(line);
			
			line.setLine (
					 ConversionToFeet.yds(18), getEndZoneLength()+ConversionToFeet.yds(10),
					 ConversionToFeet.yds(22), getEndZoneLength()+ConversionToFeet.yds(10));
			g.draw(line);
			
			// The X label is placed 14 yards in, past the second bar.
			GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getEndZoneLength()+ConversionToFeet.yds(14));
		}
		//	right half
		{
			//	now draw the reverse X
			line.setLine (
					 ConversionToFeet.yds(18), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(3),
					 ConversionToFeet.yds(22), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(3));
			g.draw(line);
			
			line.setLine (
					 ConversionToFeet.yds(18), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(10),
					 ConversionToFeet.yds(22), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(10));
			g.draw(line);

			GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(14));
		}
	}
}
