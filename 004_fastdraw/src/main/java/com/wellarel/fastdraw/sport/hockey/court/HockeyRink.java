/*
 * Base for hockey rinks drawn with Java 2D, where subclasses supply every dimension through the
 * abstract getters. The field initializers turn those dimensions into the outline shape, three
 * strokes and the goal path once per instance. renderBackground paints the white surface and an
 * optional yellow sub-court highlight; renderLines then draws the outline, the red and blue lines,
 * face-off circles and spots, the creases and both goals, with helper methods that repeat each
 * marking at mirrored positions. write stores the pitch, sub-court, orientation and position scale
 * in the byte layout that HockeyRinkFactory.read expects.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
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
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HockeyRink extends CommonCourt {

  /**
   * Static, so every rink instance returns this same factory from getFactory.
   */
  private static final HockeyRinkFactory factory = new HockeyRinkFactory();

  /**
   * write stores the ordinal of this constant, so reordering or inserting constants changes which
   * pitch saved rinks read back as.
   */
  public enum Pitch implements CourtType { NCAANominal}

  /**
   * HockeyRinkFactory.read looks pitches up in this list by the stored ordinal, and the editor
   * lists its contents in the pitch combo box.
   */
  public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

  @Override
  public CourtFactory getFactory() {
    return factory;
  }

  @Override
  protected void copyFields(CommonCourt court) {
    super.copyFields(court);
    HockeyRink f = (HockeyRink)court;
    // NOP
  }

  @Override
  public void renderBoundingBox(Graphics2D g, RenderProperties props) {
    // NOP
  }

  @Override
  public void renderBackground(Graphics2D g, RenderProperties props) {

		/* The whole court in white. */
    g.setColor(Color.white);
    g.fill(getFullCourtRectangle());
    // The sub-court is filled after the surface so that the translucent yellow shows over the
    // white.
    if (props.highlightVisibleRectangle) {
      g.setColor(TRANSPARENT_YELLOW);
      g.fill(subcourt);
    }
  }

  @Override
  public void renderLines(Graphics2D g, RenderProperties props) {
    Shape clip = g.getClip();

    g.setStroke(rinkOutlineStroke);
    g.setColor(Color.black);
    g.draw(rinkOutline);
    // Clipping to the outline lets the straight lines below run from x = 0 to rinkRight and still
    // end at the rounded corners; the clip stays in force for every later marking in this method.
    g.clip(rinkOutline);
    g.setStroke(majorLines);
    double oppGoalLine = getRinkLength() - getGoalLine(); // position of goal line at other end of the rink
    double rinkRight = getRinkWidth() + getRinkOutlineThickness(); // most easterly point of the rink.

    // Goal lines and center line
    float majorLineAdj = getMajorLineThickness() / 2;
    g.setColor(Color.red);
    props.util.drawLine(g, 0, getGoalLine()-majorLineAdj, rinkRight, getGoalLine()-majorLineAdj);
    props.util.drawLine(g, 0, oppGoalLine + majorLineAdj, rinkRight, oppGoalLine + majorLineAdj);
    double centerY = getRinkLength() / 2;
    props.util.drawLine(g, 0, centerY, rinkRight, centerY);

    // Offensive Zone lines
    g.setColor(Color.blue);
    // Blue lines sit getOffensiveZoneLength() from each end and, unlike the goal lines, are
    // centred on that distance.
    props.util.drawLine(g, 0, getOffensiveZoneLength(), rinkRight, getOffensiveZoneLength());
    props.util.drawLine(g, 0, getRinkLength() - getOffensiveZoneLength(), rinkRight, getRinkLength() - getOffensiveZoneLength());

    // Center marker
    double centerX = getRinkWidth() /2; // Right in the middle east-west
    g.setColor(Color.blue);
    props.util.fillCircle(g, centerX, centerY, getCenterSpotRadius());

    // Face off circle and face off points (4)
    g.setStroke(minorLines);
    g.setColor(Color.blue);
    drawFaceOffCircle(g, centerX, centerY, props);

    g.setColor(Color.red);
    // North / South - Left / Right
    double xOffsetFOS = getFaceOffSpotSeparation() / 2;
    // Neutral-zone spots sit getFaceOffSpotOffset() past each blue line toward centre ice, half
    // the spot separation either side of the centre line.
    drawFaceOffPoint(g, centerX-xOffsetFOS, getOffensiveZoneLength() + getFaceOffSpotOffset(), props);
    drawFaceOffPoint(g, centerX+xOffsetFOS, getOffensiveZoneLength() + getFaceOffSpotOffset(), props);
    drawFaceOffPoint(g, centerX-xOffsetFOS, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset(), props);
    drawFaceOffPoint(g, centerX+xOffsetFOS, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset(), props);

    // Four end zone face off circles markings
    g.setColor(Color.red);
    // End-zone circles are placed from the goal lines rather than the blue lines, and use the same
    // east-west separation as the neutral spots.
    drawEndZoneFaceOffCircle(g, centerX - xOffsetFOS, getGoalLine() + getEndZoneFOSpotOffset(), props);
    drawEndZoneFaceOffCircle(g, centerX + xOffsetFOS, getGoalLine() + getEndZoneFOSpotOffset(), props);
    drawEndZoneFaceOffCircle(g, centerX - xOffsetFOS, oppGoalLine - getEndZoneFOSpotOffset(), props);
    drawEndZoneFaceOffCircle(g, centerX + xOffsetFOS, oppGoalLine - getEndZoneFOSpotOffset(), props);

    // Goal crease
    double xOffsetGC = getGoalCreaseWidth() / 2;
    // Each crease side runs getGoalCreaseDepth() out from its goal line, half the crease width
    // from the centre line; the arcs below join the ends of each pair.
    props.util.drawLine(g, centerX - xOffsetGC, getGoalLine(), centerX - xOffsetGC, getGoalLine() + getGoalCreaseDepth());
    props.util.drawLine(g, centerX + xOffsetGC, getGoalLine(), centerX + xOffsetGC, getGoalLine() + getGoalCreaseDepth());
    props.util.drawLine(g, centerX - xOffsetGC, oppGoalLine, centerX - xOffsetGC, oppGoalLine - getGoalCreaseDepth());
    props.util.drawLine(g, centerX + xOffsetGC, oppGoalLine, centerX + xOffsetGC, oppGoalLine - getGoalCreaseDepth());
    props.util.drawArcByCenter(g, centerX, getGoalLine(), getGoalCreaseRadius(), centerX - xOffsetGC, getGoalLine() + getGoalCreaseDepth(), centerX + xOffsetGC, getGoalLine() + getGoalCreaseDepth());
    // The far-end arc lists the east end point first, mirroring the near-end call.
    props.util.drawArcByCenter(g, centerX, oppGoalLine, getGoalCreaseRadius(), centerX + xOffsetGC, oppGoalLine - getGoalCreaseDepth(), centerX - xOffsetGC, oppGoalLine - getGoalCreaseDepth());

    // Goal crease markings (4)
    props.util.drawLine(g, centerX - xOffsetGC, getGoalLine() + getGoalCreaseMarkingPlacement(), centerX - xOffsetGC + getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
    // Each of the four crease markings starts on a crease side, getGoalCreaseMarkingPlacement()
    // from the goal line, and runs getGoalCreaseMarkingLength() inward toward the centre line.
    props.util.drawLine(g, centerX + xOffsetGC, getGoalLine() + getGoalCreaseMarkingPlacement(), centerX + xOffsetGC - getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
    props.util.drawLine(g, centerX - xOffsetGC, oppGoalLine - getGoalCreaseMarkingPlacement(), centerX - xOffsetGC + getGoalCreaseMarkingLength(), oppGoalLine - getGoalCreaseMarkingPlacement());
    props.util.drawLine(g, centerX + xOffsetGC, oppGoalLine - getGoalCreaseMarkingPlacement(), centerX + xOffsetGC - getGoalCreaseMarkingLength(), oppGoalLine - getGoalCreaseMarkingPlacement());

    // Draw goals
    AffineTransform save = new AffineTransform(g.getTransform());
    // The goal path has its mouth on y = 0 and its back in negative y, so this translation puts
    // the posts one major-line thickness short of the goal line, with the net toward the near end.
    g.translate(centerX, getGoalLine() - getMajorLineThickness());
    g.draw(goalShape);
    // In absolute terms the pivot is (centerX, centerY), the rink centre, so a half turn mirrors
    // the goal to the far end: its mouth lands at rinkLength - goalLine + thickness, which is
    // oppGoalLine plus one thickness.
    g.rotate(Math.PI, 0, centerY - getGoalLine() + getMajorLineThickness());
    g.draw(goalShape);
    // Restoring the saved transform keeps the translation and rotation from affecting later
    // drawing on the same Graphics2D.
    g.setTransform(save);
  }

  /**
   * Draws a spot, its circle and four L-shaped hash marks. Vertical segments at x ± half the
   * vertical separation leave y ± half the horizontal separation and extend outward by the
   * vertical length. Horizontal segments start at the same corners and extend sideways by the
   * horizontal length.
   */
  private void drawEndZoneFaceOffCircle(Graphics2D g, double x, double y, RenderProperties props) {
    drawFaceOffPoint(g, x, y, props);
    drawFaceOffCircle(g, x, y, props);
    double yOffset = getEZFOSHorizontalSeparation() / 2;
    double xOffset = getEZFOSVerticalSeparation() / 2, vLen = getEZFOSVerticalLength();
    // Vertical line segments, N/S x East/West
    props.util.drawLine(g, x - xOffset, y - yOffset, x - xOffset, y - yOffset - vLen);
    props.util.drawLine(g, x + xOffset, y - yOffset, x + xOffset, y - yOffset - vLen);
    props.util.drawLine(g, x - xOffset, y + yOffset, x - xOffset, y + yOffset + vLen);
    props.util.drawLine(g, x + xOffset, y + yOffset, x + xOffset, y + yOffset + vLen);

    // Half-width adjustment here to make a cleaner look at the intersection of the horizontal
    // and vertical lines.
    xOffset -= getMinorLineThickness() / 2;
    // Horizontal line segments, N/S x East/West
    double hLen = getEZFOSHorizontalLength();
    // Strokes have butt caps, so starting half a minor-line width inward makes each horizontal
    // segment overlap its vertical one. For example, a separation of 6 and a thickness of 0.2 give
    // starts at x ± 2.9 instead of x ± 3.
    props.util.drawLine(g, x - xOffset, y - yOffset, x - xOffset - hLen, y - yOffset);
    props.util.drawLine(g, x - xOffset, y + yOffset, x - xOffset - hLen, y + yOffset);
    props.util.drawLine(g, x + xOffset, y - yOffset, x + xOffset + hLen, y - yOffset);
    props.util.drawLine(g, x + xOffset, y + yOffset, x + xOffset + hLen, y + yOffset);
  }

  /**
   * Outlines the spot, clips to the same circle, then fills a rectangle 2·(r − inset) tall across
   * the full width, leaving an unfilled cap above and below the filled band. For example, r = 1
   * and inset 0.25 give a band 1.5 tall.
   */
  private void drawFaceOffPoint(Graphics2D g, double x, double y, RenderProperties props) {
    Shape clip = g.getClip();
    double r = getFaceOffSpotRadius();
    // Outer circle
    props.util.drawCircle(g, x, y, r);
    // The ellipse held by props.util is reset to this spot's bounds before it serves as the clip
    // shape.
    props.util.getEllipse().setFrame(x - r, y - r, r * 2, r * 2);
    g.clip(props.util.getEllipse());
    // Fill point
    double h = r - getFaceOffSpotInset();
    props.util.fillRect(g, x - r, y - h, r * 2, h * 2);
    // g.clip intersects with the current clip, so the saved clip is restored to stop the spot
    // circle limiting later drawing.
    g.setClip(clip);
  }

  private void drawFaceOffCircle(Graphics2D g, double x, double y, RenderProperties props) {
    double r = getFaceOffCircleRadius();
    // The x, y here are passed as the centre, as drawFaceOffPoint also does, with the radius.
    props.util.drawCircle(g, x, y, r);
    double yOffset = getFaceOffCircleMarkOffset();
    // r·cos(asin(d/r)) equals sqrt(r² − d²), the x distance at which a horizontal line d from the
    // centre meets the circle, so each hash mark starts on the circle. For example, r = 15 and d =
    // 3 give about 14.70. A d greater than r makes asin return NaN.
    double xOffset = r * Math.cos(Math.asin(yOffset/r)), l = getFaceOffCircleMarkLength();
    props.util.drawLine(g, x - xOffset, y - yOffset, x - xOffset - l, y - yOffset);
    props.util.drawLine(g, x - xOffset, y + yOffset, x - xOffset - l, y + yOffset);
    props.util.drawLine(g, x + xOffset, y - yOffset, x + xOffset + l, y - yOffset);
    props.util.drawLine(g, x + xOffset, y + yOffset, x + xOffset + l, y + yOffset);
  }
 
  /**
   * Builds an open path for a goal whose mouth spans getGoalWidth() on y = 0, with the back at
   * -ConversionToFeet.ft(3). Quadratic curves round the back corners, and each side stands
   * ConversionToFeet.in(8) outside its post. A new path is built on every call, and the goalShape
   * field keeps the one made at construction.
   */
  protected Shape getGoalShape() {
    GeneralPath goal = new GeneralPath();
    float goalOffset = (float)(getGoalWidth() / 2);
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
   * These initializers run during HockeyRink's construction, before any subclass constructor body,
   * so the abstract getters must not depend on a subclass's own instance fields. The outline
   * starts at (thickness, thickness), matching getOriginX and getOriginY, and RoundRectangle2D
   * takes arc diameters, hence the radius times two.
   */
  private RoundRectangle2D.Double rinkOutline = new RoundRectangle2D.Double(
    getRinkOutlineThickness(), getRinkOutlineThickness(), getRinkWidth(), getRinkLength(), getCornerRadius() * 2, getCornerRadius() * 2);

  /**
   * Butt caps end each line exactly at its coordinates, which the half-width adjustments in
   * renderLines rely on.
   */
  private Stroke rinkOutlineStroke = new BasicStroke(getRinkOutlineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  private Stroke majorLines = new BasicStroke(getMajorLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  private Stroke minorLines = new BasicStroke(getMinorLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  private Shape goalShape = getGoalShape();

	/* 
    Implementation of abstract methods below.
  */

  @Override
  public double getOriginX() {
    // The same offset as the outline's top-left corner, leaving room for the outline stroke.
    return getRinkOutlineThickness();
  }

  @Override
  public double getOriginY() {
    return getRinkOutlineThickness();
  }

  @Override
  public void write(DataOutputStream dos) throws IOException {
    // Layout version 1, which HockeyRinkFactory.read accepts. The field order must match read
    // exactly, 49 bytes in all: version byte, pitch short, four sub-court doubles, spare byte,
    // orientation byte, position-scale double and a flags int.
    dos.writeByte(1);
    dos.writeShort(getPitch().ordinal());
    dos.writeDouble(subcourt.x);
    dos.writeDouble(subcourt.y);

    dos.writeDouble(subcourt.width);
    dos.writeDouble(subcourt.height);

    dos.writeByte(0); // unused
    dos.writeByte(orientation.ordinal());
    dos.writeDouble(positionScale);

    // A freshly constructed BitInteger supplies the flags int, so no option bits are set here.
    BitInteger bi = new BitInteger();
    dos.writeInt(bi.getValue());
  }

  // These values are used to set rinkOutline and rinkOutlineStroke.
  protected abstract float getRinkOutlineThickness();

  // This value is used to set the value of majorLines
  protected abstract float getMajorLineThickness();

  // This value is used to set the value of minorLines
  protected abstract float getMinorLineThickness();

  // These values are used to set rinkOutline.
  protected abstract double getRinkWidth();
  protected abstract double getRinkLength();

  protected abstract double getCornerRadius();

  // Distance of the goal line from the end of the rink, used for both ends
  protected abstract double getGoalLine();
  protected abstract double getGoalWidth();

  // Dimensions of goal crease
  protected abstract double getGoalCreaseWidth();
  protected abstract double getGoalCreaseDepth();
  protected abstract double getGoalCreaseRadius();
  protected abstract double getGoalCreaseMarkingPlacement();
  protected abstract double getGoalCreaseMarkingLength();

  /**
   * Distance of each blue line from its own end of the rink.
   */
  protected abstract double getOffensiveZoneLength();

  // radius of the dot in the middle in the center
  protected abstract double getCenterSpotRadius();

  // Dimensions of major face off circle
  protected abstract double getFaceOffCircleRadius();
  protected abstract double getFaceOffCircleMarkLength();
  /**
   * Vertical distance from the circle centre to each hash mark; it must not exceed
   * getFaceOffCircleRadius().
   */
  protected abstract double getFaceOffCircleMarkOffset();

  // Description for the face off spot around the major circle in the center and in the four end zone circles
  protected abstract double getFaceOffSpotRadius();
  /**
   * Subtracted from the spot radius to give the half-height of the filled band.
   */
  protected abstract double getFaceOffSpotInset();
  /**
   * How far past each blue line, toward centre ice, the neutral-zone spots sit.
   */
  protected abstract double getFaceOffSpotOffset();
  /**
   * Full east-west distance between paired spots; renderLines halves it.
   */
  protected abstract double getFaceOffSpotSeparation();

  // Geometry for the end zone face off circle markings
  protected abstract double getEndZoneFOSpotOffset();

  /**
   * Both separations are full gaps that drawEndZoneFaceOffCircle halves; the vertical separation
   * sets the x offset and the horizontal separation sets the y offset.
   */
  protected abstract double getEZFOSVerticalLength();
  protected abstract double getEZFOSVerticalSeparation();
  protected abstract double getEZFOSHorizontalLength();
  protected abstract double getEZFOSHorizontalSeparation();

}
