/*
 * Supplies the fixed geometry and drawing steps for one basketball court layout, with a playing
 * area built from ConversionToFeet.m(15) by ConversionToFeet.m(28). Every marking is a static
 * Shape array built once at class load, so all instances share the same objects. Each render
 * override sets a stroke on the caller's Graphics2D and then draws one or two arrays. The shapes
 * describe the basket end nearest y = 0, plus the centre circle. The rim, the three-point arc and
 * getHoopOffset all use the hoop height from 1.575, so a change to one must be matched in the
 * other two.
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
 * A subclass of {@link BasketballCourt} representing an older FIBA basketball court.
 *
 */
public class FIBAOldCourt extends BasketballCourt {
	
	/**
	 * Corner at the origin; y grows away from the baseline at y = 0, which the goal, lane and
	 * three-point shapes are measured from.
	 */
	private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(
			0, 0,
			ConversionToFeet.m(15), ConversionToFeet.m(28)
		);
	
	//Make the outer boundary rectangle 5 larger on all sides.
	private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(
			(fullBoundingBox.getX()-5),
			(fullBoundingBox.getY()-5),
			(fullBoundingBox.getWidth()+2*5),
			(fullBoundingBox.getHeight()+2*5)
		);
	
	@Override
	public BasketballCourt.League getLeague() {
		return BasketballCourt.League.FIBAOld;
	}
	
	/*
	 * Common court features for FIBA courts
	 */
	
	private static final Shape[] goalLines = new Shape[] {
			//Backboard.
			new Line2D.Double(ConversionToFeet.m(7.5)-3,ConversionToFeet.m(1.2),ConversionToFeet.m(7.5)+3,ConversionToFeet.m(1.2)),
			//Rim.
			new Ellipse2D.Double(ConversionToFeet.m(7.5)-ConversionToFeet.in(9), ConversionToFeet.m(1.575)-ConversionToFeet.in(9), ConversionToFeet.in(18), ConversionToFeet.in(18))
		};
	
	/**
	 * Returns false, and noChargeAreaLines is empty, so this layout has no no-charge marking to
	 * draw.
	 */
	@Override
	boolean hasNoChargeArea() {
		return false;
	}
	
	private static final Shape[] noChargeAreaLines = new Shape[] {
	};
	
	//Trapezoid lane, 6m wide at the baseline and 3.6m wide at the free throw line, 5.8m from the baseline.
	private static final Shape[] lanesLines = new Shape[] {
			new Arc2D.Double(ConversionToFeet.m(5.7), ConversionToFeet.m(4.0), 2*ConversionToFeet.m(1.8), 2*ConversionToFeet.m(1.8), 180, 180, Arc2D.OPEN),
			new Line2D.Double(ConversionToFeet.m(5.7), ConversionToFeet.m(5.8), ConversionToFeet.m(9.3), ConversionToFeet.m(5.8)),
			new Line2D.Double(ConversionToFeet.m(5.7), ConversionToFeet.m(5.8), ConversionToFeet.m(4.5), 0),
			new Line2D.Double(ConversionToFeet.m(9.3), ConversionToFeet.m(5.8), ConversionToFeet.m(10.5), 0),
		};
	
	/**
	 * Empty, so the dashed pass in renderLanes draws nothing, but it still leaves strokeDash14 set
	 * on g.
	 */
	private static final Shape[] lanesDashed = new Shape[] {
	};
	
