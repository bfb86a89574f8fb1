/*
 * Holds one user-defined field's label, display width in columns, data slot and sort order, plus a
 * visibility flag. compareTo sorts by order, and the copy constructor gives the editing dialog a
 * working copy.
 */
package com.wellarel.fastdraw;

import java.util.ResourceBundle;

public class FlexField implements Comparable<FlexField> {
  private static ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
  String label = resourceBundle.getString("field.name");
  int width = 0;
  int slot = 0;
  int order = 0;
  boolean visible = true;

  public FlexField(String label, int width, int slot, int order, boolean visible) {
    this.label = label;
    this.width = width;
    this.slot = slot;
    this.order = order;
    this.visible = visible;
  }

  /**
   * The order value is not copied and stays 0. FlexFieldsDialog's OK handler reassigns order from
   * list position.
   */
  public FlexField(FlexField ff) {
    label = ff.label;
    width = ff.width;
    slot = ff.slot;
    visible = ff.visible;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getSlot() {
    return slot;
  }

  public int getOrder() {
    return order;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * Sorts ascending by order. A null argument makes the access throw; it is caught and treated as
   * equal (0).
   */
  public int compareTo(FlexField o) {
    try {
      return order - o.order;
    }
    catch (Exception e) {}
    return 0;
  }
}
