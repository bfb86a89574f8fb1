/*
 * Supplies the fixed geometry and drawing steps for a 50 by 84 court: each marking is a static
 * Shape array built once and drawn by the matching render override onto the caller's Graphics2D.
 * Plain numbers sit beside ConversionToFeet results in the same coordinates. The shapes describe
 * the basket end near y = 0 and a centre circle at (25, 42), and the backboard, rim and lane are
 * placed symmetrically about x = 25. The rim centre, the three-point arc centre and getHoopOffset
 * share the height in(63), so they must change together.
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
 * A subclass of {@link BasketballCourt} representing a high school basketball court.
 *
 */
public class HighSchoolCourt extends BasketballCourt {
	
	/**
	 * Field of play from (0, 0) to (50, 84); fullOuterBox grows it to (-5, -5, 60, 94).
	 */
	private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(
			0, 0,
			50, 84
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
		return BasketballCourt.League.HighSchool;
	}
	
	/*
	 * Common court features for high school courts
	 */
	
	private static final Shape[] goalLines = new Shape[] {
			//Backboard.
			new Line2D.Double(22,4,28,4),
			//Rim.
			new Ellipse2D.Double(25-ConversionToFeet.in(9), ConversionToFeet.in(54), ConversionToFeet.in(18), ConversionToFeet.in(18))
		};
	
	@Override
	boolean hasNoChargeArea() {
		return false;
	}
	
	private static final Shape[] noChargeAreaLines = new Shape[] {
	};
	
	//12 by 19 (left center) and a 12 diameter semicircle with its center on the free throw line.
	private static final Shape[] lanesLines = new Shape[] {
			new Rectangle2D.Double(19, 0, 12, 19),
			new Arc2D.Double(19, 13, 12, 12, 180, 180, Arc2D.OPEN),
		};
	
	/**
	 * The other half of the free-throw circle, in the same box centred at (25, 19) on the lane's
	 * top edge. Start 0 with extent 180 covers the smaller-y half, inside the lane, which is drawn
	 * dashed; lanesLines holds the solid larger-y half.
	 */
	private static final Shape[] lanesDashed = new Shape[] {
			new Arc2D.Double(19, 13, 12, 12, 0, 180, Arc2D.OPEN),
	};
	
	//Lane marks reaching 8in out from both sides of the lane.
	private static final Shape[] laneMarkingsLines = new Shape[] {
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.in(63),19,ConversionToFeet.in(63)),
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.in(75),19,ConversionToFeet.in(75)),
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.in(63),19-ConversionToFeet.in(8),ConversionToFeet.in(75)),
			
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.ftIn(3, 75),19,ConversionToFeet.ftIn(3, 75)),
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.ftIn(6, 76),19,ConversionToFeet.ftIn(6, 76)),
			new Line2D.Double(19-ConversionToFeet.in(8),ConversionToFeet.ftIn(9, 77),19,ConversionToFeet.ftIn(9, 77)),
			
			new Line2D.Double(31,ConversionToFeet.in(63),ConversionToFeet.ftIn(31, 8),ConversionToFeet.in(63)),
			new Line2D.Double(31,ConversionToFeet.in(75),ConversionToFeet.ftIn(31, 8),ConversionToFeet.in(75)),
			new Line2D.Double(ConversionToFeet.ftIn(31, 8),ConversionToFeet.in(63),ConversionToFeet.ftIn(31, 8),ConversionToFeet.in(75)),

			new Line2D.Double(31,ConversionToFeet.ftIn(3, 75),ConversionToFeet.ftIn(31, 8),ConversionToFeet.ftIn(3, 75)),
			new Line2D.Double(31,ConversionToFeet.ftIn(6, 76),ConversionToFeet.ftIn(31, 8),ConversionToFeet.ftIn(6, 76)),
			new Line2D.Double(31,ConversionToFeet.ftIn(9, 77),ConversionToFeet.ftIn(31, 8),ConversionToFeet.ftIn(9, 77)),
		};
	
	//Straight lines 63in in from each sideline, joined by an arc of 19ft 9in radius around the hoop.
	private static final Shape[] threePtLines = new Shape[] {
			new Line2D.Double(ConversionToFeet.in(63), 0, ConversionToFeet.in(63), ConversionToFeet.in(63)),
			new Line2D.Double(ConversionToFeet.in(537), 0, ConversionToFeet.in(537), ConversionToFeet.in(63)),
			new Arc2D.Double(ConversionToFeet.in(63), ConversionToFeet.in(63)-ConversionToFeet.ftIn(19,9), 2*ConversionToFeet.ftIn(19,9), 2*ConversionToFeet.ftIn(19,9), 180, 180, Arc2D.OPEN)
		};
	
	//Short marks on both sidelines, 28ft from the baseline.
	private static final Shape[] additional = new Shape[] {
			new Line2D.Double((50), 84-56, (50-3), 84-56),
			new Line2D.Double(0, 84-56, 3, 84-56),
		};
	
	/**
	 * Both circles centre on (25, 42), the middle of the field: 19 + 6 and 36 + 6 for the outer
	 * circle, 22 + 3 and 39 + 3 for the inner.
	 */
	private static final Shape[] midcourtLines = new Shape[] {
			//Center Circle, 12ft across, with a 6ft inner circle.
			new Ellipse2D.Double(19, 36, 12, 12),
			new Ellipse2D.Double(22, 36+3, 6, 6)
	};
	
	/**
	 * Returns the shared static rectangle itself, not a copy; modifying it would change every
	 * instance.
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
	 * Matches the rim, whose box top in(54) plus half of in(18) gives in(63), and the centre
	 * height of the three-point arc.
	 */
	@Override
	public double getHoopOffset() {
		return ConversionToFeet.in(63);
	}
	
	/**
	 * The backboard spans 22 to 28 at y = 4, 3 either side of x = 25; the rim box starts at 25 −
	 * in(9) with width in(18), so it too centres on 25.
	 */
	@Override
	protected void renderGoal(Graphics2D g, RenderProperties props) {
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
	 * The solid pass draws the 12-wide, 19-deep lane from x = 19 to 31 and the far free-throw half
	 * circle; the dashed pass then draws the near half.
	 */
	@Override
	protected void renderLanes(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : lanesLines) {
			g.draw(s);
		}
		g.setStroke(BasketballCourt.strokeDash14);
		for(Shape s : lanesDashed) {
			g.draw(s);
		}
	}
	
	/**
	 * On each lane side, two ticks at in(63) and in(75) joined at their outer ends form a box
	 * against the lane edge, followed by three single ticks. Left marks run from 19 − in(8) to 19,
	 * and right marks run from 31 out to ftIn(31, 8).
	 */
	@Override
	protected void renderLaneMarkings(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : laneMarkingsLines) {
			g.draw(s);
		}
	}
	
	/**
	 * Side lines at in(63) and in(537) rise from the baseline to in(63). The arc box top, in(63) −
	 * ftIn(19, 9), centres the arc at hoop height, and start 180 with extent 180 keeps the half
	 * away from the baseline.
	 */
	@Override
	protected void render3PtLine(Graphics2D g, RenderProperties props) {
		g.setStroke(BasketballCourt.strokeCourtLines);
		for(Shape s : threePtLines) {
			g.draw(s);
		}
	}
	
	/**
	 * The additional shapes are ticks 3 long at y = 84 − 56 = 28, reaching inward from x = 0 and
	 * from x = 50.
	 */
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
