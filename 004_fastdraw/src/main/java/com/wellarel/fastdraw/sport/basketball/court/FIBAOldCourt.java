/*
 * Draws the older FIBA court layout with the same structure as FIBACourt: static shape arrays, one
 * per feature, each drawn by a render hook that first sets its own stroke. Figures quoted here are
 * the arguments to ConversionToFeet. The court is again 15 by 28 from the origin, but the hoop
 * centre sits at (7.5, 1.575), the lane is a trapezoid and the three-point line is a plain
 * half-circle.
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

public class FIBAOldCourt
		extends
		BasketballCourt {
	private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(
			0,
			0,
			ConversionToFeet.m(15),
			ConversionToFeet.m(28));
	/**
	 * The outer box lies 5 units beyond the field on each side, added after conversion, so it
	 * starts at (-5, -5).
	 */
	private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(
			fullBoundingBox.getX() - 5,
			fullBoundingBox.getY() - 5,
			fullBoundingBox.getWidth() + 10,
			fullBoundingBox.getHeight() + 10);

	public League getLeague() {
		return League.FIBAOld;
	}

	/**
	 * Unlike in FIBACourt, the backboard's half-width of 3 is added after conversion, giving a
	 * board 6 units wide centred on 7.5 at y 1.2; the hoop circle is centred at (7.5, 1.575),
	 * matching getHoopOffset.
	 */
	private static final Shape[] goalLines = {
			new Line2D.Double(
					// Back board
					ConversionToFeet.m(7.5) - 3,
					ConversionToFeet.m(1.2),
					ConversionToFeet.m(7.5) + 3,
					ConversionToFeet.m(1.2)),
			new Ellipse2D.Double(ConversionToFeet.m(7.5)
					- ConversionToFeet.in(9f),
					ConversionToFeet.m(1.575)
							- ConversionToFeet.in(9f),
					ConversionToFeet.in(18),
					ConversionToFeet.in(18))

	};
	private static final Shape[] noChargeAreaLines = {};
	/**
	 * The arc box starts at (5.7, 4.0) and is 2·1.8 across, so the arc has centre (7.5, 5.8) and
	 * radius 1.8, with its half drawn away from the baseline. The top line joins 5.7 to 9.3 at y
	 * 5.8, and the two slanted sides run from its ends to 4.5 and 10.5 on the baseline, so the
	 * lane is 3.6 wide at the top and 6.0 at y 0.
	 */
	private static final Shape[] lanesLines = {
			new Arc2D.Double(
					ConversionToFeet.m(5.7),
					ConversionToFeet.m(4.0),
					2 * ConversionToFeet.m(1.8),
					2 * ConversionToFeet.m(1.8),
					180,
					180,
					Arc2D.OPEN),
			new Line2D.Double(
					ConversionToFeet.m(5.7),
					ConversionToFeet.m(5.8),
					ConversionToFeet.m(9.3),
					ConversionToFeet.m(5.8)),
			new Line2D.Double(
					ConversionToFeet.m(5.7),
					ConversionToFeet.m(5.8),
					ConversionToFeet.m(4.5),
					0),
			new Line2D.Double(
					ConversionToFeet.m(9.3),
					ConversionToFeet.m(5.8),
					ConversionToFeet.m(10.5),
					0)
	};
	private static final Shape[] lanesDashed = {};
	/**
	 * Twenty-four lines form eight marks of three, right side first, with the left side mirrored
	 * about 7.5 (15 - 10.145440193 = 4.854559807). Each mark has two strokes 0.1 long along the
	 * outward normal of a slanted side, plus a line closing their outer ends. The first stroke
	 * starts at (10.145, 1.714), which lies on the right side since 10.5 - 1.2·1.714/5.8 ≈ 10.145,
	 * and moves by (0.098, 0.020), parallel to (5.8, 1.2). In three of the four pairs per side the
	 * strokes are about 0.05 apart along the side; the pair near y 2.6 to 3.0 is about 0.4 apart,
	 * which makes a wider block.
	 */
	private static final Shape[] laneMarkingsLines = {
			new Line2D.Double(
					ConversionToFeet.m(10.145440193),
					ConversionToFeet.m(1.713705734),
					ConversionToFeet.m(10.243366235),
					ConversionToFeet.m(1.733966294)),
			new Line2D.Double(
					ConversionToFeet.m(10.135309913),
					ConversionToFeet.m(1.762668755),
					ConversionToFeet.m(10.233235955),
					ConversionToFeet.m(1.782929315)),
			new Line2D.Double(
					ConversionToFeet.m(10.243366235),
					ConversionToFeet.m(1.733966294),
					ConversionToFeet.m(10.233235955),
					ConversionToFeet.m(1.782929315)),
			new Line2D.Double(
					ConversionToFeet.m(9.963095149),
					ConversionToFeet.m(2.595040112),
					ConversionToFeet.m(10.061021191),
					ConversionToFeet.m(2.615300672)),
			new Line2D.Double(
					ConversionToFeet.m(9.882052908),
					ConversionToFeet.m(2.986744279),
					ConversionToFeet.m(9.97997895),
					ConversionToFeet.m(3.007004839)),
			new Line2D.Double(
					ConversionToFeet.m(10.061021191),
					ConversionToFeet.m(2.615300672),
					ConversionToFeet.m(9.97997895),
					ConversionToFeet.m(3.007004839)),
			new Line2D.Double(
					ConversionToFeet.m(9.709838144),
					ConversionToFeet.m(3.819115636),
					ConversionToFeet.m(9.807764186),
					ConversionToFeet.m(3.839376196)),
			new Line2D.Double(
					ConversionToFeet.m(9.699707864),
					ConversionToFeet.m(3.868078657),
					ConversionToFeet.m(9.797633906),
					ConversionToFeet.m(3.888339217)),			
			new Line2D.Double(
					ConversionToFeet.m(9.807764186),
					ConversionToFeet.m(3.839376196),
					ConversionToFeet.m(9.797633906),
					ConversionToFeet.m(3.888339217)),
			new Line2D.Double(
					ConversionToFeet.m(9.527493101),
					ConversionToFeet.m(4.700450014),
					ConversionToFeet.m(9.625419142999998),
					ConversionToFeet.m(4.720710574)),
			new Line2D.Double(
					ConversionToFeet.m(9.51736282),
					ConversionToFeet.m(4.749413035),
					ConversionToFeet.m(9.615288862),
					ConversionToFeet.m(4.7696735949999995)),			
			new Line2D.Double(
					ConversionToFeet.m(9.625419142999998),
					ConversionToFeet.m(4.720710574),
					ConversionToFeet.m(9.615288862),
					ConversionToFeet.m(4.7696735949999995)),
			new Line2D.Double(
					ConversionToFeet.m(4.854559807),
					ConversionToFeet.m(1.713705734),
					ConversionToFeet.m(4.756633765),
					ConversionToFeet.m(1.733966294)),
			new Line2D.Double(
					ConversionToFeet.m(4.864690087),
					ConversionToFeet.m(1.762668755),
					ConversionToFeet.m(4.7667640449999995),
					ConversionToFeet.m(1.782929315)),
			new Line2D.Double(
					ConversionToFeet.m(4.756633765),
					ConversionToFeet.m(1.733966294),
					ConversionToFeet.m(4.7667640449999995),
					ConversionToFeet.m(1.782929315)),
			new Line2D.Double(
					ConversionToFeet.m(5.036904851),
					ConversionToFeet.m(2.595040112),
					ConversionToFeet.m(4.938978809),
					ConversionToFeet.m(2.615300672)),
			new Line2D.Double(
					ConversionToFeet.m(5.117947092),
					ConversionToFeet.m(2.986744279),
					ConversionToFeet.m(5.0200210499999995),
					ConversionToFeet.m(3.007004839)),
			new Line2D.Double(
					ConversionToFeet.m(4.938978809),
					ConversionToFeet.m(2.615300672),
					ConversionToFeet.m(5.0200210499999995),
					ConversionToFeet.m(3.007004839)),
			new Line2D.Double(
					ConversionToFeet.m(5.290161856),
					ConversionToFeet.m(3.819115636),
					ConversionToFeet.m(5.192235814),
					ConversionToFeet.m(3.839376196)),
			new Line2D.Double(
					ConversionToFeet.m(5.300292136),
					ConversionToFeet.m(3.868078657),
					ConversionToFeet.m(5.202366094),
					ConversionToFeet.m(3.888339217)),			
			new Line2D.Double(
					ConversionToFeet.m(5.192235814),
					ConversionToFeet.m(3.839376196),
					ConversionToFeet.m(5.202366094),
					ConversionToFeet.m(3.888339217)),
			new Line2D.Double(
					ConversionToFeet.m(5.472506899),
					ConversionToFeet.m(4.700450014),
					ConversionToFeet.m(5.374580857),
					ConversionToFeet.m(4.720710574)),
			new Line2D.Double(
					ConversionToFeet.m(5.48263718),
					ConversionToFeet.m(4.749413035),
					ConversionToFeet.m(5.384711138),
					ConversionToFeet.m(4.7696735949999995)),			
			new Line2D.Double(
					ConversionToFeet.m(5.374580857),
					ConversionToFeet.m(4.720710574),
					ConversionToFeet.m(5.384711138),
					ConversionToFeet.m(4.7696735949999995))
	};
	/**
	 * The arc is centred on the hoop at (7.5, 1.575) with radius 6.25, since its box starts 6.25
	 * above and left of that centre and is 12.5 across. Its 180 to 360 half meets the side lines
	 * exactly at their ends, (1.25, 1.575) and (13.75, 1.575).
	 */
	private static final Shape[] threePtLines = {
			new Line2D.Double(
					ConversionToFeet.m(1.25),
					0,
					ConversionToFeet.m(1.25),
					ConversionToFeet.m(1.575)),
			new Line2D.Double(
					ConversionToFeet.m(13.75),
					0,
					ConversionToFeet.m(13.75),
					ConversionToFeet.m(1.575)),
			new Arc2D.Double(
					ConversionToFeet.m(1.25),
					ConversionToFeet.m(1.575) - ConversionToFeet.m(6.25),
					2*ConversionToFeet.m(6.25),
					2*ConversionToFeet.m(6.25),
					180,
					180,
					Arc2D.OPEN)
	};
	private static final Shape[] additional = {};
	/**
	 * Radius 1.8, centred at (7.5, 14), slightly larger than FIBACourt's 1.75.
	 */
	private static final Shape[] midcourtLines = {
			new Ellipse2D.Double(
					ConversionToFeet.m(5.7),
					ConversionToFeet.m(12.2),
					ConversionToFeet.m(3.6),
					ConversionToFeet.m(3.6)) };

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
	 * Equals the hoop centre's y used by goalLines and the three-point arc.
	 */
	public double getHoopOffset() {
		return ConversionToFeet.m(1.575d);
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
		g.setStroke(strokeDash6);
		for (Shape s : noChargeAreaLines)
			g.draw(s);
	}

	protected void renderLanes(
			Graphics2D g,
			RenderProperties props ) {
		g.setStroke(Court.strokeCourtLines);
		for (Shape s : lanesLines)
			g.draw(s);
		// Leaves strokeDash14 set on g after returning.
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
