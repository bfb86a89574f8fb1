/*
 * Base for lacrosse fields: subclasses supply strokes and measurements, and this class turns them
 * into drawing, copying and serialization. It holds three flags that decide whether the court
 * lines, goal outlines and crease circles are drawn. The flags are copied by copyFields and packed
 * into one int by write. Drawing uses x across the width and y along the length, offset by the
 * margin on both axes; the goal lines and goal outlines mirror each other toward opposite ends.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.BitInteger;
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
   * write stores the ordinal and the factory's read looks the pitch up by that number, so
   * reordering or inserting constants changes how saved fields decode.
   */
  public enum Pitch implements CourtType { NCAA }

  /**
   * Shared by the editor's pitch combo box and the factory's read, which looks pitches up by the
   * stored number.
   */
  public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

  public static final Color GREEN = new Color(0x1a8c16);
  public static final Color BLUE = new Color(0x16288c);
  public static final Color WHITE = new Color( 0xffffff );
  public static final Color YELLOW = new Color(0xf4eb00);
  public static final Color BROWN = new Color(0x573007);
  public static final Color GRAY = new Color(0x888888);
  public static final Color BLACK = new Color(0x000000);

  /**
   * All three flags start true, so a new field draws everything until options are applied.
   */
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

  /**
   * The byte layout must match LacrosseFieldFactory.read field for field: version, pitch, the four
   * subcourt doubles, a spare byte, orientation, position scale, then the flags.
   */
  public void write(DataOutputStream dos) throws IOException {

    // Format version 1; the reader rejects anything above 1.
    dos.writeByte( 1 );

    dos.writeShort( getPitch().ordinal() );
    dos.writeDouble(subcourt.x);
    dos.writeDouble(subcourt.y);
    dos.writeDouble(subcourt.width);
    dos.writeDouble(subcourt.height);
    // Spare byte that the reader skips.
    dos.writeByte( 0 );
    dos.writeByte( orientation.ordinal() );
    dos.writeDouble( positionScale );

    BitInteger bi = new BitInteger(new boolean[]{ includeCourtLines, includeGoal, includeGoalCrease });
    dos.writeInt( bi.getValue() );
  }

  public CourtFactory getFactory() {
    return factory;
  }

  /**
   * One factory shared by every lacrosse field and returned by getFactory.
   */
  private static final LacrosseFieldFactory factory = new LacrosseFieldFactory();
  /**
   * The superclass copies the common state first; the cast throws ClassCastException if the target
   * is not a LacrosseField.
   */
  protected void copyFields(CommonCourt court) {
    super.copyFields(court);
    LacrosseField f = (LacrosseField) court;
    f.includeCourtLines = includeCourtLines;
    f.includeGoal = includeGoal;
    f.includeGoalCrease = includeGoalCrease;
  }

  public void renderBoundingBox(Graphics2D g, RenderProperties props) {
  }

  /**
   * White fills the whole field rectangle, margin included, and green then covers only the field
   * of play, so the margin stays white; the highlight is painted last so it sits on top.
   */
  public void renderBackground(Graphics2D g, RenderProperties props) {

    // draw lines background
    g.setColor(WHITE);
    g.fill(getFieldRectangle());

    // fill bkg
    if (props.fillColorBackground){
      g.setColor(GREEN);
      g.fill(getFieldOfPlayRectangle());
    }

    // draw visible rectangle
    if( props.highlightVisibleRectangle ) {
      g.setColor( TRANSPARENT_YELLOW );
      g.fill( subcourt );
    }

  }

  public void renderLines(Graphics2D g, RenderProperties props) {

    // White lines on the green fill, gray on the plain white background.
    Color lineColor = props.fillColorBackground ? WHITE : GRAY;

    g.setColor(lineColor);
    g.setStroke(getFieldLineStroke());

    // field boundary
    g.draw(getFieldOfPlayRectangle());

    // center is the x of the middle of the width and mid is the y of the center line; with margin
    // m and width W, center is m + W/2.
    double center = getMargin() + getFieldWidth() / 2;
    double mid = getMargin() + getFieldLength() / 2;

    // Defensive lines span the full width at getDefensiveLine from each end; attack lines run from
    // each end line to its defensive line at center plus and minus getAttackLine.
    if (includeCourtLines){
      // defensive lines & attack lines
      props.util.drawLine(g, getMargin(), getMargin() + getDefensiveLine(), getMargin() + getFieldWidth(), getMargin() + getDefensiveLine());
      props.util.drawLine(g, getMargin(), getMargin() + getFieldLength() - getDefensiveLine(), getMargin() + getFieldWidth(), getMargin() + getFieldLength() - getDefensiveLine());

      props.util.drawLine(g, center - getAttackLine(), getMargin(), center - getAttackLine(), getMargin() + getDefensiveLine());
      props.util.drawLine(g, center + getAttackLine(), getMargin(), center + getAttackLine(), getMargin() + getDefensiveLine());
      props.util.drawLine(g, center - getAttackLine(), getMargin() + getFieldLength(), center - getAttackLine(), getMargin() + getFieldLength() - getDefensiveLine());
      props.util.drawLine(g, center + getAttackLine(), getMargin() + getFieldLength(), center + getAttackLine(), getMargin() + getFieldLength() - getDefensiveLine());

      // center line
      props.util.drawLine(g, getMargin(), mid, getMargin() + getFieldWidth(), mid);

      // center marking
      g.setColor( Color.red );
      // A zero-length line at the center point drawn in red; the line color is restored right
      // after so later lines are not red.
      props.util.drawLine(g, center, mid, center, mid );
      g.setColor( lineColor );

      // wing markers
      props.util.drawLine(g, getMargin() + getWingLine(), mid - getWingLine(), getMargin() + getWingLine(), mid + getWingLine());
      props.util.drawLine(g, getMargin() + getFieldWidth() - getWingLine(), mid - getWingLine(), getMargin() + getFieldWidth() - getWingLine(), mid + getWingLine());
    }

    // goalpost outline
    if (includeGoal){
      // Each goal is drawn as two lines from the ends of the goal mouth to a point getGoalDepth
      // behind the goal line, pointing toward the nearer end.
      g.setColor(props.fillColorBackground ? GRAY : BLACK);

      props.util.drawLine(
        g,
        center - getGoalWidth() / 2,
        getMargin() + getGoalLine(),
        center,
        getMargin() + getGoalLine() - getGoalDepth()
      );

      props.util.drawLine(
        g,
        center + getGoalWidth() / 2,
        getMargin() + getGoalLine(),
        center,
        getMargin() + getGoalLine() - getGoalDepth()
      );

      props.util.drawLine(
        g,
        center - getGoalWidth() / 2,
        getMargin() + getFieldLength() - getGoalLine(),
        center,
        getMargin() + getFieldLength() - getGoalLine() + getGoalDepth()
      );

      props.util.drawLine(
        g,
        center + getGoalWidth() / 2,
        getMargin() + getFieldLength() - getGoalLine(),
        center,
        getMargin() + getFieldLength() - getGoalLine() + getGoalDepth()
      );

      g.setColor(lineColor);
    }

    // goal line
    g.setStroke(getGoalLineStroke());

    // Goal lines are drawn whatever the flags say, goalWidth long and centered on the field, using
    // the goal line stroke.
    props.util.drawLine(
      g,
      center - getGoalWidth() / 2,
      getMargin() + getGoalLine(),
      center + getGoalWidth() / 2,
      getMargin() + getGoalLine());
    props.util.drawLine(
      g,
      center - getGoalWidth() / 2,
      getMargin() + getFieldLength() - getGoalLine(),
      center + getGoalWidth() / 2,
      getMargin() + getFieldLength() - getGoalLine()
    );
    // The field stroke is restored so the crease circles use it.
    g.setStroke(getFieldLineStroke());

    // goal crease circles
    if (includeGoalCrease){
      // Each circle's bounding box starts one crease radius left of center and above the goal
      // line, so the circle is centered where the goal line crosses the middle of the width.
      props.util.drawEllipse(g, center - getGoalCrease(), getMargin() + getGoalLine() - getGoalCrease(), getGoalCrease() * 2, getGoalCrease() * 2);
      props.util.drawEllipse(g, center - getGoalCrease() , getMargin() + getFieldLength() - getGoalLine() - getGoalCrease(), getGoalCrease() * 2, getGoalCrease() * 2);
    }
  }

  protected abstract Stroke getFieldLineStroke();

  protected abstract Stroke getGoalLineStroke();

  protected abstract double getMargin();

  protected abstract double getFieldWidth();

  protected abstract double getFieldLength();

  protected abstract double getGoalLine();

  protected abstract double getGoalWidth();

  /**
   * The field's origin sits at the margin on both axes.
   */
  public double getOriginX() {
    return getMargin();
  }

  public double getOriginY() {
    return getMargin();
  }

  protected abstract double getGoalCrease();

  protected abstract double getGoalDepth();

  protected abstract double getDefensiveLine();

  protected abstract double getWingLine();

  protected abstract double getAttackLine();
}