	//Small lane marks along both slanted sides of the lane, three lines each.
	private static final Shape[] laneMarkingsLines = new Shape[] {
			new Line2D.Double(ConversionToFeet.m(10.145440193),ConversionToFeet.m(1.713705734),ConversionToFeet.m(10.243366235),ConversionToFeet.m(1.733966294)),
			new Line2D.Double(ConversionToFeet.m(10.135309913),ConversionToFeet.m(1.762668755),ConversionToFeet.m(10.233235955),ConversionToFeet.m(1.782929315)),
			new Line2D.Double(ConversionToFeet.m(10.243366235),ConversionToFeet.m(1.733966294),ConversionToFeet.m(10.233235955),ConversionToFeet.m(1.782929315)),

			new Line2D.Double(ConversionToFeet.m(9.963095149),ConversionToFeet.m(2.595040112),ConversionToFeet.m(10.061021191),ConversionToFeet.m(2.615300672)),
			new Line2D.Double(ConversionToFeet.m(9.882052908),ConversionToFeet.m(2.986744279),ConversionToFeet.m(9.97997895),ConversionToFeet.m(3.007004839)),
			new Line2D.Double(ConversionToFeet.m(10.061021191),ConversionToFeet.m(2.615300672),ConversionToFeet.m(9.97997895),ConversionToFeet.m(3.007004839)),

			new Line2D.Double(ConversionToFeet.m(9.709838144),ConversionToFeet.m(3.819115636),ConversionToFeet.m(9.807764186),ConversionToFeet.m(3.839376196)),
			new Line2D.Double(ConversionToFeet.m(9.699707864),ConversionToFeet.m(3.868078657),ConversionToFeet.m(9.797633906),ConversionToFeet.m(3.888339217)),
			new Line2D.Double(ConversionToFeet.m(9.807764186),ConversionToFeet.m(3.839376196),ConversionToFeet.m(9.797633906),ConversionToFeet.m(3.888339217)),

			new Line2D.Double(ConversionToFeet.m(9.527493101),ConversionToFeet.m(4.700450014),ConversionToFeet.m(9.625419142999998),ConversionToFeet.m(4.720710574)),
			new Line2D.Double(ConversionToFeet.m(9.51736282),ConversionToFeet.m(4.749413035),ConversionToFeet.m(9.615288862),ConversionToFeet.m(4.7696735949999995)),
			new Line2D.Double(ConversionToFeet.m(9.625419142999998),ConversionToFeet.m(4.720710574),ConversionToFeet.m(9.615288862),ConversionToFeet.m(4.7696735949999995)),

			
			new Line2D.Double(ConversionToFeet.m(4.854559807),ConversionToFeet.m(1.713705734),ConversionToFeet.m(4.756633765),ConversionToFeet.m(1.733966294)),
			new Line2D.Double(ConversionToFeet.m(4.864690087),ConversionToFeet.m(1.762668755),ConversionToFeet.m(4.7667640449999995),ConversionToFeet.m(1.782929315)),
			new Line2D.Double(ConversionToFeet.m(4.756633765),ConversionToFeet.m(1.733966294),ConversionToFeet.m(4.7667640449999995),ConversionToFeet.m(1.782929315)),

			new Line2D.Double(ConversionToFeet.m(5.036904851),ConversionToFeet.m(2.595040112),ConversionToFeet.m(4.938978809),ConversionToFeet.m(2.615300672)),
			new Line2D.Double(ConversionToFeet.m(5.117947092),ConversionToFeet.m(2.986744279),ConversionToFeet.m(5.0200210499999995),ConversionToFeet.m(3.007004839)),
			new Line2D.Double(ConversionToFeet.m(4.938978809),ConversionToFeet.m(2.615300672),ConversionToFeet.m(5.0200210499999995),ConversionToFeet.m(3.007004839)),

			new Line2D.Double(ConversionToFeet.m(5.290161856),ConversionToFeet.m(3.819115636),ConversionToFeet.m(5.192235814),ConversionToFeet.m(3.839376196)),
			new Line2D.Double(ConversionToFeet.m(5.300292136),ConversionToFeet.m(3.868078657),ConversionToFeet.m(5.202366094),ConversionToFeet.m(3.888339217)),
			new Line2D.Double(ConversionToFeet.m(5.192235814),ConversionToFeet.m(3.839376196),ConversionToFeet.m(5.202366094),ConversionToFeet.m(3.888339217)),

			new Line2D.Double(ConversionToFeet.m(5.472506899),ConversionToFeet.m(4.700450014),ConversionToFeet.m(5.374580857),ConversionToFeet.m(4.720710574)),
			new Line2D.Double(ConversionToFeet.m(5.48263718),ConversionToFeet.m(4.749413035),ConversionToFeet.m(5.384711138),ConversionToFeet.m(4.7696735949999995)),
			new Line2D.Double(ConversionToFeet.m(5.374580857),ConversionToFeet.m(4.720710574),ConversionToFeet.m(5.384711138),ConversionToFeet.m(4.7696735949999995))
		};
	
	
	//Straight lines 1.25m in from each sideline, joined by an arc of 6.25m radius around the hoop.
	private static final Shape[] threePtLines = new Shape[] {
			new Line2D.Double(ConversionToFeet.m(1.25), 0, ConversionToFeet.m(1.25), ConversionToFeet.m(1.575)),
			new Line2D.Double(ConversionToFeet.m(13.75), 0, ConversionToFeet.m(13.75), ConversionToFeet.m(1.575)),
			new Arc2D.Double(ConversionToFeet.m(1.25), ConversionToFeet.m(1.575)-ConversionToFeet.m(6.25), 2*ConversionToFeet.m(6.25), 2*ConversionToFeet.m(6.25), 180, 180, Arc2D.OPEN)
		};
	
