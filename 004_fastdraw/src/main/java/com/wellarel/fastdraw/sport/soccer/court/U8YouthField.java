/*
 * Describes a soccer field layout that, unlike the others shown, also has a fixed goal area,
 * exposed through the SoccerField overrides with the name under key u8.youth.soccer. A yds(25) by
 * yds(35) playing area is inset by margin, the whole field adds margin on every side, the half
 * field is the upper half, and the goal area is centred on the top goal line. All four rectangles
 * are static and built once in declaration order. The penalty area getter returns null and the
 * goal area boundary and penalty measurements return -1.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

/**
 * No per-instance state: every getter reads shared static values, and the returned rectangles are
 * the same mutable objects for all instances.
 */
public class U8YouthField extends SoccerField {

    /**
     * Shared by all instances and created at class load; a missing bundle or key leads to
     * MissingResourceException from ResourceBundle.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    /**
     * Applied on all four sides, so it offsets fieldOfPlayBox and goalArea and enlarges fieldBox.
     */
    public static final double margin = ConversionToFeet.yds(1);

    /**
     * Origin at (margin, margin); its width and height also back getGoalLineWidth and
     * getTouchLineHeight.
     */
    public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin,
        ConversionToFeet.yds(25), ConversionToFeet.yds(35));

    /**
     * Whole area from (0, 0): yds(25) + 2 * margin wide and yds(35) + 2 * margin tall, computed
     * once from fieldOfPlayBox.
     */
    public static final Rectangle2D.Double fieldBox =
        new Rectangle2D.Double(0, 0, fieldOfPlayBox.width + 2 * margin, fieldOfPlayBox.height + 2 * margin);

    /**
     * Its height margin + yds(35) / 2 ends on the playing area's midline, so it spans the top end
     * down to midfield.
     */
    public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y,
        fieldBox.width, fieldBox.height / 2);

    /**
     * x = (fieldBox.width - yds(6)) / 2 centres a yds(6) wide box across the whole field, and
     * because fieldBox adds margin equally on both sides this also centres it on the goal line; y
     * = margin puts its top edge on the top goal line, and it extends yds(3) into the field. Only
     * the top end is described, and it needs fieldBox and margin to be declared first.
     */
    public static final Rectangle2D.Double goalArea =
        new Rectangle2D.Double((fieldBox.width - ConversionToFeet.yds(6)) / 2, margin, ConversionToFeet.yds(6),
            ConversionToFeet.yds(3));

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getPitch()
     *      {@inheritDoc}
     */
    @Override
    public Pitch getPitch() { return Pitch.U8Youth; }

    /**
     * @see com.wellarel.fastdraw.sport.soccer.court.SoccerField#getName()
     *      {@inheritDoc}
     */
    @Override
    public String getName() { return resourceBundle.getString("u8.youth.soccer"); }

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
    public double getGoalWidth() { return ConversionToFeet.yds(6); }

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
    public double getGoalAreaBoundaryDistance() { return -1; }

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
        return ConversionToFeet.yds(4);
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
    public Rectangle2D.Double getGoalArea() { return goalArea; }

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
