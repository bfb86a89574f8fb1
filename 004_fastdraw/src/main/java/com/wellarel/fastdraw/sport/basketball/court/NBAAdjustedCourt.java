/*
 * Describes an 81-long, 50-wide court whose goal, lane, tick and no-charge markings are the same
 * as NBACourt's, but whose three-point line and center circles are placed for this length. As in
 * the sibling courts, x runs across the width and y runs from the baseline at 0. Every shape is a
 * static array built at class load and shared by all instances. Each render hook sets its own
 * stroke on the caller's Graphics2D before drawing, because the stroke persists between hooks.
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
 * The Class NBAAdjustedCourt.
 */
public class NBAAdjustedCourt extends BasketballCourt {

	@Override
	public BasketballCourt.League getLeague() {
		return BasketballCourt.League.NBAAdjusted;
	}
	
	/** The Constant fullBoundingBox. */
    private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(0, 0, 50, 81);

    /** The Constant fullOuterBox. */
    private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(fullBoundingBox.getX() - 5, fullBoundingBox
            .getY()
            - 5, fullBoundingBox.getWidth() + 2 * 5, fullBoundingBox.getHeight() + 2 * 5);

    /**
     * Returns the shared box (-5, -5, 60, 91), which is the playing box widened by 5 on every
     * side. The same object comes back each time, so a caller's change affects all instances.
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
     * The dashed arc's square is 8 wide at x 21, so it is centered on x = 25 with radius 4 and has
     * its top edge at in(15). The 180-to-360 sweep is the half toward larger y, bowing away from
     * the baseline.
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
     * The outer lane is 16 wide (x 17 to 33) and 19 deep. The 12-wide circle at (19, 13) is
     * centered at (25, 19) on the lane's far edge. It is drawn solid on the half away from the
     * baseline and dashed on the half inside the lane, and that dashing depends on the stroke
     * switch coming second.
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

    /** The Constant laneMarkingsLines. */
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

    /**
     * Four ticks per side reach in(8) outward from the lane edges at x 17 and x 33, at ftIn(7, 1),
     * ftIn(8, 2), ftIn(11, 3) and ftIn(14, 4). The last entry is a 12-wide rectangle from x 19 to
     * 31 nested inside the 16-wide lane and drawn with the same solid stroke.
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

            new Line2D.Double(5.3, 0, 5.3, 18.2), new Line2D.Double(50 - 5.3, 0, 50 - 5.3, 18.2),
            new Arc2D.Double(1.25, -18.75, 47.5, 47.5, 214, 112, Arc2D.OPEN) };

    /**
     * The arc's square (1.25, -18.75, 47.5, 47.5) puts its center at (25, 5) with radius 23.75.
     * Sweeping 112 degrees from 214 ends at 326, symmetric about 270, which is the direction of
     * larger y. At 214 degrees the end point is x ≈ 25 − 23.75 × 0.829 ≈ 5.3 and y ≈ 5 + 23.75 ×
     * 0.559 ≈ 18.3. That is where the straight segments at x = 5.3 and x = 44.7 stop, at y = 18.2.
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
     * Sideline ticks at y = 25 (0.75 long) and y = 28 (3 long) on both sides, baseline ticks 0.75
     * long at x = 14 and x = 36, and half-unit ticks at y = 13 from 20 to 20.5 and from 29.5 to
     * 30.
     */
    @Override
    protected void renderAdditionalLines(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : additional) {
            g.draw(s);
        }
    }

    /** The Constant midcourtLines. */
    private static final Shape[] midcourtLines = { new Ellipse2D.Double(19, (81.0 / 2) - 12 / 2, 12, 12),
            new Ellipse2D.Double(23, (81.0 / 2) - 4 / 2, 4, 4) };

    /**
     * The literal 81.0 makes the first division floating point, so 81.0 / 2 = 40.5, while 12 / 2 =
     * 6 and 4 / 2 = 2 stay integer. That gives circles (19, 34.5, 12, 12) and (23, 38.5, 4, 4),
     * both centered at (25, 40.5). Writing 81 / 2 would give 40 and shift both circles half a unit
     * toward the baseline.
     */
    @Override
    protected void renderMidcourtCircle(final Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        for (Shape s : midcourtLines) {
            g.draw(s);
        }
    }
}
