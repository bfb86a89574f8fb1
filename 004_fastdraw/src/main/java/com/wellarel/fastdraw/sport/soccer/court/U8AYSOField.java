/*
 * Describes one fixed soccer field layout for drawing through the SoccerField overrides, with the
 * name taken from the Soccer bundle under u8.ayso. A yds(25) by yds(35) playing area is inset by
 * margin inside a whole-field rectangle, and a half-field rectangle covers its upper half; all
 * three are created once, in declaration order, when the class loads. Goal and penalty area
 * getters return null and the penalty measurements return -1, and each remaining getter returns a
 * constant or a dimension of these boxes.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

/**
 * Instances carry no state of their own; every getter reads the static fields, so all instances
 * share the same rectangle objects and any change to their public fields shows up for all of them.
 */
public class U8AYSOField extends SoccerField {

    /**
     * Resolved once at class load; ResourceBundle throws MissingResourceException if the bundle or
     * the u8.ayso key is missing, so the failure surfaces at class load or in getName.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    /**
     * Gap between the outer edge of fieldBox and the playing area on each of the four sides.
     */
    public static final double margin = ConversionToFeet.yds(1);

    /**
     * Placed at (margin, margin), so its coordinates share fieldBox's origin; getGoalLineWidth and
     * getTouchLineHeight read its width and height.
     */
    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin,
        ConversionToFeet.yds(25), ConversionToFeet.yds(35));

    /**
     * Derived from fieldOfPlayBox at load time: width yds(25) + 2 * margin, height yds(35) + 2 *
     * margin; the forward-reference rule forces it to be declared after fieldOfPlayBox.
     */
    public static final Rectangle2D.Double fieldBox =
        new Rectangle2D.Double(0, 0, fieldOfPlayBox.width + 2 * margin, fieldOfPlayBox.height + 2 * margin);

    /**
     * Half of fieldBox height is margin + yds(35) / 2, which is the y of the playing area's centre
     * line, so this box covers the top goal end up to midfield.
     */
    public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y,
        fieldBox.width, fieldBox.height / 2);

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getPitch()
     *      {@inheritDoc}
     */
    @Override
    public Pitch getPitch() { return Pitch.U8AYSO; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getName()
     *      {@inheritDoc}
     */
    @Override
    public String getName() { return resourceBundle.getString("u8.ayso"); }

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
    public double getGoalAreaBoundaryDistance() { return ConversionToFeet.yds(7); }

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
        return 10;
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
