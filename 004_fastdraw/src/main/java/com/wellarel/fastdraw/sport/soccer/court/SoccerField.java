/*
 * Shared model and renderer for soccer pitches: subclasses supply the measurements and rectangles,
 * and this class draws and saves them. renderBackground paints the field, the goal strips and the
 * field of play. renderLines draws the top end's markings, then rotates the graphics 180 degrees
 * about the field centre and draws them again for the bottom end. The show flags and the goals
 * setting decide what appears; copyFields carries them to another court, and write packs them into
 * a binary record that SoccerFieldFactory.read decodes in the same order.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public abstract class SoccerField extends CommonCourt {
	static private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");
	private static final SoccerFieldFactory factory = new SoccerFieldFactory();
	
	/**
	 * Pitch ordinals are stored in the binary record, so adding constants only at the end keeps
	 * saved records readable; reordering them would map saved records to other pitches.
	 */
	public enum Pitch implements CourtType {
		U7AYSO,
		U8AYSO,
		U9AYSO,
		U10AYSO,
		U11AYSO,
		U12AYSO,
		U6Youth,
		U8Youth,
		U10Youth,
		U12Youth,
		AdultMin,
		AdultMax;
	}

	public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);
	
	/**
	 * Chooses which goal-end margins get the gray goal strip in renderBackground; write also saves
	 * its ordinal.
	 */
	public static enum Goals {
		None,
		Both,
		Top(resourceBundle.getString("top"),resourceBundle.getString("left")),
		Bottom(resourceBundle.getString("bottom"),resourceBundle.getString("right"));
		String vert;
		String horiz;
		Goals() {
			vert = name();
			horiz = name();
		}
		Goals(String vert, String horiz) {
			this.vert = vert;
			this.horiz = horiz;
		}
		/**
		 * Static, so one label style is shared by every Goals value and every field; toString
		 * gives the top/bottom labels when this is true and left/right when it is false.
		 */
		private static boolean vertical= true;
		public static boolean isVertical() {
			return vertical;
		}
		public static void setVertical(boolean vertical) {
			Goals.vertical = vertical;
		}
		public String toString() {return vertical? vert: horiz;}
	}
	
	public static final PropertyList<Goals> GoalsList = new PropertyList<Goals>(Goals.class);
	
	public static final Color GREEN = new Color(0x1A8C16);
	public static final Color BLUE =	new Color(0x16288C);
	public static final Color WHITE = new Color(0xFFFFFF);
	public static final Color YELLOW = new Color(0xF4EB00);
	/**
	 * The true flag makes the top byte an alpha of 0x55 out of 0xFF, so the highlight is
	 * translucent and the field stays visible beneath it.
	 */
	public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00,true);
	public static final Color BROWN = new Color(0x573007);
	public static final Color GRAY = new Color(0x888888);
	public static final Color BLACK = new Color(0);

	private Goals goals = Goals.Both;
	private boolean showGoalArea = true;
	private boolean showPenaltyArea = true;
	private boolean showPenaltySpot = true;
	private boolean showGoalAreaBoundary = true;
	private boolean showCornerArcs = true;
	private boolean showMidfieldCircle = true;
	private boolean showMidfieldSpot = true;

	public SoccerField() {
		super();
	}
	
	/**
	 * Copies the goals choice and every show flag into court after the inherited state; court must
	 * be a SoccerField or the cast throws ClassCastException.
	 */
	@Override
	protected void copyFields(CommonCourt court) {
		super.copyFields(court);
		SoccerField ff = (SoccerField)court;
		ff.goals = goals;
		ff.showGoalArea = showGoalArea; 
		ff.showPenaltyArea = showPenaltyArea; 
		ff.showPenaltySpot = showPenaltySpot;
		ff.showGoalAreaBoundary = showGoalAreaBoundary; 
		ff.showCornerArcs = showCornerArcs; 
		ff.showMidfieldCircle = showMidfieldCircle;
		ff.showMidfieldSpot = showMidfieldSpot;
	}
	

	
	public abstract double getMargin();
	
	public abstract double getTouchLineHeight();
	public abstract double getGoalLineWidth();
	public abstract double getGoalWidth();
	public abstract double getGoalAreaBoundaryDistance();

	public abstract double getPenaltySpotDistance();
	public abstract double getPenaltySpotRadius();
	public abstract double getPenaltyArcRadius();
	public abstract double getMidfieldSpotRadius();
	public abstract double getMidfieldCircleRadius();
	public abstract double getCornerArc();
	
	public abstract Rectangle2D.Double getGoalArea();
	public abstract Rectangle2D.Double getPenaltyArea();

	
 	/**
 	 * Record layout that SoccerFieldFactory.read must mirror: version byte 2, the pitch ordinal as
 	 * a short, the subcourt as four doubles, a zero byte, the orientation and goals ordinals as
 	 * bytes, positionScale, then the seven show flags packed into one int.
 	 */
 	public void write(DataOutputStream dos) throws IOException {
 		dos.writeByte(2);
 		dos.writeShort(getPitch().ordinal());
 		dos.writeDouble(subcourt.x);
 		dos.writeDouble(subcourt.y);
 		dos.writeDouble(subcourt.width);
 		dos.writeDouble(subcourt.height);
 		dos.writeByte(0);
 		dos.writeByte(orientation.ordinal());
 		dos.writeByte(goals.ordinal());
 		dos.writeDouble(positionScale);
 		
 		// The factory reads showGoalArea from bit 0 through showMidfieldSpot at bit 6, matching
 		// this array's order, so a new flag belongs at the end on both sides.
 		BitInteger bi = new BitInteger(new boolean[] {showGoalArea,showPenaltyArea,showPenaltySpot,showGoalAreaBoundary,showCornerArcs,showMidfieldCircle,showMidfieldSpot});
 		dos.writeInt(bi.getValue());
 	}

 	public CourtFactory getFactory() {return factory;}
 	
	public void renderBoundingBox(Graphics2D g, RenderProperties props) {
	}

	/**
	 * Paint order matters: the whole field is whitened, the goal strips go over it, and the field
	 * of play is then painted on top, so a strip shows only where it falls in a margin.
	 */
	public void renderBackground(Graphics2D g, RenderProperties props) {
		g.setColor(WHITE);
		g.fill(getFieldRectangle());
		switch (goals) {
		// The strip spans the full field height at goal width; once the field of play covers its
		// middle, only the two goal-end margin pieces remain. None matches no case and draws no
		// strip.
		case Both:
			g.setColor(GRAY);
			props.util.fillRect(g, (getFieldRectangle().width-getGoalWidth())/2, 0, getGoalWidth(), getFieldRectangle().height);
			break;
		case Top:
			g.setColor(GRAY);
			props.util.fillRect(g, (getFieldRectangle().width-getGoalWidth())/2, 0, getGoalWidth(), getMargin());
			break;
		case Bottom:
			g.setColor(GRAY);
			// A y of field height minus margin places the strip in the bottom margin.
			props.util.fillRect(g, (getFieldRectangle().width-getGoalWidth())/2, getFieldRectangle().height-getMargin(), getGoalWidth(), getMargin());
			break;
		}
		if (props.fillColorBackground) {
			g.setColor(GREEN);
			g.fill(getFieldOfPlayRectangle());
		} else {
			g.setColor(WHITE);
			g.fill(getFieldOfPlayRectangle());
			g.setColor(GRAY);
			g.setStroke(strokeCourtLines);
			g.draw(getFieldOfPlayRectangle());
		}

		// Painted last so the translucent yellow lies over everything drawn before it in the
		// visible subcourt.
		if (props.highlightVisibleRectangle) {
			g.setColor(TRANSPARENT_YELLOW);
			g.fill(subcourt);
		}
	}

	public void renderLines(Graphics2D g, RenderProperties props) {
		g.setStroke(strokeCourtLines);
		// White lines on the green fill, gray lines when the background is left white.
		g.setColor((props.fillColorBackground?WHITE:GRAY));
		// Saving the transform and clip lets the rotation below be undone, so later drawing uses
		// the caller's coordinates.
		AffineTransform oldTransform = g.getTransform();
		Shape oldClip = g.getClip();

		renderHalfLines(g,props);
		// The halfway line, across the field of play at half the field height, is drawn only when
		// showMidfieldCircle is set.
		if (showMidfieldCircle)
			props.util.drawLine(g, getFieldOfPlayRectangle().getMinX(), getFieldRectangle().height/2, getFieldOfPlayRectangle().getMaxX(), getFieldRectangle().height/2);
		// the other half is the same markings turned by 180 degrees
		g.rotate(Math.PI);
		// Together with the rotation this maps (x, y) to (width - x, height - y); for example, the
		// top goal line at y = margin lands at height - margin. Marks at the centre map onto
		// themselves, so the midfield circle is drawn twice in the same place.
		g.translate(-getFieldRectangle().width,-getFieldRectangle().height);
		renderHalfLines(g,props);

		g.setTransform(oldTransform);
		g.setClip(oldClip);
	}

	/**
	 * Draws one end's markings in top-end coordinates; the nesting means the penalty area needs
	 * the goal area shown, and the penalty spot and arc need both areas shown.
	 */
	private void renderHalfLines(Graphics2D g, RenderProperties props) {
		if (showGoalArea && getGoalArea()!=null) {
			g.draw(getGoalArea());
			if (showPenaltyArea && getPenaltyArea()!=null) {
				g.draw(getPenaltyArea());
				if (showPenaltySpot && getPenaltySpotDistance() > 0 && getPenaltySpotRadius() > 0) {
					props.util.drawEllipse(g, getFieldRectangle().width/2-getPenaltySpotRadius(), getMargin()+getPenaltySpotDistance()-getPenaltySpotRadius(), 2*getPenaltySpotRadius(), 2*getPenaltySpotRadius());
					// theta is the angle above the horizontal through the spot at which a circle
					// of the arc radius crosses the penalty-area edge: the asin of the
					// spot-to-edge distance over the radius. On both adult pitches that ratio is
					// (yds(18) - yds(12)) / yds(10).
					double theta = Math.toDegrees(
							Math.asin((getPenaltyArea().getMaxY()-getMargin()-getPenaltySpotDistance())
									/getPenaltyArcRadius()));
					// The arc starts at -theta and ends at -theta + (-180 + 2*theta) = -180 +
					// theta, so it is symmetric about -90 degrees, the vertical through the spot.
					props.util.drawArcByCenter(g, getFieldRectangle().width/2, getMargin()+getPenaltySpotDistance(), getPenaltyArcRadius(), -theta, -180+2*theta);
				}
			}
		}
		// A distance of zero or less, as both adult pitches return, turns this line off whatever
		// the flag says.
		if (showGoalAreaBoundary && getGoalAreaBoundaryDistance() > 0)
			props.util.drawLine(g, getFieldOfPlayRectangle().getMinX(), getGoalAreaBoundaryDistance(), getFieldOfPlayRectangle().getMaxX(), getGoalAreaBoundaryDistance());

		if (showCornerArcs && getCornerArc() > 0) {
			// Quarter arcs around the two top corners of the field of play; the mirrored pass
			// draws the bottom two.
			props.util.drawArc(g, getMargin()-getCornerArc(), getMargin()-getCornerArc(), 2*getCornerArc(), 2*getCornerArc(), 0, -90);
			props.util.drawArc(g, getFieldOfPlayRectangle().getMaxX()-getCornerArc(), getMargin()-getCornerArc(), 2*getCornerArc(), 2*getCornerArc(), 180,  90);
		}

		if (showMidfieldCircle && getMidfieldCircleRadius() >0) {
			props.util.drawEllipse(g, getFieldRectangle().width/2-getMidfieldCircleRadius(), getFieldRectangle().height/2-getMidfieldCircleRadius(), 2*getMidfieldCircleRadius(), 2*getMidfieldCircleRadius());
			if (showMidfieldSpot && getMidfieldSpotRadius() > 0) {
				props.util.fillEllipse(g, getFieldRectangle().width/2-getMidfieldSpotRadius(), getFieldRectangle().height/2-getMidfieldSpotRadius(), 2*getMidfieldSpotRadius(), 2*getMidfieldSpotRadius());
			}
		}
	}

	
	/**
	 * The origin is the field of play's top-left corner, inset by the margin from the field
	 * rectangle.
	 */
	public double getOriginX() {
		return getMargin();
	}

	
	public double getOriginY() {
		return getMargin();
	}

	
	public Goals getGoals() {
		return goals;
	}

	
	public void setGoals(Goals goals) {
		this.goals = goals;
	}

	
	public boolean isShowGoalArea() {
		return showGoalArea;
	}

	
	public void setShowGoalArea(boolean showGoalArea) {
		this.showGoalArea = showGoalArea;
	}

	
	public boolean isShowPenaltyArea() {
		return showPenaltyArea;
	}

	
	public void setShowPenaltyArea(boolean showPenaltyArea) {
		this.showPenaltyArea = showPenaltyArea;
	}

	
	public boolean isShowPenaltySpot() {
		return showPenaltySpot;
	}

	
	public void setShowPenaltySpot(boolean showPenaltySpot) {
		this.showPenaltySpot = showPenaltySpot;
	}

	
	public boolean isShowGoalAreaBoundary() {
		return showGoalAreaBoundary;
	}

	
	public void setShowGoalAreaBoundary(boolean showGoalAreaBoundary) {
		this.showGoalAreaBoundary = showGoalAreaBoundary;
	}

	
	public boolean isShowCornerArcs() {
		return showCornerArcs;
	}

	
	public void setShowCornerArcs(boolean showCornerArcs) {
		this.showCornerArcs = showCornerArcs;
	}

	
	public boolean isShowMidfieldCircle() {
		return showMidfieldCircle;
	}

	
	public void setShowMidfieldCircle(boolean showMidfieldCircle) {
		this.showMidfieldCircle = showMidfieldCircle;
	}

	
	public boolean isShowMidfieldSpot() {
		return showMidfieldSpot;
	}

	
	public void setShowMidfieldSpot(boolean showMidfieldSpot) {
		this.showMidfieldSpot = showMidfieldSpot;
	}
	
}
