/*
 * Gives the shared field code its sizes: 195 wide and 450 long, with end zones of 60 around a 330
 * field of play. The base constructor calls these getters, so they return only static data. Hash
 * drawing also adds a dot on each goal line.
 */
package com.wellarel.fastdraw.sport.football.court;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class CFLFootballField extends FootballField {

    public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0,
            0, 195, 450);
    /**
     * The offset of 60 also serves as the end-zone depth through getEndZoneLength, and 60 + 330 +
     * 60 fills the 450 of fieldBox.
     */
    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            0, 60, 195, 330);
    public static final Rectangle2D.Double outerBox = new Rectangle2D.Double(
            fieldBox.getX() - MARGIN, fieldBox.getY() - MARGIN, fieldBox
                    .getWidth()
                    + 2 * MARGIN, fieldBox.getHeight() + 2 * MARGIN);
    public static final double GOAL_POST_DIAMETER = 2;

    public short getFieldType()
    {
        return FIELD_CFL;
    }
    
    public double getFieldLength() {
        return fieldBox.height;
    }

    public double getFieldOfPlayLength() {
        return fieldOfPlayBox.height;
    }

    public double getFieldWidth() {
        return fieldBox.width;
    }

    public double getEndZoneLength() {
        return fieldOfPlayBox.y;
    }

    public double getHashLength() {
        return 2;
    }

    /**
     * With 51 on a 195 width, the base draws the hash pairs from x 72 to 74 and from 121 to 123.
     */
    public double getHashOutsideDistance() {
        return 51;
    }

    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }

    public Rectangle2D.Double getFieldOfPlayRectangle()
    {
        return fieldOfPlayBox;
    }

    public boolean includeCenterMark() {
        return true;
    }

    public void renderHashMarkers(Graphics2D g) {
        super.renderHashMarkers(g);
        g.setColor(GRAY);
        // This dot has diameter 2 and is centered at x 97.5 on the goal line at y 60. The second
        // dot sits at 60 + 330 = 390.
        ellipse.setFrame(getFieldWidth() / 2D - 1, getEndZoneLength() - 1, 2,
                2);
        g.fill(ellipse);
        ellipse.setFrame(getFieldWidth() / 2D - 1, getEndZoneLength()
                + getFieldOfPlayLength() - 1, 2, 2);
        g.fill(ellipse);
    }

}
