/*
 * Draws three fixed line segments, translated to an anchor point and rotated by theta, with a
 * stroke of width ConversionToFeet.in(2.0f). A single yellow control point placed from theta lets
 * a drag set theta. The bounding box ignores both theta and orientation, and write and read move
 * theta, x and y in that order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GoalStencil extends Stencil {
  protected static BasicStroke goalStroke = new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
  /**
   * Local coordinates around the origin: a crossbar at y = -in(15) from x -3 to 3, and two sides
   * running from its ends out to x = -4 and 4 at y = +in(15). The array is static and shared by
   * every instance.
   */
  private static Shape[] shapes =
      new Shape[]{
          new Line2D.Double(-3d, -ConversionToFeet.in(15.0f), 3d, -ConversionToFeet.in(15.0f)),

          new Line2D.Double(-3d, -ConversionToFeet.in(15.0f), -4d, ConversionToFeet.in(15.0f)),
          new Line2D.Double(4d, ConversionToFeet.in(15.0f), 3d, -ConversionToFeet.in(15.0f))

      };

  protected Point2D.Double point = new Point2D.Double();
  protected double theta;

  private GoalStencil() {
    this(0d, 0d, 0d);
  }

  public GoalStencil(double x, double y) {
    this(x, y, 0d);
  }

  public GoalStencil(double x, double y, double theta) {
    point.setLocation(x, y);
    this.theta = theta;
  }

  public Stencil copy() {
    GoalStencil copy = (GoalStencil) copyTypeOnly();
    copy.point.x = point.x;
    copy.point.y = point.y;
    copy.theta = theta;
    return copy;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoalStencil)) return false;

    GoalStencil that = (GoalStencil) o;

    if (Double.compare(that.theta, theta) != 0) return false;
    if (!point.equals(that.point)) return false;

    return true;
  }

  public void render(Graphics2D g, RenderProperties props) {
    // The stroke stays set on g after return; only the transform is restored.
    g.setStroke(goalStroke);
    AffineTransform transform = g.getTransform();
    g.translate(point.getX(), point.getY());
    g.rotate(theta);
    for (Shape s : shapes) g.draw(s);
    g.setTransform(transform);
  }

  public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
    return getBoundingRectangle(orientation).intersects(rect);
  }

  public void move(double dx, double dy, Rectangle2D bounds) {
    point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // The handle sits 2.5 units from the anchor at angle theta - PI/2: at theta 0 that is (x, y -
    // 2.5). move inverts this: dragging to (x + 2.5, y) gives atan2(0, 2.5) + PI/2 = PI/2.
    return new ControlPoint[]{new ControlPoint(this,
                                                 point.getX() + 2.5d * Math.cos(theta - Math.PI / 2),
                                                 point.getY() + 2.5d * Math.sin(theta - Math.PI / 2),
                                                 Color.yellow, true) {
      public void move(double x, double y, Rectangle2D bounds) {
        theta = Math.atan2(y - point.getY(), x - point.getX()) + Math.PI / 2;
      }
    }};
  }

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // A fixed 8 by in(30) box centred on the anchor, matching the unrotated shapes; a rotated goal
    // can reach outside it.
    return new Rectangle2D.Double(point.getX() - 4d, point.getY() - ConversionToFeet.in(15.0f), 8d, ConversionToFeet.in(30.0f));
  }

  public void applyTransform(AffineTransform t) {
    // Only the anchor is transformed, into a new point object; theta is left unchanged.
    Point2D.Double npoint = new Point2D.Double();
    t.transform(point, npoint);
    point = npoint;
  }

  public Point2D getStart() {
    return point;
  }

  public Point2D getEnd() {
    return point;
  }

  public double getTheta() {
    return theta;
  }

  public void write(DataOutputStream dos) throws IOException {
    // read must consume exactly this order: theta, then x, then y.
    dos.writeDouble(theta);
    dos.writeDouble(point.getX());
    dos.writeDouble(point.getY());
  }

  public void read(DataInputStream dis, short code) throws IOException {
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
  }

  public short getStencilCode() {
    return 0xb5;
  }
}
