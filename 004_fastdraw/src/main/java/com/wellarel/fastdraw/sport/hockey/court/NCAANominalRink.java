/*
 * Describes a nominal NCAA hockey rink to the HockeyRink base. Each override returns a fixed size
 * built with ft and in, so all sizes share one unit and can be added together. The width, length
 * and outline thickness feed three rectangles that are computed once when the class loads: the
 * playing surface inset by the outline, the full drawing area with the outline on every side, and
 * the half covering one end up to the center line. The display name comes from the hockey resource
 * bundle.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import static com.wellarel.commons.util.ConversionToFeet.ft;
import static com.wellarel.commons.util.ConversionToFeet.in;

import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class NCAANominalRink extends HockeyRink {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");

  // major court parameters
  private static final float RINK_WIDTH = ft(85);
  private static final float RINK_LENGTH = ft(200);
  @Override protected float getRinkOutlineThickness() { return OUTLINE_THICKNESS; }
  @Override protected float getMajorLineThickness() { return in(12); }
  @Override protected float getMinorLineThickness() { return in(2); }
  @Override protected double getRinkWidth() { return RINK_WIDTH; }
  @Override protected double getRinkLength() { return RINK_LENGTH; }
  @Override protected double getCornerRadius() { return ft(20); }
  @Override protected double getGoalLine() { return ft(11); }
  @Override protected double getGoalWidth() { return ft(6); }
  @Override protected double getGoalCreaseWidth() { return ft(8); }
  @Override protected double getGoalCreaseDepth() { return ft(4.5); }
  @Override protected double getGoalCreaseRadius() { return ft(6); }
  @Override protected double getGoalCreaseMarkingPlacement() { return ft(4); }
  @Override protected double getGoalCreaseMarkingLength() { return in(5); }
  /**
   * The length is counted from the end boards: 64 ft plus the 11 ft goal line gives 75 ft.
   */
  @Override protected double getOffensiveZoneLength() { return ft(64) + getGoalLine(); }
  @Override protected double getFaceOffCircleRadius() { return ft(15); }
  @Override protected double getCenterSpotRadius() { return in(6); }
  @Override protected double getFaceOffCircleMarkLength() { return ft(2);}
  @Override protected double getFaceOffCircleMarkOffset() { return ft(2);}

  @Override
  protected double getFaceOffSpotRadius() {
    return ft(1);
  }

  @Override
  protected double getFaceOffSpotInset() {
    return in(4);
  }

  @Override
  protected double getFaceOffSpotOffset() {
    return ft(5);
  }

  @Override
  protected double getFaceOffSpotSeparation() {
    return ft(44);
  }

  @Override
  protected double getEndZoneFOSpotOffset() {return ft(20); }
  @Override
  protected double getEZFOSVerticalLength() { return ft(4); }
  @Override
  protected double getEZFOSVerticalSeparation() { return in(20); }
  @Override
  protected double getEZFOSHorizontalLength() { return ft(3); }
  @Override
  protected double getEZFOSHorizontalSeparation() { return ft(4);}


  /**
   * Static initializers run in text order, so this field has to stay above bounds, courtRect and
   * courtRectHalf; below them they would read it while it is still 0.
   */
  private static final float OUTLINE_THICKNESS = in(6);

  /**
   * The playing surface starts one outline thickness in from the origin on both axes, with the 85
   * ft width on x and the 200 ft length on y.
   */
  private static final Rectangle2D.Double bounds = new Rectangle2D.Double(
      OUTLINE_THICKNESS,
      OUTLINE_THICKNESS,
      RINK_WIDTH,
      RINK_LENGTH
  );
  /**
   * Width and length each gain two outlines: 85 ft plus two 6 in outlines gives 86 ft across.
   */
  private static final Rectangle2D.Double courtRect = new Rectangle2D.Double(
    0,
    0,
    RINK_WIDTH + OUTLINE_THICKNESS * 2,
    RINK_LENGTH + OUTLINE_THICKNESS * 2);

  /**
   * The height is half the length plus a single outline, 100 ft 6 in, because only the end boards
   * get an outline on this half.
   */
  private static final Rectangle2D.Double courtRectHalf = new Rectangle2D.Double(
    0,
    0,
    RINK_WIDTH + OUTLINE_THICKNESS * 2,
    (RINK_LENGTH / 2) + OUTLINE_THICKNESS);

  /**
   * Returns the static rectangle itself, so a caller that changes it changes it for every instance
   * of this rink.
   */
  @Override
  public Rectangle2D.Double getFieldRectangle(){
    return courtRect;
  }

  @Override
  public Rectangle2D.Double getHalfFieldRectangle() {
    return courtRectHalf;
  }

  @Override
  public Rectangle2D.Double getFieldOfPlayRectangle(){
    return bounds;
  }

  @Override
  public CourtType getPitch() {
    return Pitch.NCAANominal;
  }

  @Override
  public String getName() {
    return resourceBundle.getString("ncaa.nominal");
  }

}