	private static final Shape[] additional = new Shape[] {
	};
	
	/**
	 * The box starts at 5.7 and 12.2 with a size of 3.6, which puts the centre at 7.5 across and
	 * 14.0 along: the middle of the 15 by 28 field.
	 */
	private static final Shape[] midcourtLines = new Shape[] {
		//Center Circle. Diameter of 3.6m.
		new Ellipse2D.Double(ConversionToFeet.m(5.7), ConversionToFeet.m(12.2), ConversionToFeet.m(3.6), ConversionToFeet.m(3.6))
	};
	
	/**
	 * Returns the shared static rectangle itself, not a copy, so callers must not modify it; a
	 * change would move the field for every instance.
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
		return 6.5;
	}
	
	/**
	 * Same height as the rim centre (top 1.575 minus the 9 half size, plus the 18 height) and as
	 * the centre of the three-point arc.
	 */
	@Override
	public double getHoopOffset() {
		return ConversionToFeet.m(1.575);
	}
	
	/**
	 * The backboard is a line at y from 1.2 reaching 3 either side of x from 7.5; the 3 is added
	 * to ConversionToFeet results and so uses their units. The rim box is shifted back by half its
	 * size so its centre lands on the hoop point.
	 */
	@Override
	protected void renderGoal(Graphics2D g, RenderProperties props) {
		// Each render method sets its own stroke first, because g keeps whatever stroke the
		// previous step left.
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : goalLines) {
			g.draw(s);
		}
	}

	
	@Override
	protected void renderNoChargeArea(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeDash6);
		for(Shape s : noChargeAreaLines) {
			g.draw(s);
		}
	}
	
	/**
	 * Solid outline: the free-throw semicircle, the free-throw line from 5.7 to 9.3 at 5.8, and
	 * slanted sides out to 4.5 and 10.5 at the baseline. The arc box top of 4.0 plus its 1.8
	 * radius centres it on the free-throw line, and start 180 with extent 180 keeps the larger-y
	 * half, away from the basket.
	 */
	@Override
	protected void renderLanes(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : lanesLines) {
			g.draw(s);
		}
		// Set after the solid pass so only lanesDashed gets the dash pattern; this stroke stays on
		// g after return.
		g.setStroke(BasketballCourt.strokeDash14);
		for(Shape s : lanesDashed) {
			g.draw(s);
		}
	}
	
	/**
	 * Four marks per slanted side, each made of two short parallel segments joined at their outer
	 * ends. Inner points lie on the side: going from (10.5, 0) toward (9.3, 5.8), at y 1.713705734
	 * the side is at 10.5 − 1.2 × 1.713705734 / 5.8 ≈ 10.14544. Segments run perpendicular to the
	 * side, and the left marks mirror the right ones about 7.5, since 10.145440193 + 4.854559807 =
	 * 15.
	 */
	@Override
	protected void renderLaneMarkings(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : laneMarkingsLines) {
			g.draw(s);
		}
	}
	
	/**
	 * Side lines run from y = 0 to 1.575 at 1.25 and 13.75. The arc box's left edge plus its
	 * radius (1.25 + 6.25) and its top plus its radius put the centre at the hoop, so the arc ends
	 * meet both side lines at their tops.
	 */
	@Override
	protected void render3PtLine(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : threePtLines) {
			g.draw(s);
		}
	}
	
	@Override
	protected void renderAdditionalLines(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : additional) {
			g.draw(s);
		}
	}
	
	@Override
	protected void renderMidcourtCircle(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : midcourtLines) {
			g.draw(s);
		}
	}
}
