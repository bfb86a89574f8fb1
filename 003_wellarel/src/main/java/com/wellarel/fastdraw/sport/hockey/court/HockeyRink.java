/*
 * Draws a hockey rink in an abstract base whose subclasses supply the dimensions through the
 * protected getters at the end, and serializes the rink's layout. Construction builds the outline,
 * strokes and goal shape once from those getters. renderBackground paints the white field, then
 * renderLines draws the black outline, clips to it, and lays down red and blue lines, face-off
 * circles and spots, creases and both goals through the private drawing helpers. write emits a
 * fixed field order that HockeyRinkFactory.read consumes in the same order, and the static factory
 * is shared by all instances.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HockeyRink extends CommonCourt {
    /**
     * Each constant is a rink size; PitchList looks constants up by ordinal and write stores that
     * ordinal, so reordering or inserting constants changes what stored rinks decode to.
     */
    public static enum Pitch implements CourtType {
        NCAANominal;
    }

    public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

    /**
     * One factory instance serves every HockeyRink; getFactory hands it out.
     */
    private static final HockeyRinkFactory factory = new HockeyRinkFactory();

    public CourtFactory getFactory() {
        return factory;
    }

    @Override
    protected void copyFields(CommonCourt court) {
        super.copyFields(court);
        // The cast throws ClassCastException when the source court is not a HockeyRink.
        HockeyRink hockeyRink = (HockeyRink) court;

    }

    public void renderBoundingBox(Graphics2D g, RenderProperties props) {
    }

    public void renderBackground(Graphics2D g, RenderProperties props) {
        g.setColor(Color.white);
        g.fill(getFullCourtRectangle());
        // The translucent yellow overlay marks the subcourt rectangle only when the render
        // properties ask for it, and is painted after the white fill so it sits on top.
        if (props.highlightVisibleRectangle) {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
    }

    /**
     * The outline starts at the outline thickness on both axes, matching getOriginX and
     * getOriginY, with width along x and length along y; arc sizes are twice the corner radius
     * because RoundRectangle2D takes arc diameters.
     */
    private RoundRectangle2D.Double rinkOutline = new RoundRectangle2D.Double(getRinkOutlineThickness(), getRinkOutlineThickness(), getRinkWidth(), getRinkLength(), getCornerRadius() * 2, getCornerRadius() * 2);
    /**
     * These fields are initialised while the object is being built, so the subclass getters they
     * call must return their values without depending on the subclass's own instance fields, which
     * are not yet set at that point.
     */
    private Stroke rinkOutlineStroke = new BasicStroke(getRinkOutlineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private Stroke majorLines = new BasicStroke(getMajorLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private Stroke minorLines = new BasicStroke(getMinorLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    /**
     * Built once through the overridable getGoalShape and reused for both goals.
     */
    private Shape goalShape = getGoalShape();

    public void renderLines(Graphics2D g, RenderProperties props) {
        g.getClip();
        g.setStroke(rinkOutlineStroke);
        g.setColor(Color.black);
        g.draw(rinkOutline);
        // The outline is stroked before clipping so its full width shows; every later line is
        // trimmed to the rounded rink, which is why the straight lines can run from x 0 to
        // rinkRight and still stop at the boards and follow the corners.
        g.clip(rinkOutline);
        g.setStroke(majorLines);
        double oppGoalLine = getRinkLength() - getGoalLine();
        double rinkRight = getRinkWidth() + getRinkOutlineThickness();
        // Half the major stroke shifts each goal line toward its end so the stroke lies wholly on
        // the end side: centred at goalLine minus half it ends at goalLine, and centred at
        // oppGoalLine plus half it starts at oppGoalLine.
        float majorLineAdj = getMajorLineThickness() / 2;
        // Red lines
        g.setColor(Color.red);
        // left goal line
        G2DUtil.drawLine(g, 0, getGoalLine() - majorLineAdj, rinkRight, getGoalLine() - majorLineAdj);
        // right goal line
        G2DUtil.drawLine(g, 0, oppGoalLine + majorLineAdj, rinkRight, oppGoalLine + majorLineAdj);
        // center red line
        double centerY = getRinkLength() / 2.0;
        // The centre red line is not shifted, so it straddles half the rink length.
        G2DUtil.drawLine(g, 0, centerY, rinkRight, centerY);

        // Blue lines
        g.setColor(Color.blue);
        // left blue  (no guards)
        G2DUtil.drawLine(g, 0, getOffensiveZoneLength(), rinkRight, getOffensiveZoneLength());
        // right blue (no guards)
        G2DUtil.drawLine(g, 0, getRinkLength() - getOffensiveZoneLength(), rinkRight, getRinkLength() - getOffensiveZoneLength());
        // center face off
        double centerX = getRinkWidth() / 2.0;
        g.setColor(Color.blue);
        G2DUtil.fillCircle(g, centerX, centerY, getCenterSpotRadius());

        // Face offs
        g.setStroke(minorLines);
        // center
        g.setColor(Color.blue);
        // The centre circle is blue while every other circle and spot is red.
        drawFaceOffCircle(g, centerX, centerY);
        g.setColor(Color.red);
        // Spots come in pairs at half the separation either side of the centre x, e.g. separation
        // 44 puts them 22 each side; the neutral zone spots sit the spot offset from each blue
        // line toward centre ice.
        double xOffsetFOS = getFaceOffSpotSeparation() / 2.0;
        // left top
        drawFaceOffPoint(g, centerX - xOffsetFOS, getOffensiveZoneLength() + getFaceOffSpotOffset());
        // right top
        drawFaceOffPoint(g, centerX + xOffsetFOS, getOffensiveZoneLength() + getFaceOffSpotOffset());
        // left bottom
        drawFaceOffPoint(g, centerX - xOffsetFOS, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset());
        // right bottom
        drawFaceOffPoint(g, centerX + xOffsetFOS, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset());
        // left left circle
        g.setColor(Color.red);
        // End zone circles share x with the neutral spots and sit the end zone spot offset in from
        // each goal line toward centre ice.
        drawEndZoneFaceOffCircle(g, centerX - xOffsetFOS, getGoalLine() + getEndZoneFOSpotOffset());
        // left right circle
        drawEndZoneFaceOffCircle(g, centerX + xOffsetFOS, getGoalLine() + getEndZoneFOSpotOffset());
        // right left circle
        drawEndZoneFaceOffCircle(g, centerX - xOffsetFOS, oppGoalLine - getEndZoneFOSpotOffset());
        // right right circle
        drawEndZoneFaceOffCircle(g, centerX + xOffsetFOS, oppGoalLine - getEndZoneFOSpotOffset());

        // Goal crease markings
        double xOffsetGC = getGoalCreaseWidth() / 2.0;
        // left left line
        G2DUtil.drawLine(g, centerX - xOffsetGC, getGoalLine(), centerX - xOffsetGC, getGoalLine() + getGoalCreaseDepth());
        // left right line
        G2DUtil.drawLine(g, centerX + xOffsetGC, getGoalLine(), centerX + xOffsetGC, getGoalLine() + getGoalCreaseDepth());
        // right left line
        G2DUtil.drawLine(g, centerX - xOffsetGC, oppGoalLine, centerX - xOffsetGC, oppGoalLine - getGoalCreaseDepth());
        // right right line
        G2DUtil.drawLine(g, centerX + xOffsetGC, oppGoalLine, centerX + xOffsetGC, oppGoalLine - getGoalCreaseDepth());
        // left crease
        G2DUtil.drawArcByCenter(g, centerX, getGoalLine(), getGoalCreaseRadius(), centerX - xOffsetGC, getGoalLine() + getGoalCreaseDepth(), centerX + xOffsetGC, getGoalLine() + getGoalCreaseDepth());
        // right crease
        G2DUtil.drawArcByCenter(g, centerX, oppGoalLine, getGoalCreaseRadius(), centerX + xOffsetGC, oppGoalLine - getGoalCreaseDepth(), centerX - xOffsetGC, oppGoalLine - getGoalCreaseDepth());
        // left crease markings
        G2DUtil.drawLine(g, centerX - xOffsetGC, getGoalLine() + getGoalCreaseMarkingPlacement(), centerX - xOffsetGC + getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
        // left crease markings
        G2DUtil.drawLine(g, centerX + xOffsetGC, getGoalLine() + getGoalCreaseMarkingPlacement(), centerX + xOffsetGC - getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
        // right crease markings
        G2DUtil.drawLine(g, centerX - xOffsetGC, oppGoalLine - getGoalCreaseMarkingPlacement(), centerX - xOffsetGC + getGoalCreaseMarkingLength(), oppGoalLine - getGoalCreaseMarkingPlacement());
        // right crease markings
        G2DUtil.drawLine(g, centerX + xOffsetGC, oppGoalLine - getGoalCreaseMarkingPlacement(), centerX + xOffsetGC - getGoalCreaseMarkingLength(), oppGoalLine - getGoalCreaseMarkingPlacement());

        // goals
        AffineTransform save = new AffineTransform(g.getTransform());
        // The goal's local origin is the centre of its mouth; translating to goalLine minus the
        // major thickness puts it on the end-side edge of the near goal line, with the net
        // extending toward the end boards.
        g.translate(centerX, getGoalLine() - getMajorLineThickness());
        g.draw(goalShape);
        // Rotating by pi about this local point, which is the rink centre in the untransformed
        // frame, mirrors the goal: its mouth lands at rinkLength minus goalLine plus thickness,
        // the end-side edge of the far goal line, and the net faces the far boards.
        g.rotate(Math.PI, 0, centerY - getGoalLine() + getMajorLineThickness());
        g.draw(goalShape);
        // Restoring the saved transform undoes both the translate and the rotate.
        g.setTransform(save);
    }

    /**
     * Besides the spot and circle, draws four L-shaped marks, one per quadrant: a vertical leg at
     * x plus or minus half the vertical separation, starting y plus or minus half the horizontal
     * separation and running away from the spot by the vertical length, then a horizontal leg
     * running outward from its base.
     */
    private void drawEndZoneFaceOffCircle(Graphics2D g, double x, double y) {
        drawFaceOffPoint(g, x, y);
        drawFaceOffCircle(g, x, y);
        double yOffset = getEZFOSHorizontalSeparation() / 2.0;
        double xOffset = getEZFOSVerticalSeparation() / 2.0;
        double vLen = getEZFOSVerticalLength();
        // left top
        G2DUtil.drawLine(g, x - xOffset, y - yOffset, x - xOffset, y - yOffset - vLen);
        // right top
        G2DUtil.drawLine(g, x + xOffset, y - yOffset, x + xOffset, y - yOffset - vLen);
        // left bottom
        G2DUtil.drawLine(g, x - xOffset, y + yOffset, x - xOffset, y + yOffset + vLen);
        // right bottom
        G2DUtil.drawLine(g, x + xOffset, y + yOffset, x + xOffset, y + yOffset + vLen);
        // Pulling xOffset in by half the minor stroke starts each horizontal leg at the inner edge
        // of its vertical leg, so the butt-capped legs meet without a notch at the corner; e.g. a
        // thickness of 0.2 pulls in by 0.1.
        xOffset -= getMinorLineThickness() / 2.0;
        double hLen = getEZFOSHorizontalLength();
        // left top
        G2DUtil.drawLine(g, x - xOffset, y - yOffset, x - xOffset - hLen, y - yOffset);
        // left bottom
        G2DUtil.drawLine(g, x - xOffset, y + yOffset, x - xOffset - hLen, y + yOffset);
        // right top
        G2DUtil.drawLine(g, x + xOffset, y - yOffset, x + xOffset + hLen, y - yOffset);
        // right bottom
        G2DUtil.drawLine(g, x + xOffset, y + yOffset, x + xOffset + hLen, y + yOffset);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void drawFaceOffPoint(Graphics2D g, double x, double y) {
        // The caller's clip is kept so it can be put back; g.clip below intersects the circle with
        // the rink clip already active.
        Shape clip = g.getClip();
        double r = getFaceOffSpotRadius();
        Ellipse2D.Double circle = new Ellipse2D.Double(x - r, y - r, r*2, r*2);
        g.draw(circle);
        g.clip(circle);
        // The filled band spans the full diameter across but stops inset short of the top and
        // bottom, e.g. r 1 and inset 0.25 fill from y-0.75 to y+0.75; the circle clip rounds the
        // band's sides.
        double h = r - getFaceOffSpotInset();
        G2DUtil.fillRect(g, x - r, y - h, r*2, h*2);
        g.setClip(clip);
    }

    private void drawFaceOffCircle(Graphics2D g, double x, double y) {
        double r = getFaceOffCircleRadius();
        G2DUtil.drawCircle(g, x, y, r);
        double yOffset = getFaceOffCircleMarkOffset();
        // xOffset is where the horizontal line at yOffset meets the circle, sqrt(r squared minus
        // yOffset squared), e.g. r 15 and offset 9 give 12, so each mark starts on the circle and
        // runs outward by l; an offset above r makes asin return NaN.
        double xOffset = r * Math.cos(Math.asin(yOffset/r));
        double l = getFaceOffCircleMarkLength();
        // left top
        G2DUtil.drawLine(g, x - xOffset, y - yOffset, x - xOffset - l, y - yOffset);
        // left bottom
        G2DUtil.drawLine(g, x - xOffset, y + yOffset, x - xOffset - l, y + yOffset);
        // right top
        G2DUtil.drawLine(g, x + xOffset, y - yOffset, x + xOffset + l, y - yOffset);
        // right bottom
        G2DUtil.drawLine(g, x + xOffset, y + yOffset, x + xOffset + l, y + yOffset);
    }

    /**
     * Builds an open outline with its origin at the centre of the mouth and depth toward negative
     * y: each side bulges ConversionToFeet.in(8) beyond half the goal width through quadratic
     * corners, reaching ft(3) deep. Since the path is never closed, the mouth between the two
     * front points at y 0 is not drawn.
     */
    protected Shape getGoalShape() {
        GeneralPath goal = new GeneralPath();
        float goalOffset = (float) (getGoalWidth() / 2);
        goal.moveTo(-goalOffset, 0);
        goal.quadTo(-goalOffset - ConversionToFeet.in(8), 0, -goalOffset - ConversionToFeet.in(8), -ConversionToFeet.ft(1));
        goal.lineTo(-goalOffset - ConversionToFeet.in(8), -ConversionToFeet.ft(2));
        goal.quadTo(-goalOffset - ConversionToFeet.in(8), -ConversionToFeet.ft(3), -goalOffset, -ConversionToFeet.ft(3));
        goal.lineTo(goalOffset, -ConversionToFeet.ft(3));
        goal.quadTo(goalOffset + ConversionToFeet.in(8), -ConversionToFeet.ft(3), goalOffset + ConversionToFeet.in(8), -ConversionToFeet.ft(2));
        goal.lineTo(goalOffset + ConversionToFeet.in(8), -ConversionToFeet.ft(1));
        goal.quadTo(goalOffset + ConversionToFeet.in(8), 0, goalOffset, 0);

        return goal;
    }

    /**
     * Both origins equal the outline thickness, the offset at which rinkOutline's bounding box
     * begins.
     */
    public double getOriginX() {
        return getRinkOutlineThickness();
    }

    public double getOriginY() {
        return getRinkOutlineThickness();
    }

    /**
     * Field order is the stored format and must stay in step with HockeyRinkFactory.read: version
     * byte 1, pitch ordinal as a short, subcourt x, y, width, height, a zero byte, orientation
     * ordinal as a byte, position scale, then the int value of a newly built BitInteger.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeByte(1);  // version
        dos.writeShort(getPitch().ordinal());
        dos.writeDouble(subcourt.x);
        dos.writeDouble(subcourt.y);
        dos.writeDouble(subcourt.width);
        dos.writeDouble(subcourt.height);
        dos.writeByte(0);
        dos.writeByte(orientation.ordinal());
        dos.writeDouble(positionScale);
        BitInteger bi = new BitInteger();
        dos.writeInt(bi.getValue());
    }

    /**
     * Outline and line thicknesses are floats because they feed BasicStroke widths; all values
     * share the coordinate space the drawing uses.
     */
    protected abstract float getRinkOutlineThickness();
    protected abstract float getMajorLineThickness();
    protected abstract float getMinorLineThickness();
    protected abstract double getRinkWidth();
    protected abstract double getRinkLength();
    protected abstract double getCornerRadius();
    /**
     * Distance of the near goal line from its end; the far goal line is derived from
     * getRinkLength.
     */
    protected abstract double getGoalLine();
    protected abstract double getGoalWidth();
    protected abstract double getGoalCreaseWidth();
    protected abstract double getGoalCreaseDepth();
    protected abstract double getGoalCreaseRadius();
    protected abstract double getGoalCreaseMarkingPlacement();
    protected abstract double getGoalCreaseMarkingLength();
    protected abstract double getOffensiveZoneLength();
    protected abstract double getCenterSpotRadius();
    protected abstract double getFaceOffCircleRadius();
    protected abstract double getFaceOffCircleMarkLength();
    protected abstract double getFaceOffCircleMarkOffset();
    protected abstract double getFaceOffSpotRadius();
    protected abstract double getFaceOffSpotInset();
    protected abstract double getFaceOffSpotOffset();
    protected abstract double getFaceOffSpotSeparation();
    protected abstract double getEndZoneFOSpotOffset();
    protected abstract double getEZFOSVerticalLength();
    protected abstract double getEZFOSVerticalSeparation();
    protected abstract double getEZFOSHorizontalLength();
    protected abstract double getEZFOSHorizontalSeparation();
}
