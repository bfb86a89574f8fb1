/*
 * Describes a 50 by 84 court in which x runs across the width and y runs from the baseline at 0,
 * and draws the lane, goal and three-point markings near y = 0 plus the center circles at
 * mid-length. Every shape lives in a static array that is built once when the class loads and
 * shared by all instances. Each render hook sets a stroke on the supplied Graphics2D and then
 * draws one array. The stroke is set first every time because Graphics2D keeps whatever stroke the
 * previous hook left.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The Class HighSchoolCourt.
 */
public class HighSchoolCourt extends BasketballCourt {

	@Override
	public BasketballCourt.League getLeague() {
		return BasketballCourt.League.HighSchool;
	}
	
	/** The Constant fullBoundingBox. */
    private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(0, 0, 50, 84);

    /** The Constant fullOuterBox. */
    private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(fullBoundingBox.getX() - 5, fullBoundingBox
            .getY()
            - 5, fullBoundingBox.getWidth() + 2 * 5, fullBoundingBox.getHeight() + 2 * 5);

    /**
     * Returns the shared box (-5, -5, 60, 94), which is the 50 by 84 playing area grown by 5 on
     * every side. It is the same object on each call, so a caller that changes it changes it for
     * every instance.
     */
    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fullOuterBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        // Returns the shared box (0, 0, 50, 84) that all the markings are placed against, and the
        // same object on each call.
        return fullBoundingBox;
    }

    @Override
    public double getZoomLoss() {
        return 6.5d;
    }

    @Override
    public double getHoopOffset() {
        // distance from the baseline to the center of the basket
        return ConversionToFeet.in(63);
    }

    /** The Constant goalLines. */
    private static final Shape[] goalLines = { new Line2D.Double(22.0, 4.0, 28.0, 4.0),
            new Ellipse2D.Double(25f - ConversionToFeet.in(9f), ConversionToFeet.in(54f), ConversionToFeet.in(18f),
                    ConversionToFeet.in(18f)) };

    /**
     * The goal array holds a 6-wide line from x 22 to 28 at y 4 and a circle whose left edge is
     * in(9) left of the midline x = 25 and whose top edge is at in(54).
     */
    @Override
    protected void renderGoal(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : goalLines) {
            g.draw(s);
        }
    }

    /** The Constant noChargeAreaLines. */
    private static final Shape[] noChargeAreaLines = {};

    /**
     * noChargeAreaLines is empty, so the loop draws nothing and the call only leaves strokeDash6
     * set on g. Adding shapes to that array is enough to draw a dashed area here.
     */
    @Override
    protected void renderNoChargeArea(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeDash6);
        for (Shape s : noChargeAreaLines) {
            g.draw(s);
        }
    }

    /** The Constant lanesLines. */
    private static final Shape[] lanesLines = { new Rectangle2D.Double(19.0, 0.0, 12.0, 19.0),
            new Arc2D.Double(19.0, 13.0, 12.0, 12.0, 180, 180, Arc2D.OPEN) };
    /** The Constant lanesDashed. */
    private static final Shape[] lanesDashed = { new Arc2D.Double(19.0, 13.0, 12.0, 12.0, 0, 180, Arc2D.OPEN) };

    /**
     * The lane rectangle spans x 19 to 31 and runs 19 deep from the baseline. The 12-wide circle
     * at (19, 13) is centered at (25, 19), on the lane's far edge. In Arc2D the 180-to-360 sweep
     * is the half toward larger y, so the solid half lies outside the lane and the dashed 0-to-180
     * half lies inside it.
     */
    @Override
    protected void renderLanes(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : lanesLines) {
            g.draw(s);
        }
        // The dashed stroke is set only after the solid shapes are drawn; moving this line up
        // would dash the lane rectangle too.
        g.setStroke(strokeDash14);
        for (Shape s : lanesDashed) {
            g.draw(s);
        }
    }

    /** The Constant laneMarkingsLines. */
    private static final Shape[] laneMarkingsLines = {
            // left
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.in(63f), 19, ConversionToFeet.in(63f)),
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.in(75f), 19, ConversionToFeet.in(75f)),
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.in(63f), 19f - ConversionToFeet.in(8f),
                    ConversionToFeet.in(75f)),
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(3, 75f), 19, ConversionToFeet.ftIn(3,
                    75f)),
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(6, 76f), 19, ConversionToFeet.ftIn(6,
                    76f)),
            new Line2D.Double(19f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(9, 77f), 19, ConversionToFeet.ftIn(9,
                    77f)),
            // right
            new Line2D.Double(31, ConversionToFeet.in(63f), ConversionToFeet.ftIn(31f, 8f), ConversionToFeet.in(63f)),
            new Line2D.Double(31, ConversionToFeet.in(75f), ConversionToFeet.ftIn(31f, 8f), ConversionToFeet.in(75f)),
            new Line2D.Double(ConversionToFeet.ftIn(31f, 8f), ConversionToFeet.in(63f), ConversionToFeet.ftIn(31f, 8f),
                    ConversionToFeet.in(75f)),
            new Line2D.Double(31, ConversionToFeet.ftIn(3, 75f), ConversionToFeet.ftIn(31f, 8f), ConversionToFeet
                    .ftIn(3, 75f)),
            new Line2D.Double(31, ConversionToFeet.ftIn(6, 76f), ConversionToFeet.ftIn(31f, 8f), ConversionToFeet
                    .ftIn(6, 76f)),
            new Line2D.Double(31, ConversionToFeet.ftIn(9, 77f), ConversionToFeet.ftIn(31f, 8f), ConversionToFeet
                    .ftIn(9, 77f)), };

    /**
     * Each side has a small box between y in(63) and in(75) that reaches in(8) out from the lane
     * edge (19 on the left, 31 on the right), then ticks at ftIn(3, 75), ftIn(6, 76) and ftIn(9,
     * 77). The left and right lists mirror each other, so an edit to one side needs the same edit
     * on the other.
     */
    @Override
    protected void renderLaneMarkings(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : laneMarkingsLines) {
            g.draw(s);
        }
    }

    /** The Constant threePtLines. */
    private static final Shape[] threePtLines = {

            new Line2D.Double(ConversionToFeet.in(63f), 0, ConversionToFeet.in(63f), ConversionToFeet.in(63f)),
            new Line2D.Double(ConversionToFeet.in(537f), 0, ConversionToFeet.in(537f), ConversionToFeet.in(63f)),
            new Arc2D.Double(ConversionToFeet.in(63f), ConversionToFeet.in(63f) - ConversionToFeet.ftIn(19, 9),
                    2 * ConversionToFeet.ftIn(19, 9), 2 * ConversionToFeet.ftIn(19, 9), 180, 180, Arc2D.OPEN) };

    /**
     * The straight segments run from the baseline up to y = in(63) at x = in(63) and x = in(537).
     * The arc's square has side 2 × ftIn(19, 9) and top at in(63) minus that radius, so its center
     * sits at y = in(63), the value getHoopOffset returns. Its 180-degree end is therefore exactly
     * (in(63), in(63)), the top of the left segment. Its 360-degree end is at x = in(63) + 2 ×
     * ftIn(19, 9), and it joins the right segment only if that equals in(537).
     */
    @Override
    protected void render3PtLine(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : threePtLines) {
            g.draw(s);
        }
    }

    /** The Constant additional. */
    private static final Shape[] additional = { new Line2D.Double(50, 28, 47, 28), new Line2D.Double(0, 28, 3, 28) };

    /**
     * Two 3-long ticks at y = 28, one reaching inward from each sideline: x 0 to 3 and x 50 to 47.
     */
    @Override
    protected void renderAdditionalLines(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : additional) {
            g.draw(s);
        }
    }

    /** The Constant midcourtLines. */
    private static final Shape[] midcourtLines = { new Ellipse2D.Double(19, (84 / 2) - 12 / 2, 12, 12),
            new Ellipse2D.Double(22, (84 / 2) - 6 / 2, 6, 6) };

    /**
     * The int expressions give 84 / 2 = 42, 12 / 2 = 6 and 6 / 2 = 3, so the circles are (19, 36,
     * 12, 12) and (22, 39, 6, 6), both centered at (25, 42). Integer division is exact here only
     * because every value is even.
     */
    @Override
    protected void renderMidcourtCircle(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : midcourtLines) {
            g.draw(s);
        }
    }
}
