/*
 * Base for soccer fields whose dimensions come from subclasses through the abstract getters. The
 * class paints the field background and goal strips, draws the markings and writes the settings in
 * a fixed binary order. copyFields transfers the settings to another instance. renderLines draws
 * one half of the markings, then rotates the graphics 180 degrees about the field centre and draws
 * the same half again for the opposite end. The Goals labels depend on one static flag shared by
 * all fields.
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
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * <b> Soccer Field</b>
 * <p>
 * Abstract base class for soccer fields.
 */
public abstract class SoccerField extends CommonCourt {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    /**
     * One factory shared by every soccer field and returned by getFactory.
     */
    private static final SoccerFieldFactory factory = new SoccerFieldFactory();

    /**
     * write stores the pitch's ordinal as a short, so reordering or inserting constants changes
     * how stored values are read.
     */
    public enum Pitch implements CourtType {U7AYSO, U8AYSO, U9AYSO, U10AYSO, U11AYSO, U12AYSO, U6Youth, U8Youth, U10Youth, U12Youth, AdultMin, AdultMax}

    public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

    /**
     * The None and Both constants use their own name as both labels. Top and Bottom take localized
     * labels: Top is labelled "top" when vertical and "left" otherwise, and Bottom is labelled
     * "bottom" or "right".
     */
    public enum Goals {
        None, Both, Top(resourceBundle.getString("top"), resourceBundle.getString("left")), Bottom(resourceBundle.getString("bottom"), resourceBundle.getString("right"));

        String vert, horiz;

        /**
         * Static, so one setting governs the labels of every Goals constant for every field.
         */
        private static boolean vertical = true;

        Goals() {
            vert = name();
            horiz = name();
        }

        Goals(String vert, String horiz) {
            this.vert = vert;
            this.horiz = horiz;
        }

        public static boolean isVertical() {
            return vertical;
        }

        public static void setVertical(boolean vertical) {
            Goals.vertical = vertical;
        }

        /**
         * Returns the vertical label while the shared flag is true (the default), and the
         * horizontal label otherwise.
         */
        public String toString() {
            return vertical ? vert : horiz;
        }
    }

    public static final PropertyList<Goals> GoalsList = new PropertyList<Goals>(Goals.class);


