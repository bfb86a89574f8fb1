/*
 * Represents a single-point court marker, drawn as a disc with a smaller white dot centred on it.
 * Both shapes are built once around the origin, and render shifts the graphics origin to the
 * marker's point before filling them. Moves, control-point drags and transforms all update that
 * one point, with moves clamped to the given bounds. The point is saved as two doubles, x then y,
 * and read back in that same order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public class MarkerStencil extends Stencil {
  private Point2D.Double point;

  private static final double DIAMETER = ConversionToFeet.ft(2.0f);
  private static final double INNER_DIAMETER = ConversionToFeet.in(4.0f);
  /**
   * Index 0 is the outer disc and index 1 the inner dot; render fills them in that order so the
   * dot lands on top.
   */
  private static final Shape[] shapes = {

      new Ellipse2D.Double(-DIAMETER/2, -DIAMETER/2, DIAMETER, DIAMETER),
      new Ellipse2D.Double(-INNER_DIAMETER/2, -INNER_DIAMETER/2, INNER_DIAMETER, INNER_DIAMETER)

  };

  public MarkerStencil(double x, double y) {
    point = new Point2D.Double();
    point.setLocation(x, y);
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (!(o instanceof MarkerStencil)) {
      return false;
    }
    MarkerStencil that = (MarkerStencil) o;
    return Objects.equals(point, that.point);
  }
  @Override
  public void render(Graphics2D g, RenderProperties props) {
    AffineTransform transform = g.getTransform();
    g.translate(point.getX(), point.getY());
    // The outer disc uses whatever colour g has on entry.
    g.fill(shapes[0]);

    g.setColor(Color.WHITE);
    g.fill(shapes[1]);
    g.setTransform(transform);
  }

  @Override
  public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
    return getBoundingRectangle(orientation).intersects(r);
  }

  @Override
  public void move(double dx, double dy, Rectangle2D bounds) {
    // Each axis is clamped separately, so a move past one edge still applies along the other axis.
    point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
  }

  @Override
  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    return new ControlPoint[] {new ControlPoint(this, point.x, point.y, Color.green, true) {
      @Override
      public void move(double x, double y, Rectangle2D bounds) {
        // The drag gives an absolute target, converted here to a delta so move's clamping applies:
        // point (3,4) dragged to (5,4) calls move(2,0).
        MarkerStencil.this.move(x - MarkerStencil.this.point.x, y - MarkerStencil.this.point.y, bounds);
      } }
    };
  }

  @Override
  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // This is the outer circle's square, so intersects tests the square rather than the round
    // edge.
    return new Rectangle2D.Double(point.x - DIAMETER/2, point.y - DIAMETER/2, DIAMETER, DIAMETER);
  }

  @Override
  public Stencil copy() {
    MarkerStencil copy = (MarkerStencil) copyTypeOnly();
    copy.point.x = point.x; copy.point.y = point.y;
    return copy;
  }
  @Override
  public Point2D getStart() {
    // Start and end return the same live object, which applyTransform later replaces rather than
    // mutates.
    return point;
  }

  @Override
  public Point2D getEnd() {
    return point;
  }
  @Override
  public void applyTransform(AffineTransform t) {
    Point2D.Double npoint = new Point2D.Double();
    t.transform(point, npoint);
    point = npoint;
  }

  @Override
  public void write(DataOutputStream dos) throws IOException {
    dos.writeDouble(point.getX());
    dos.writeDouble(point.getY());
  }
  @Override
  public void read(DataInputStream dis, short versionNumber) throws IOException {
    // The x read must come before y to mirror write, and versionNumber does not change the layout.
    point.setLocation(dis.readDouble(), dis.readDouble());
  }
  @Override
  public short getStencilCode() {
    return 0x143;
  }
  @Override
  public boolean isMisc() {
    return true;
  }

}
