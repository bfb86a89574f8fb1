/*
 * Defines a field variant for SoccerField with a yds(70) by yds(100) field of play inside a
 * one-margin border. The static rectangles derive from the field of play in declaration order and
 * are shared by every instance through the getters. Goal and penalty boxes sit on the top goal
 * line, centred across the full outer width.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class U12AYSOField extends SoccerField {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    public static final double margin = ConversionToFeet.yds(1);

    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin,
            margin,
            ConversionToFeet.yds(70),
            ConversionToFeet.yds(100));

    public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0,
            0,
            fieldOfPlayBox.getWidth() + 2d * margin,
            fieldOfPlayBox.getHeight() + 2d * margin);

    public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.getX(),
            fieldBox.getY(),
            fieldBox.getWidth(),
            fieldBox.getHeight() / 2d);

    /**
     * With a fieldBox width of yds(70) + 2 * yds(1), x = (that − yds(20)) / 2 leaves the same gap
     * on both sides of the goal area.
     */
    public static final Rectangle2D.Double goalArea = new Rectangle2D.Double(
            (fieldBox.getWidth() - ConversionToFeet.yds(20.0f)) / 2d,
            margin,
            ConversionToFeet.yds(20.0f),
            ConversionToFeet.yds(6.0f));

    /**
     * yds(44) wide and yds(18) deep; it starts at the same y as goalArea, so both boxes extend
     * down from the top goal line.
     */
    public static final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
            (fieldBox.getWidth() - ConversionToFeet.yds(44.0f)) / 2d,
            U12AYSOField.margin,
            ConversionToFeet.yds(44.0f),
            ConversionToFeet.yds(18.0f));

    public Pitch getPitch() {
        return Pitch.U12AYSO;
    }
    public String getName() {
        return resourceBundle.getString("u12.ayso");
    }
    public double getTouchLineHeight() {
        return fieldOfPlayBox.getHeight();
    }
    public double getGoalLineWidth() {
        return fieldOfPlayBox.getWidth();
    }
    public double getGoalWidth() {
        // yds(8) here, against yds(4) in the U10 and U11 AYSO fields.
        return ConversionToFeet.yds(8.0f);
    }
    public double getMargin() {
        return margin;
    }
    public double getGoalAreaBoundaryDistance() {
        // A constant -1.0, not a length, even though goalArea is defined above.
        return -1.0;
    }
    public double getPenaltySpotRadius() {
        return ConversionToFeet.in(8);
    }
    public double getPenaltySpotDistance() {
        return ConversionToFeet.yds(10.0f);
    }
    public double getPenaltyArcRadius() {
        return ConversionToFeet.yds(10.0f);
    }
    public double getMidfieldSpotRadius() {
        return ConversionToFeet.in(8);
    }
    public double getMidfieldCircleRadius() {
        return ConversionToFeet.yds(10.0f);
    }
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }
    public Rectangle2D.Double getGoalArea() {
        return goalArea;
    }
    public Rectangle2D.Double getPenaltyArea() {
        // Callers get the same static instance each time, so a change made through it is seen by
        // all.
        return penaltyArea;
    }
    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }
    public Rectangle2D.Double getHalfFieldRectangle() {
        return halfFieldBox;
    }
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }
}
