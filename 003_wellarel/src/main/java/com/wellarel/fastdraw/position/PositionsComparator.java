/*
 * Orders positions by one chosen property, with the direction applied by multiplying the result by
 * 1 or -1. Enum properties compare by constant name ignoring case, text compares ignoring case,
 * the active flag counts as 0 or 1, and colours compare by squared intensity.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;
import java.util.Comparator;

/**
 * Class to compare positions
 */
public class PositionsComparator implements Comparator<Position> {

  /**
   * Declared in the same order as the editor's columns 0 to 9, so a model column index selects the
   * matching property.
   */
  public enum Sort {
    Active,
    Name,
    Type,
    Unit,
    Text,
    Shape,
    Shading,
    FgColor,
    BgColor,
    ShColor
  }

  /**
   * Looked up by the editor's model column index when it builds a comparator.
   */
  public static final PropertyList<Sort> SortList = new PropertyList<>(Sort.class);
  Sort sortCol;
  boolean isSortAsc;

  public PositionsComparator(Sort sortCol, boolean sortAsc) {
    this.sortCol = sortCol;
    isSortAsc = sortAsc;
  }

  @Override
  public int compare(Position fp1, Position fp2) {
    switch (sortCol) {
      case Active:
        // Ascending puts inactive positions before active ones.
        return (isSortAsc ? 1 : -1) * (
            (fp1.isActive() ? 1 : 0)
                - (fp2.isActive() ? 1 : 0));
      case Name:
        return (isSortAsc ? 1 : -1) * (
            fp1.getName().name().compareToIgnoreCase(fp2.getName().name()));
      case Type:
        return (isSortAsc ? 1 : -1) * (
            fp1.getType().name().compareToIgnoreCase(fp2.getType().name()));
      case Unit:
        return (isSortAsc ? 1 : -1) * (
            fp1.getUnit().name().compareToIgnoreCase(fp2.getUnit().name()));
      case Text:
        return (isSortAsc ? 1 : -1) * (
            fp1.getText().compareToIgnoreCase(fp2.getText()));
      case Shape:
        return (isSortAsc ? 1 : -1) * (
            fp1.getShape().name().compareToIgnoreCase(fp2.getShape().name()));
      case Shading:
        return (isSortAsc ? 1 : -1) * (
            fp1.getShading().name().compareToIgnoreCase(fp2.getShading().name()));
      case FgColor:
        return (isSortAsc ? 1 : -1) * (
            getIntensity(fp1.getFgColor())
                - getIntensity(fp2.getFgColor()));
      case BgColor:
        return (isSortAsc ? 1 : -1) * (
            getIntensity(fp1.getBgColor())
                - getIntensity(fp2.getBgColor()));
      case ShColor:
        return (isSortAsc ? 1 : -1) * (
            getIntensity(fp1.getShColor())
                - getIntensity(fp2.getShColor()));
      default:
        return 0;
    }
  }

  /**
   * Sum of the squared channels: 0 for black, 65025 for pure red and 195075 for white, so the
   * difference of two values always fits in an int.
   */
  private final static int getIntensity(Color c) {
    return c.getRed() * c.getRed() + c.getBlue() * c.getBlue() + c.getGreen() * c.getGreen();
  }
}
