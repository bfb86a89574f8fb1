/*
 * Supplies fixed NCAA lacrosse field geometry to the LacrosseField base: playing-area size, a
 * one-yard border, line strokes and the distances of the goal, attack, defensive and wing lines,
 * each converted to feet through ConversionToFeet. All values are static and computed once at
 * class load. The rectangle getters hand back the same shared instances on every call and for
 * every NCAAField.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class NCAAField extends LacrosseField {
    //constants for the pitch:
    private final static double margin = ConversionToFeet.yds(1.0f);

    private final static double FIELD_WIDTH = ConversionToFeet.yds(60.0f);
    private final static double FIELD_LENGTH = ConversionToFeet.yds(110.0f);
    private final static Stroke fieldLineStroke = new BasicStroke(ConversionToFeet.in(4.0f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    private final static Stroke goalLineStroke = new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    /**
     * Shifted by the margin on both axes, so the 60 by 110 yard playing area sits inside a
     * one-yard border on every side.
     */
    private final static Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin, FIELD_WIDTH, FIELD_LENGTH);
    /**
     * The whole drawing area includes the border on both sides of each axis, so 60 by 110 yards of
     * play becomes 62 by 112 yards overall, starting at the origin.
     */
    private final static Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, FIELD_WIDTH + 2 * margin, FIELD_LENGTH + 2 * margin);
    /**
     * Keeps the full width but half the height of fieldBox, starting at its top, so it covers 62
     * by 56 yards: the upper half plus its border.
     */
    private final static Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y, fieldBox.width, fieldBox.height / 2.0);

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }

    @Override
    public Rectangle2D.Double getHalfFieldRectangle() {
        return halfFieldBox;
    }

    /**
     * @return the fieldLineStroke
     */
    @Override
    protected Stroke getFieldLineStroke() {
        return fieldLineStroke;
    }

    /**
     * @return the goalLineStroke
     */
    @Override
    protected Stroke getGoalLineStroke() {
        return goalLineStroke;
    }

    @Override
    protected double getMargin() {
        return margin;
    }

    @Override
    protected double getAttackLine() {
        return ConversionToFeet.yds(20.0f);
    }

    @Override
    protected double getFieldWidth() {
        return FIELD_WIDTH;
    }

    @Override
    protected double getFieldLength() {
        return FIELD_LENGTH;
    }

    @Override
    protected double getGoalLine() {
        return ConversionToFeet.yds(15.0f);
    }

    @Override
    protected double getGoalWidth() {
        return ConversionToFeet.ft(6.0f);
    }

    @Override
    protected double getGoalCrease() {
        return ConversionToFeet.ft(9.0f);
    }

    @Override
    protected double getGoalDepth() {
        return ConversionToFeet.ft(7.0f);
    }

    @Override
    protected double getDefensiveLine() {
        return ConversionToFeet.yds(35.0f);
    }

    @Override
    protected double getWingLine() {
        return ConversionToFeet.yds(10.0f);
    }

    @Override
    public CourtType getPitch() {
        return Pitch.NCAA;
    }

    @Override
    public String getName() {
        return "NCAA";
    }

}
