/*
 * Draws a FIBA basketball court from Java2D shapes that are built once in static arrays, one array
 * per court feature, each drawn by the matching render hook of BasketballCourt. Figures quoted in
 * these comments are the arguments given to ConversionToFeet: the court is 15 by 28 from the
 * origin, with the baseline at y 0 and the hoop circle centred at (7.5, 1.675). Each render method
 * sets its own stroke before drawing, so the hooks can run in any order.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class FIBACourt
		extends
		BasketballCourt {
	private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(
			0,
			0,
			ConversionToFeet.m(15),
			ConversionToFeet.m(28));
	/**
	 * Grows the field by 5 on every side, a margin added after conversion rather than passed
	 * through ConversionToFeet, so x and y become -5 and the width and height gain 10.
	 */
	private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(
			fullBoundingBox.getX() - 5,
			fullBoundingBox.getY() - 5,
			fullBoundingBox.getWidth() + 10,
			fullBoundingBox.getHeight() + 10);

	public League getLeague() {
		return League.FIBA;
	}

	/**
	 * The backboard spans 6.6 to 8.4 at y 1.2, centred on 7.5; the hoop box starts in(9) left of
	 * and above the centre (7.5, 1.675), which is half its in(18) diameter.
	 */
	private static final Shape[] goalLines = {
			new Line2D.Double(
					// Back board
					ConversionToFeet.m(6.6),
					ConversionToFeet.m(1.2),
					ConversionToFeet.m(8.4),
					ConversionToFeet.m(1.2)),
			new Ellipse2D.Double(ConversionToFeet.m(7.5)
					- ConversionToFeet.in(9f),
					ConversionToFeet.m(1.675)
							- ConversionToFeet.in(9f),
					ConversionToFeet.in(18),
					ConversionToFeet.in(18))

	};
	/**
	 * The arc's box, starting at (6.25, 0.425) and 2.5 wide, centres the arc on the hoop with
	 * radius 1.25; start 180 and extent 180 keep the half away from the baseline, and the two
	 * lines carry its ends at x 6.25 and 8.75 down to y 1.3.
	 */
	private static final Shape[] noChargeAreaLines = {
			new Arc2D.Double(
					ConversionToFeet.m(6.25),
					ConversionToFeet.m(0.42500000000000004),
					ConversionToFeet.m(2.5),
					ConversionToFeet.m(2.5),
					180,
					180,
					Arc2D.OPEN),
			new Line2D.Double(
					ConversionToFeet.m(6.25),
					ConversionToFeet.m(1.675),
					ConversionToFeet.m(6.25),
					ConversionToFeet.m(1.3)),
			new Line2D.Double(
					ConversionToFeet.m(8.75),
					ConversionToFeet.m(1.675),
					ConversionToFeet.m(8.75),
					ConversionToFeet.m(1.3)) };
	/**
	 * The lane spans x 5.05 to 9.95, symmetric about 7.5, and reaches out to y 5.8; the arc is
	 * centred at (7.5, 5.8) on that far edge with radius 1.75.
	 */
	private static final Shape[] lanesLines = {
			new Rectangle2D.Double(
					ConversionToFeet.m(5.05),
					0,
					ConversionToFeet.m(4.9),
					ConversionToFeet.m(5.8)),
			new Arc2D.Double(
					ConversionToFeet.m(5.75),
					ConversionToFeet.m(4.05),
					ConversionToFeet.m(3.5),
					ConversionToFeet.m(3.5),
					180,
					180,
					Arc2D.OPEN) };
	private static final Shape[] lanesDashed = {};
	/**
	 * Ticks 0.1 long stand just outside each lane edge: 4.95 to 5.05 on the left, mirrored about
	 * 7.5 on the right, at y 1.75, 2.65, 3.05, 3.95 and 4.85. The last two lines join the 2.65 and
	 * 3.05 ticks on each side into a block.
	 */
	private static final Shape[] laneMarkingsLines = {
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(1.75),
					ConversionToFeet.m(5.05),
					ConversionToFeet.m(1.75)),
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(2.65),
					ConversionToFeet.m(5.05),
					ConversionToFeet.m(2.65)),
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(3.05),
					ConversionToFeet.m(5.05),
					ConversionToFeet.m(3.05)),
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(3.9499999999999997),
					ConversionToFeet.m(5.05),
					ConversionToFeet.m(3.9499999999999997)),
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(4.85),
					ConversionToFeet.m(5.05),
					ConversionToFeet.m(4.85)),
			// Right
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(1.75),
					ConversionToFeet.m(9.95),
					ConversionToFeet.m(1.75)),
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(2.65),
					ConversionToFeet.m(9.95),
					ConversionToFeet.m(2.65)),
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(3.05),
					ConversionToFeet.m(9.95),
					ConversionToFeet.m(3.05)),
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(3.9499999999999997),
					ConversionToFeet.m(9.95),
					ConversionToFeet.m(3.9499999999999997)),
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(4.85),
					ConversionToFeet.m(9.95),
					ConversionToFeet.m(4.85)),
			new Line2D.Double(
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(2.65),
					ConversionToFeet.m(4.95),
					ConversionToFeet.m(3.05)),
			new Line2D.Double(
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(2.65),
					ConversionToFeet.m(10.049999999999999),
					ConversionToFeet.m(3.05)) };
	/**
	 * The arc is centred on the hoop with radius 6.75 and runs from 192 to 348 degrees, symmetric
	 * about 270. At 192 degrees, x = 7.5 - 6.75·cos 12° ≈ 0.90 and y = 1.675 + 6.75·sin 12° ≈
	 * 3.08, so the arc meets the side lines at x 0.9 and 14.1 near their ends at 3.07.
	 */
	private static final Shape[] threePtLines = {
			new Line2D.Double(
					ConversionToFeet.m(0.9),
					ConversionToFeet.m(0),
					ConversionToFeet.m(0.9),
					ConversionToFeet.m(3.07)),
			new Line2D.Double(
					ConversionToFeet.m(14.1),
					ConversionToFeet.m(0),
					ConversionToFeet.m(14.1),
					ConversionToFeet.m(3.07)),
			new Arc2D.Double(
					ConversionToFeet.m(0.75),
					ConversionToFeet.m(-5.075),
					ConversionToFeet.m(13.5),
					ConversionToFeet.m(13.5),
					192,
					156,
					Arc2D.OPEN) };
	private static final Shape[] additional = {};
	/**
	 * Radius 1.75, centred at (7.5, 14), halfway along the 28 length.
	 */
	private static final Shape[] midcourtLines = {
			new Ellipse2D.Double(
					ConversionToFeet.m(5.75),
					ConversionToFeet.m(12.25),
					ConversionToFeet.m(3.5),
					ConversionToFeet.m(3.5)) };

	public Rectangle2D.Double getFieldRectangle() {
		return fullOuterBox;
	}

	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fullBoundingBox;
	}

	public double getZoomLoss() {
		return 6.5d;
	}

	/**
	 * Equals the hoop centre's y used by goalLines, the no-charge arc and the three-point arc.
	 */
	public double getHoopOffset() {
		return ConversionToFeet.m(1.675d);
	}

	protected void renderGoal(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : goalLines)
			g.draw(s);

	}

	protected void renderNoChargeArea(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : noChargeAreaLines)
			g.draw(s);
	}

	protected void renderLanes(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : lanesLines)
			g.draw(s);
		// This stroke stays set on g after the method returns.
		g.setStroke(Court.strokeDash14);
		for (Shape s : lanesDashed)
			g.draw(s);
	}

	protected void renderLaneMarkings(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : laneMarkingsLines)
			g.draw(s);
	}

	protected void render3PtLine(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : threePtLines)
			g.draw(s);
	}

	protected void renderAdditionalLines(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : additional)
			g.draw(s);
	}

	protected void renderMidcourtCircle(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : midcourtLines)
			g.draw(s);
	}
}
