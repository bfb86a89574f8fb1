/*
 * Supplies the fixed geometry and display name of one soccer field layout through the SoccerField
 * overrides. The three rectangles are built once at class load, in declaration order: the field of
 * play inset by margin, the whole field that adds margin on every side, and the upper half of the
 * whole field. Goal and penalty area getters return null and the penalty measurements return -1,
 * while the other lengths come from ConversionToFeet. The name is read from the shared Soccer
 * bundle under the key u7.ayso.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

/**
 * Every dimension is static, so all instances report the same geometry, and the rectangle getters
 * hand out the shared objects themselves; since Rectangle2D.Double has public mutable fields, a
 * change made by one caller is seen everywhere.
 */
public class U7AYSOField extends SoccerField {

    /**
     * Loaded at class initialization, so a missing bundle makes ResourceBundle.getBundle throw
     * MissingResourceException and the class fails to load; a missing key makes getName throw the
     * same exception.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    /**
     * Sets both the inset of fieldOfPlayBox and the extra size of fieldBox, so changing it moves
     * the playing area and grows the whole field together.
     */
    public static final double margin = ConversionToFeet.yds(1);

    /**
     * Top-left corner at (margin, margin), width yds(20) along the goal lines, height yds(30)
     * along the touch lines; it has to follow margin because static initializers run in textual
     * order.
     */
    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin,
        ConversionToFeet.yds(20), ConversionToFeet.yds(30));

    /**
     * Width yds(20) + 2 * margin, height yds(30) + 2 * margin, so the playing area sits centred
     * with margin on all sides; computed once, so later edits to fieldOfPlayBox don't reach it.
     */
    public static final Rectangle2D.Double fieldBox =
        new Rectangle2D.Double(0, 0, fieldOfPlayBox.width + 2 * margin, fieldOfPlayBox.height + 2 * margin);

    /**
     * Height (yds(30) + 2 * margin) / 2 = margin + yds(30) / 2, so its lower edge lands exactly on
     * the midpoint of the touch lines.
     */
    public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y,
        fieldBox.width, fieldBox.height / 2);

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getPitch()
     *      {@inheritDoc}
     */
    @Override
    public Pitch getPitch() { return Pitch.U7AYSO; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getName()
     *      {@inheritDoc}
     */
    @Override
    public String getName() { return resourceBundle.getString("u7.ayso"); }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getTouchLineHeight()
     *      {@inheritDoc}
     */
    @Override
    public double getTouchLineHeight() { return fieldOfPlayBox.height; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getGoalLineWidth()
     *      {@inheritDoc}
     */
    @Override
    public double getGoalLineWidth() { return fieldOfPlayBox.width; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getGoalWidth()
     *      {@inheritDoc}
     */
    @Override
    public double getGoalWidth() { return ConversionToFeet.yds(2); }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getMargin()
     *      {@inheritDoc}
     */
    @Override
    public double getMargin() { return margin; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getGoalAreaBoundaryDistance()
     *      {@inheritDoc}
     */
    @Override
    public double getGoalAreaBoundaryDistance() { return ConversionToFeet.yds(6); }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getPenaltySpotRadius()
     *      {@inheritDoc}
     */
    @Override
    public double getPenaltySpotRadius() { return -1; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getPenaltySpotDistance()
     *      {@inheritDoc}
     */
    @Override
    public double getPenaltySpotDistance() { return -1; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getPenaltyArcRadius()
     *      {@inheritDoc}
     */
    @Override
    public double getPenaltyArcRadius() { return -1; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getMidfieldSpotRadius()
     *      {@inheritDoc}
     */
    @Override
    public double getMidfieldSpotRadius() {
        return ConversionToFeet.in(8);
    }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getMidfieldCircleRadius()
     *      {@inheritDoc}
     */
    @Override
    public double getMidfieldCircleRadius() {
        return ConversionToFeet.yds(3);
    }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getCornerArc()
     *      {@inheritDoc}
     */
    @Override
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getGoalArea()
     *      {@inheritDoc}
     */
    @Override
    public Rectangle2D.Double getGoalArea() { return null; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField.getPenaltyArea()
     *      {@inheritDoc}
     */
    @Override
    public Rectangle2D.Double getPenaltyArea() { return null; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getFieldRectangle()
     *      {@inheritDoc}
     */
    @Override
    public Rectangle2D.Double getFieldRectangle() { return fieldBox; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getHalfFieldRectangle()
     *      {@inheritDoc}
     */
    @Override
    public Rectangle2D.Double getHalfFieldRectangle() { return halfFieldBox; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getFieldOfPlayRectangle()
     *      {@inheritDoc}
     */
    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }
}
