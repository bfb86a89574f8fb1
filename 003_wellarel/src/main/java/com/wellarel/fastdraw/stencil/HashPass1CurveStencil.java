/*
 * Curved variant that passes 1 as the last HashPassCurveStencil argument; from (x, y) it places
 * control (x - L/2, y - 4L/3) and end (x + L, y - L), L being defaultLength, and reports 0xb6.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass1CurveStencil extends HashPassCurveStencil {
  private HashPass1CurveStencil() {
    this(0d, 0d, 0d, 0d, 0d, 0d);
  }

  public HashPass1CurveStencil(double x, double y) {
    this(x, y,
         x - defaultLength / 2d, y - defaultLength * 4f / 3f,
         x + defaultLength, y - defaultLength);
  }

  public HashPass1CurveStencil(double x1, double y1, double xC, double yC, double x2, double y2) {
    super(x1, y1, xC, yC, x2, y2, 1);
  }

  public short getStencilCode() {
    return 0xb6;
  }
}
