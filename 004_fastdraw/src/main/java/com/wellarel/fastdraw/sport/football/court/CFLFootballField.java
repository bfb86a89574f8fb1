/*
 * Supplies the CFL field's measurements, in feet, to the shared football renderer. The field is
 * 195 wide and 450 long, and the 330-foot field of play starts 60 feet down, so each end zone is
 * 60 feet deep. The base class reads these getters to place lines, hash marks and numbers. This
 * class also turns on the midfield "C" marker and draws a goal post dot on each goal line.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** The CFL rectangular football field. */
public class CFLFootballField extends FootballField {

    public static final Rectangle2D.Double fieldBox =
            new Rectangle2D.Double(0, 0, 195, 450); // width x length
    /**
     * The y offset of 60 is the end zone depth, so the far goal line falls at 60 + 330 = 390 and
     * the far end zone runs from 390 to 450.
     */
    public static final Rectangle2D.Double fieldOfPlayBox =
            new Rectangle2D.Double(0, 60, 195, 330);
    /**
     * MARGIN is 0, so this box currently matches fieldBox.
     */
    public static final Rectangle2D.Double outerBox =
            new Rectangle2D.Double(
                    fieldBox.getX() - MARGIN,
                    fieldBox.getY() - MARGIN,
                    fieldBox.getWidth() + 2 * MARGIN,
                    fieldBox.getHeight() + 2 * MARGIN);
    
    public static final double GOAL_POST_DIAMETER  = 2;

    @Override
    public short getFieldType() {
        return FIELD_CFL;
    }

    @Override
    public double getFieldLength() {
        return fieldBox.height;
    }

    @Override
    public double getFieldOfPlayLength() {
        return fieldOfPlayBox.height;
    }

    @Override
    public double getFieldWidth() {
        return fieldBox.width;
    }

    @Override
    public double getEndZoneLength() {
        return fieldOfPlayBox.y;
    }

    @Override
    public double getHashLength() {
        return 2;
    }

    @Override
    public double getHashOutsideDistance() {
        // With width 195, the hash band starts at (195 - 51) / 2 = 72; left hashes run from x 72
        // to 74 and right hashes from 121 to 123.
        return 51;
    }

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }

    @Override
    public boolean includeCenterMark() {
        return true;
    }

    @Override
    public void renderHashMarkers(Graphics2D g, RenderProperties props) {
        // The base hash marks are drawn first; the color is then switched to gray for the posts
        // only, and renderLines resets the color after this call.
        super.renderHashMarkers(g, props);
        g.setColor(GRAY);

        // Subtracting half of the 2-foot diameter centers each dot on its point: here x 96.5 to
        // 98.5 around 97.5, and y 59 to 61 around the near goal line at 60.
        props.util.fillEllipse(
                g,
                getFieldWidth() / 2 - 1,
                getEndZoneLength() - 1,
                GOAL_POST_DIAMETER,
                GOAL_POST_DIAMETER);
        // Same dot on the far goal line, centered at y = 60 + 330 = 390.
        props.util.fillEllipse(
                g,
                getFieldWidth() / 2 - 1,
                getEndZoneLength() + getFieldOfPlayLength() - 1,
                GOAL_POST_DIAMETER,
                GOAL_POST_DIAMETER);
    }
}
