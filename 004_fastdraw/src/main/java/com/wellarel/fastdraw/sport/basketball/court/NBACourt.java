/*
 * Describes a 94-long, 50-wide court in the same frame as the sibling courts, with x across the
 * width and y from the baseline at 0. Shapes sit in static arrays that are created once and shared
 * by every instance. Each render hook sets the stroke it needs on the given Graphics2D and then
 * draws its array, so no hook inherits another's stroke whatever their order. Apart from the
 * length, the three-point segments and arc sweep, and the center-circle position, its shapes match
 * NBAAdjustedCourt.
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
 * The Class NBACourt.
 */
public class NBACourt extends BasketballCourt {

	@Override
	public BasketballCourt.League getLeague() {
		return BasketballCourt.League.NBA;
	}
	
	/** The Constant fullBoundingBox. */
    private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(0, 0, 50, 94);

    /** The Constant fullOuterBox. */
    private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(fullBoundingBox.getX() - 5, fullBoundingBox
            .getY()
            - 5, fullBoundingBox.getWidth() + 2 * 5, fullBoundingBox.getHeight() + 2 * 5);

    /**
     * Returns the shared box (-5, -5, 60, 104), which is the 50 by 94 playing area plus 5 on each
     * side. Every call returns this one object.
     */
    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fullOuterBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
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

    @Override
    protected void renderGoal(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : goalLines) {
            g.draw(s);
        }
    }

    /** The Constant noChargeAreaLines. */
    private static final Shape[] noChargeAreaLines = { new Arc2D.Double(21.0, ConversionToFeet.in(15f), 8.0, 8.0, 180,
            180, Arc2D.OPEN) };

    /**
     * This is the same dashed arc as the adjusted court: radius 4 about x = 25, top edge at
     * in(15), sweeping the half toward larger y.
     */
    @Override
    protected void renderNoChargeArea(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeDash6);
        for (Shape s : noChargeAreaLines) {
            g.draw(s);
        }
    }

    /** The Constant lanesLines. */
    private static final Shape[] lanesLines = { new Rectangle2D.Double(17.0, 0.0, 16.0, 19.0),
            new Arc2D.Double(19.0, 13.0, 12.0, 12.0, 180, 180, Arc2D.OPEN) };
    /** The Constant lanesDashed. */
    private static final Shape[] lanesDashed = { new Arc2D.Double(19.0, 13.0, 12.0, 12.0, 0, 180, Arc2D.OPEN) };

    /**
     * Draws the solid 16-wide lane (x 17 to 33, 19 deep) and the far half of the 12-wide circle
     * centered at (25, 19). The half inside the lane is dashed only because the stroke change
     * comes before the second loop.
     */
    @Override
    protected void renderLanes(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : lanesLines) {
            g.draw(s);
        }
        g.setStroke(strokeDash14);
        for (Shape s : lanesDashed) {
            g.draw(s);
        }
    }

    /**
     * Ticks of in(8) sit outside each lane edge at ftIn(7, 1), ftIn(8, 2), ftIn(11, 3) and
     * ftIn(14, 4), mirrored between left (ending at 17) and right (starting at 33). The array also
     * holds a 12-wide rectangle from x 19 to 31 nested in the 16-wide lane.
     */
    private static final Shape[] laneMarkingsLines = {

            // left
            new Line2D.Double(17f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(7, 1f), 17, ConversionToFeet.ftIn(7,
                    1f)),
            new Line2D.Double(17f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(8, 2f), 17, ConversionToFeet.ftIn(8,
                    2f)),
            new Line2D.Double(17f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(11, 3f), 17, ConversionToFeet.ftIn(
                    11, 3f)),
            new Line2D.Double(17f - ConversionToFeet.in(8f), ConversionToFeet.ftIn(14, 4f), 17, ConversionToFeet.ftIn(
                    14, 4f)),
            // right
            new Line2D.Double(33, ConversionToFeet.ftIn(7, 1f), ConversionToFeet.ftIn(33f, 8f), ConversionToFeet.ftIn(
                    7, 1f)),
            new Line2D.Double(33, ConversionToFeet.ftIn(8, 2f), ConversionToFeet.ftIn(33f, 8f), ConversionToFeet.ftIn(
                    8, 2f)),
            new Line2D.Double(33, ConversionToFeet.ftIn(11, 3f), ConversionToFeet.ftIn(33f, 8f), ConversionToFeet
                    .ftIn(11, 3f)),
            new Line2D.Double(33, ConversionToFeet.ftIn(14, 4f), ConversionToFeet.ftIn(33f, 8f), ConversionToFeet
                    .ftIn(14, 4f)),
            // paint
            new Rectangle2D.Double(19.0, 0.0, 12.0, 19.0) };

    @Override
    protected void renderLaneMarkings(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : laneMarkingsLines) {
            g.draw(s);
        }
    }

    /** The Constant threePtLines. */
    private static final Shape[] threePtLines = {

            new Line2D.Double(3, 0, 3, 14), new Line2D.Double(50 - 3, 0, 50 - 3, 14),
            new Arc2D.Double(1.25, -18.75, 47.5, 47.5, 202.1, 135.7, Arc2D.OPEN) };

    /**
     * The arc is centered at (25, 5) with radius 23.75 and sweeps 135.7 degrees from 202.1 to
     * 337.8, so its middle lies at 269.95, nearly straight toward larger y. At 202.1 degrees, x ≈
     * 25 − 23.75 × 0.926 ≈ 3.0 and y ≈ 5 + 23.75 × 0.376 ≈ 13.9. That point meets the straight
     * segments at x = 3 and x = 47, which end at y = 14.
     */
    @Override
    protected void render3PtLine(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : threePtLines) {
            g.draw(s);
        }
    }

    /** The Constant additional. */
    private static final Shape[] additional = { new Line2D.Double(20, 13, 20.5, 13), new Line2D.Double(29.5, 13, 30, 13),
            new Line2D.Double(14, 0, 14, 0.75), new Line2D.Double(50 - 14, 0, 50 - 14, 0.75),
            new Line2D.Double(0, 25, 0.75, 25), new Line2D.Double(0, 28, 3, 28),
            new Line2D.Double(50, 25, 50 - 0.75, 25), new Line2D.Double(50, 28, 50 - 3, 28) };

    /**
     * Sideline ticks at y = 25 (0.75 long) and y = 28 (3 long) on both sides, baseline ticks at x
     * = 14 and x = 36, and short ticks at y = 13 from 20 to 20.5 and from 29.5 to 30.
     */
    @Override
    protected void renderAdditionalLines(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : additional) {
            g.draw(s);
        }
    }

    /** The Constant midcourtLines. */
    private static final Shape[] midcourtLines = { new Ellipse2D.Double(19, (94 / 2) - 12 / 2, 12, 12),
            new Ellipse2D.Double(23, (94 / 2) - 4 / 2, 4, 4) };

    /**
     * Integer division is exact here: 94 / 2 = 47, so the circles are (19, 41, 12, 12) and (23,
     * 45, 4, 4), both centered at (25, 47). An odd length would need a double literal, as the
     * adjusted court uses, to keep the half.
     */
    @Override
    protected void renderMidcourtCircle(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : midcourtLines) {
            g.draw(s);
        }
    }
}