    public static final Color GREEN = new Color(0x1A8C16);
    public static final Color BLUE = new Color(0x16288C);
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color YELLOW = new Color(0xF4EB00);
    /**
     * The alpha byte is 0x55 (85 of 255), roughly one third opaque, so the highlight tints the
     * field without hiding it.
     */
    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);
    public static final Color BROWN = new Color(0x573007);
    public static final Color GRAY = new Color(0x888888);
    public static final Color BLACK = new Color(0x000000);


    /**
     * All features start visible, with goals at both ends. write calls goals.ordinal() and
     * renderBackground switches on goals, so goals must not be null.
     */
    private Goals goals = Goals.Both;
    private boolean showGoalArea = true;
    private boolean showPenaltyArea = true;
    private boolean showPenaltySpot = true;
    private boolean showGoalAreaBoundary = true;
    private boolean showCornerArcs = true;
    private boolean showMidfieldCircle = true;
    private boolean showMidfieldSpot = true;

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
     * Writes 50 bytes in a fixed order: a byte 2, the pitch ordinal as a short, the subcourt as
     * four doubles, a byte 0, the orientation and goals ordinals as bytes, positionScale as a
     * double, and the packed flags as an int (1+2+32+1+1+1+8+4). Anything that reads these bytes
     * must follow the same order.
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

        // The seven flags are passed in a fixed order and stored as one int, so changing the
        // argument order changes the meaning of values already stored.
        final BitInteger bi = new BitInteger(this.showGoalArea, this.showPenaltyArea, this.showPenaltySpot, this.showGoalAreaBoundary, this.showCornerArcs, this.showMidfieldCircle, this.showMidfieldSpot);
        dos.writeInt(bi.getValue());
    }

    @Override
    public CourtFactory getFactory() {
        return factory;
    }

    /**
     * Lets the base class copy its part first, then copies goals and the seven flags. Passing a
     * court that is not a SoccerField throws ClassCastException.
     */
    protected void copyFields(CommonCourt court) {
        super.copyFields(court);
        SoccerField ff = (SoccerField) court;
        ff.goals = goals;
        ff.showGoalArea = showGoalArea;
        ff.showPenaltyArea = showPenaltyArea;
        ff.showPenaltySpot = showPenaltySpot;
        ff.showGoalAreaBoundary = showGoalAreaBoundary;
        ff.showCornerArcs = showCornerArcs;
        ff.showMidfieldCircle = showMidfieldCircle;
        ff.showMidfieldSpot = showMidfieldSpot;
    }

    /**
     * Draws nothing, so soccer fields show no bounding box.
     */
    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props) {
    }

    /**
     * Fills the whole field white, then draws goal strips, then paints the field of play over
     * them. This order leaves the grey strip visible only in the margin outside the field of play.
     */
    public void renderBackground(Graphics2D g, RenderProperties props) {
        g.setColor(WHITE);
        g.fill(getFieldRectangle());
        // None matches no case and draws no strip.
        switch (goals) {
            case Both:
                // Centred horizontally: a field 100 wide with goals 8 wide gives x = 46. The strip
                // covers the full height, so after the field of play is painted over it, grey
                // remains in both the top and bottom margins.
                rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2.0, 0, getGoalWidth(), getFieldRectangle().height);
                g.setColor(GRAY);
                g.fill(rect);
                break;
            case Top:
                rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2.0, 0, getGoalWidth(), getMargin());
                g.setColor(GRAY);
                g.fill(rect);
                break;
            case Bottom:
                rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2.0, getFieldRectangle().height - getMargin(), getGoalWidth(), getMargin());
                g.setColor(GRAY);
                g.fill(rect);
                break;
        }
        // A green fill has no outline; a white fill gets a grey border so the field of play stays
        // distinct from the white surround.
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
        // Painted last so the translucent tint lies over everything else.
        if (props.highlightVisibleRectangle) {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
    }

    /**
     * Lines are white on the green fill and grey on the white one.
     */
    @Override
    public void renderLines(Graphics2D g, RenderProperties props) {
        g.setStroke(strokeCourtLines);
        g.setColor(props.fillColorBackground ? WHITE : GRAY);

        // Saved because the rotation below changes the transform; both are restored at the end so
        // later drawing is not affected.
        AffineTransform oldTransform = g.getTransform();
        Shape oldClip = g.getClip();
        renderHalfLines(g, props);
        // The halfway line is drawn only when the midfield circle is shown; no flag of its own
        // controls it.
        if (showMidfieldCircle) {
            line.setLine(getFieldOfPlayRectangle().getMinX(), getFieldRectangle().height / 2.0, getFieldOfPlayRectangle().getMaxX(), getFieldRectangle().height / 2.0);
            g.draw(line);
        }
        // Rotating by pi and then translating by (-width, -height) maps (x, y) to (width - x,
        // height - y). The second call therefore draws the same markings at the opposite end. For
        // example, a goal area near y = 0 lands near y = height.
        g.rotate(Math.PI);
        g.translate(-getFieldRectangle().width, -getFieldRectangle().height);
        renderHalfLines(g, props);
        g.setTransform(oldTransform);
        g.setClip(oldClip);
    }

    /**
     * The checks are nested: the penalty area needs the goal area to be shown, and the penalty
     * spot and arc need the penalty area too.
     */
    private void renderHalfLines(Graphics2D g, RenderProperties props) {
        if (showGoalArea && getGoalArea() != null) {
            g.draw(getGoalArea());
            if (showPenaltyArea && getPenaltyArea() != null) {
                g.draw(getPenaltyArea());
                if (showPenaltySpot && getPenaltySpotDistance() > 0 && getPenaltySpotRadius() > 0) {
                    // The spot is centred across the field, penaltySpotDistance below the margin.
                    ellipse.setFrame(getFieldRectangle().width / 2.0 - getPenaltySpotRadius(), getMargin() + getPenaltySpotDistance() - getPenaltySpotRadius(), 2 * getPenaltySpotRadius(), 2 * getPenaltySpotRadius());
                    g.fill(ellipse);
                    // theta is the angle at which the arc meets the penalty area's far edge. For
                    // asin to return a number, the distance from the spot to that edge, divided by
                    // the arc radius, must lie in [-1, 1]. If the distance is half the radius,
                    // theta is 30 degrees.
                    double theta = Math.toDegrees(Math.asin((getPenaltyArea().getMaxY() - getMargin() - getPenaltySpotDistance()) / getPenaltyArcRadius()));
                    // The arc starts theta degrees below horizontal and sweeps -180 + 2*theta
                    // degrees, which is -120 for theta = 30. Its ends lie exactly on the penalty
                    // area edge, so only the part outside the area is drawn.
                    arc.setArcByCenter(getFieldRectangle().width / 2.0, getMargin() + getPenaltySpotDistance(), getPenaltyArcRadius(), -theta, -180 + 2 * theta, Arc2D.OPEN);
                    g.draw(arc);
                }
            }
        }

        // The line is drawn across the field of play at the given y.
        if (showGoalAreaBoundary && getGoalAreaBoundaryDistance() > 0) {
            line.setLine(getFieldOfPlayRectangle().getMinX(), getGoalAreaBoundaryDistance(), getFieldOfPlayRectangle().getMaxX(), getGoalAreaBoundaryDistance());
            g.draw(line);
        }

        // Quarter arcs centred on the two near corners of the field of play, each curving into the
        // field. The rotated second pass draws the far corners.
        if (showCornerArcs && getCornerArc() > 0) {
            // Centred at (margin, margin), the top-left corner; the arc sweeps clockwise from 0 to
            // -90 degrees, through the inside of the field.
            arc.setArc(getMargin() - getCornerArc(), getMargin() - getCornerArc(), 2 * getCornerArc(), 2 * getCornerArc(), 0, -90, Arc2D.OPEN);
            g.draw(arc);
            // Centred at the top-right corner; the arc sweeps from 180 to 270 degrees.
            arc.setArc(getFieldOfPlayRectangle().getMaxX() - getCornerArc(), getMargin() - getCornerArc(), 2 * getCornerArc(), 2 * getCornerArc(), 180, 90, Arc2D.OPEN);
            g.draw(arc);
        }
        // Drawn in both passes at the same centre, because the rotation maps the centre onto
        // itself.
        if (showMidfieldCircle && getMidfieldCircleRadius() > 0) {
            ellipse.setFrame(getFieldRectangle().width / 2.0 - getMidfieldCircleRadius(), getFieldRectangle().height / 2.0 - getMidfieldCircleRadius(), 2 * getMidfieldCircleRadius(), 2 * getMidfieldCircleRadius());
            g.draw(ellipse);
            // The spot is drawn only when the circle is drawn.
            if (showMidfieldSpot && getMidfieldSpotRadius() > 0) {
                ellipse.setFrame(getFieldRectangle().width / 2.0 - getMidfieldSpotRadius(), getFieldRectangle().height / 2.0 - getMidfieldSpotRadius(), 2 * getMidfieldSpotRadius(), 2 * getMidfieldSpotRadius());
                g.fill(ellipse);
            }
        }
    }

    /**
     * The field of play starts one margin in from the field's top-left corner on each axis.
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

    public void setGoals(SoccerField.Goals goals) {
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
