package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.ConversionToFeet;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Youth field with a 40 x 80 yard total and 10-yard end zones. Every length below comes from
 * ConversionToFeet.yds, so all geometry shares one unit.
 */
public class Youth60FootballField extends FootballField {
	
	/**
	 * This rectangle defines the full field 40 x 80 yards
	 */
	public static final Rectangle2D.Double fieldBox =
		new Rectangle2D.Double(
				0,
				0,
				ConversionToFeet.yds (40),
				ConversionToFeet.yds (80));
	
	/**
	 * This rectangle defines the area of play which is the field minus
	 * the endzones
	 */
	public static final Rectangle2D.Double fieldOfPlayBox =
		new Rectangle2D.Double (
				0,
				ConversionToFeet.yds (10),
				ConversionToFeet.yds (40),
				ConversionToFeet.yds (60)
		);
	
	/**
	 * This defines a rectangle to be drawn to outline the area
	 * that represents the field; it has the same bounds as the field
	 */
	public static final Rectangle2D.Double outerBox =
		new Rectangle2D.Double (
				fieldBox.getX()-0,
				fieldBox.getY()-0,
				fieldBox.getWidth () + 0,
				fieldBox.getHeight () + 0);

	/**
	 * @return (short) 5;
	 */
	@Override
	public short getFieldType () {
		return 5;
	}
	
	@Override
	public double getFieldLength() {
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
		// The end zone depth is the field of play's y offset, so moving fieldOfPlayBox also moves
		// every line, hash and number.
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
	 * Lines are drawn every 15 yards, starting 15 yards past the goal line. With a 10-yard end
	 * zone this gives y = 25, 40 and 55 yards. It stops before the far goal line at 70.
	 */
	@Override
	public void render10YardLines (Graphics2D gr) {
		//	go until our next marker goes past our end marker
		for (double marker_y = getEndZoneLength()+ConversionToFeet.yds(15);
					   marker_y < getFieldOfPlayLength() + getEndZoneLength();
					   marker_y += ConversionToFeet.yds(15)) {
			// The shared line object is reset and drawn each time, so its previous contents never
			// matter.
			line.setLine (0, marker_y, getFieldWidth(), marker_y);
			gr.draw(line);
		}
	}

	@Override
	public void renderYardNumbers (Graphics2D g) {
		// The numbers are drawn in a rotated frame. A quarter turn puts the x coordinate along the
		// field length, so the yds(25/40/55) positions line up with the 15-yard lines.
		GraphicsUtil.setFontHeight (g, 6, 1);
		//	get old transform so we can restore it at the end
		AffineTransform oldTransform = g.getTransform();
		{
			//	draw numbers for "right" side (when oriented facing the west endzone)
			g.rotate (Math.PI/2);
			GraphicsUtil.drawCenteredString(g, "1 5", ConversionToFeet.yds(25), -7*3);
			GraphicsUtil.drawCenteredString(g, "3 0", ConversionToFeet.yds(40), -7*3);
			GraphicsUtil.drawCenteredString(g, "1 5", ConversionToFeet.yds(55), -7*3);
		}
		{
			//	draw numbers for "left" side (when oriented facing the west endzone)
			g.rotate(Math.PI);
			GraphicsUtil.drawCenteredString(g, "1 5", -ConversionToFeet.yds(25), getFieldWidth() - 7*3);
			GraphicsUtil.drawCenteredString(g, "3 0", -ConversionToFeet.yds(40), getFieldWidth() - 7*3);
			GraphicsUtil.drawCenteredString(g, "1 5", -ConversionToFeet.yds(55), getFieldWidth() - 7*3);
		}
		//	return back to old transform before we leave
		g.setTransform(oldTransform);
	}
	
	/**
	 * Half the length of one hash tick: 15 yards / 30 = 0.5 yard, so each tick spans one yard
	 * centred on its mark.
	 */
	private static final double HASH = ConversionToFeet.yds (15) / (5*6);

	/**
	 * Ticks are spaced every 3 yards (15 / 5) across the field of play, measured from the near
	 * goal line.
	 */
	@Override
	public void renderHashMarkers (Graphics2D g) {
		//	go until our next marker goes past our end marker
		for (double marker_y = 0; marker_y < getFieldOfPlayLength ();
					marker_y += ConversionToFeet.yds (15) / 5) {
			//	don't put hashs on the yard lines
			if (marker_y % (ConversionToFeet.yds(15)) != 0) {
				// There are two hash columns, at 15 and 25 yards across the 40-yard width, so they
				// sit symmetric about the centre at 20.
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
			//	for youth 60  (only 1 x marker down)
			GraphicsUtil.setFontHeight (g, 3, 1);
			// A single short bar 3 yards off each goal line. It spans 18 to 22 yards, centred on
			// the field's midline.
			line.setLine (
					 ConversionToFeet.yds(18), getEndZoneLength ()+ConversionToFeet.yds(3),
					 ConversionToFeet.yds(22), getEndZoneLength ()+ConversionToFeet.yds(3));
			g.draw(line);
			
			// The X label sits 10 yards into the field of play, centred across the width.
			GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getEndZoneLength()+ConversionToFeet.yds(10));
		}
		//	right half
		{
			//	now draw the reverse X
			line.setLine (
					 ConversionToFeet.yds(18), getFieldLength () - getEndZoneLength()-ConversionToFeet.yds(3),
					 ConversionToFeet.yds(22), getFieldLength () - getEndZoneLength()-ConversionToFeet.yds(3));
			g.draw(line);

			GraphicsUtil.drawCenteredString(g, "X", ConversionToFeet.yds(20), getFieldLength()-getEndZoneLength()-ConversionToFeet.yds(10));
		}
	}
}
