/*
 * Draws a lacrosse field onto a Graphics2D and serialises its settings, leaving every dimension
 * and stroke to subclasses through the abstract getters at the end. renderBackground fills the
 * areas first, then renderLines draws the lines, goals and creases, each offset by getMargin(), so
 * drawing and getOriginX/Y share one origin. Three option flags switch groups of markings on or
 * off. write stores these flags with the pitch, view rectangle, orientation and scale, and
 * copyFields carries them into copies.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class LacrosseField extends CommonCourt {
    /**
     * Only NCAA is defined. write stores a constant's ordinal and the factory looks it back up by
     * index, so reordering or inserting constants changes what saved data decodes to.
     */
    public static enum Pitch implements CourtType {
        NCAA
    }

    public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

    /**
     * The same factory instance is returned by getFactory for every field.
     */
    private static final LacrosseFieldFactory factory = new LacrosseFieldFactory();

    public static final Color GREEN = new Color(0x1a8c16);
    public static final Color BLUE = new Color(0x16288c);
    public static final Color WHITE = new Color(0xffffff);
    public static final Color YELLOW = new Color(0xf4eb00);
    public static final Color BROWN = new Color(0x573007);
    public static final Color GRAY = new Color(0x888888);
    public static final Color BLACK = new Color(0x000000);

    private boolean includeCourtLines = true;
    private boolean includeGoal = true;
    private boolean includeGoalCrease = true;

    public boolean isIncludeCourtLines() {
        return includeCourtLines;
    }

    public void setIncludeCourtLines(boolean includeCourtLines) {
        this.includeCourtLines = includeCourtLines;
    }

    public boolean isIncludeGoal() {
        return includeGoal;
    }

    public void setIncludeGoal(boolean includeGoal) {
        this.includeGoal = includeGoal;
    }

    public boolean isIncludeGoalCrease() {
        return includeGoalCrease;
    }

    public void setIncludeGoalCrease(boolean includeGoalCrease) {
        this.includeGoalCrease = includeGoalCrease;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The layout is a version byte, the pitch ordinal as a short, and the view rectangle's x,
        // y, width and height. Then come a zero byte, the orientation ordinal as a byte, the
        // position scale, and an int of flags. LacrosseFieldFactory.read consumes the same fields
        // in the same order.
        dos.writeByte(1); // version

        dos.writeShort(getPitch().ordinal());
        dos.writeDouble(subcourt.x);
        dos.writeDouble(subcourt.y);
        dos.writeDouble(subcourt.width);
        dos.writeDouble(subcourt.height);
        dos.writeByte(0); // unused
        dos.writeByte(orientation.ordinal());
        dos.writeDouble(positionScale);

        // option flags
        BitInteger bi = new BitInteger(includeCourtLines, includeGoal, includeGoalCrease);
        // The flags go in as bits 0, 1 and 2 in argument order, which is the order the factory
        // reads them back, so keep the two in step.
        dos.writeInt(bi.getValue());
    }

    @Override
    public CourtFactory getFactory() {
        return factory;
    }

    /**
     * Copies this field's options into the given court.
     * @param court Modifiable copy of the court.
     */
    @Override
    protected void copyFields(CommonCourt court) {
        // Superclass state is copied first. Any new option field added to this class needs its own
        // line here, or copies keep that field's initial value instead of this field's.
        super.copyFields(court);
        LacrosseField f = (LacrosseField) court;
        f.includeCourtLines = includeCourtLines;
        f.includeGoal = includeGoal;
        f.includeGoalCrease = includeGoalCrease;
    }

    /**
     * Draws nothing for lacrosse fields.
     */
    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props) {
    }

    @Override
    public void renderBackground(Graphics2D g, RenderProperties props) {
        // white background
        g.setColor(WHITE);
        // The whole field rectangle, margin included, is painted white first. The green field of
        // play and the optional translucent highlight of the visible subcourt are then layered
        // over it.
        g.fill(getFieldRectangle());

        // green court (if fillColorBackground)
        if (props.fillColorBackground)  {
            g.setColor(GREEN);
            g.fill(getFieldOfPlayRectangle());
        }

        if (props.highlightVisibleRectangle) {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
    }

    @Override
    public void renderLines(Graphics2D g, RenderProperties props) {
        // Lines are white on the green fill and gray on the plain white background, so they stay
        // visible either way.
        Color lineColor = props.fillColorBackground ? WHITE : GRAY;
        g.setColor(lineColor);

        // Court border, etc.
        g.setStroke(getFieldLineStroke());
        g.draw(getFieldOfPlayRectangle());
        // center is the x of the lengthwise centre line and mid is the y of the halfway line. For
        // example, margin 10, width 60 and length 110 give center 40 and mid 65.
        double center = getMargin() + getFieldWidth() / 2.0;
        double mid = getMargin() + getFieldLength() / 2.0;

        if (includeCourtLines) {
            // defense lines
            G2DUtil.drawLine(g, getMargin(), getMargin() + getDefensiveLine(),
                    getMargin() + getFieldWidth(), getMargin() + getDefensiveLine());
            // Each defense line lies getDefensiveLine() in from an end line, one measured down
            // from the top margin and one back up from the bottom end.
            G2DUtil.drawLine(g, getMargin(), getMargin() + getFieldLength() - getDefensiveLine(),
                    getMargin() + getFieldWidth(), getMargin() + getFieldLength() - getDefensiveLine());

            // attack lines
            G2DUtil.drawLine(g, center - getAttackLine(), getMargin(),
                    center - getAttackLine(), getMargin() + getDefensiveLine());
            // Attack lines are vertical segments getAttackLine() either side of center, running
            // from each end line to that end's defense line. The one above this covers the top
            // end's left side.
            G2DUtil.drawLine(g, center + getAttackLine(), getMargin(),
                    center + getAttackLine(), getMargin() + getDefensiveLine());
            G2DUtil.drawLine(g, center - getAttackLine(), getMargin() + getFieldLength(),
                    center - getAttackLine(), getMargin() + getFieldLength() - getDefensiveLine());
            G2DUtil.drawLine(g, center + getAttackLine(), getMargin() + getFieldLength(),
                    center + getAttackLine(), getMargin() + getFieldLength() - getDefensiveLine());

            // Middle line and dot
            G2DUtil.drawLine(g, getMargin(), mid, getMargin() + getFieldWidth(), mid);
            g.setColor(Color.red);
            // A zero-length line at (center, mid) marks the centre dot in red. The colour is then
            // put back so the wing lines use lineColor.
            G2DUtil.drawLine(g, center, mid, center, mid);
            g.setColor(lineColor);

            // wing lines
            G2DUtil.drawLine(g, getMargin() + getWingLine(), mid - getWingLine(),
                    getMargin() + getWingLine(), mid + getWingLine());
            // Wing lines are vertical, getWingLine() in from each sideline, and run from mid -
            // getWingLine() to mid + getWingLine(), so each is twice that value long.
            G2DUtil.drawLine(g, getMargin() + getFieldWidth() - getWingLine(), mid - getWingLine(),
                    getMargin() + getFieldWidth() - getWingLine(), mid + getWingLine());
        }

        // Goal net

        // give the net a little color
        if (includeGoal) {
            // Each goal is two lines from the ends of its goal-line segment meeting at a point
            // getGoalDepth() behind it, away from the field centre: up for the top goal, down for
            // the bottom one.
            g.setColor(props.fillColorBackground ? GRAY : BLACK);
            G2DUtil.drawLine(g, center - getGoalWidth() / 2, getMargin() + getGoalLine(),
                    center, getMargin() + getGoalLine() - getGoalDepth());
            G2DUtil.drawLine(g, center + getGoalWidth() / 2, getMargin() + getGoalLine(),
                    center, getMargin() + getGoalLine() - getGoalDepth());
            G2DUtil.drawLine(g, center - getGoalWidth() /2, getMargin() + getFieldLength() - getGoalLine(),
                    center, getMargin() + getFieldLength() - getGoalLine() + getGoalDepth());
            G2DUtil.drawLine(g, center + getGoalWidth() / 2, getMargin() + getFieldLength() - getGoalLine(),
                    center, getMargin() + getFieldLength() - getGoalLine() + getGoalDepth());
            g.setColor(lineColor);
        }

        // The goal-line segments, getGoalWidth() wide and centred, are drawn with the goal stroke
        // whatever the option flags say. The field stroke is restored afterwards for the creases.
        g.setStroke(getGoalLineStroke());
        G2DUtil.drawLine(g, center - getGoalWidth() / 2, getMargin() + getGoalLine(),
                center + getGoalWidth() / 2, getMargin() + getGoalLine());
        G2DUtil.drawLine(g, center - getGoalWidth() / 2, getMargin() + getFieldLength() - getGoalLine(),
                center + getGoalWidth() / 2, getMargin() + getFieldLength() - getGoalLine());
        g.setStroke(getFieldLineStroke());

        // goal crease
        if (includeGoalCrease) {
            G2DUtil.drawEllipse(g, center - getGoalCrease(), getMargin() + getGoalLine() - getGoalCrease(),
                    getGoalCrease() * 2, getGoalCrease() * 2);
            G2DUtil.drawEllipse(g, center - getGoalCrease(), getMargin() + getFieldLength() - getGoalLine() - getGoalCrease(),
                    getGoalCrease() * 2, getGoalCrease() * 2);
        }
    }

    @Override
    public double getOriginX() {
        // Positions are measured from the margin corner, the same offset every drawing step adds.
        return getMargin();
    }

    @Override
    public double getOriginY() {
        return getMargin();
    }

    /**
     * Subclasses supply all dimensions in one drawing unit. As used in renderLines, goal and
     * defensive lines are measured in from an end line, attack lines from the centre line and wing
     * lines from a sideline, with the margin added separately.
     */
    abstract protected Stroke getFieldLineStroke();
    abstract protected Stroke getGoalLineStroke();
    abstract protected double getMargin();
    abstract protected double getFieldWidth();
    abstract protected double getFieldLength();
    abstract protected double getGoalLine();
    abstract protected double getGoalWidth();
    abstract protected double getGoalCrease();
    abstract protected double getGoalDepth();
    abstract protected double getDefensiveLine();
    abstract protected double getWingLine();
    abstract protected double getAttackLine();
}
