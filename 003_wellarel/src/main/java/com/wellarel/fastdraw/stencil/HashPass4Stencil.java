/*
 * Straight variant that passes 4 as the last HashPassStencil argument; from (x, y) the end lies
 * 5/4 of defaultLength to the right, and it reports 0xb3.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass4Stencil extends HashPassStencil {
  private HashPass4Stencil() {
    this(0d, 0d, 0d, 0d);
  }

  public HashPass4Stencil(double x, double y) {
    this(x, y, x + defaultLength * 5f / 4f, y);
  }

  public HashPass4Stencil(double x1, double y1, double x2, double y2) {
    super(x1, y1, x2, y2, 4);
  }

  public short getStencilCode() {
    return 0xb3;
  }
}
