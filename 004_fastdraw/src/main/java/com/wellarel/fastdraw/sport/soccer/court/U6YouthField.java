/*
 * Gives SoccerField a yds(20) by yds(25) field of play in a one-margin border, with no goal or
 * penalty boxes. Only the outer, half and play rectangles exist as static fields; the goal and
 * penalty area getters return null and the penalty lengths return -1.0, so callers must check
 * before drawing those markings.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class U6YouthField extends SoccerField {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    public static final double margin = ConversionToFeet.yds(1);

    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin,
            margin,
            ConversionToFeet.yds(20),
            ConversionToFeet.yds(25));

    /**
     * Needs fieldOfPlayBox initialized first; its width is yds(20) + 2 * yds(1).
     */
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

    public Pitch getPitch() {
        return Pitch.U6Youth;
    }
    public String getName() {
        return resourceBundle.getString("u6.youth.soccer");
    }
    public double getTouchLineHeight() {
        return fieldOfPlayBox.getHeight();
    }
    public double getGoalLineWidth() {
        return fieldOfPlayBox.getWidth();
    }
    public double getGoalWidth() {
        return ConversionToFeet.yds(6.0f);
    }
    public double getMargin() {
        return margin;
    }
    public double getGoalAreaBoundaryDistance() {
        return -1.0;
    }
    public double getPenaltySpotRadius() {
        // Returns -1.0 rather than a radius, matching the null penalty area below.
        return -1.0;
    }
    public double getPenaltySpotDistance() {
        return -1.0;
    }
    public double getPenaltyArcRadius() {
        return -1.0;
    }
    public double getMidfieldSpotRadius() {
        return ConversionToFeet.in(8);
    }
    // aka kickoff circle
    public double getMidfieldCircleRadius() {
        // Kept at yds(4) for this field, against yds(8) or yds(10) in every other field class
        // here.
        return ConversionToFeet.yds(4.0f);
    }
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }
    public Rectangle2D.Double getGoalArea() {
        // null, not an empty rectangle: using the result without a check throws
        // NullPointerException.
        return null;
    }
    public Rectangle2D.Double getPenaltyArea() {
        return null;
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
