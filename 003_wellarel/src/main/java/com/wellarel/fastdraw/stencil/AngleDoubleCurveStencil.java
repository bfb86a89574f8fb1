/*
 * Models a route made of a straight segment followed by a cubic curve that starts at the segment's
 * end, a joint kept shared by the constructor, the joint handle and read. The cubic's real control
 * points are never dragged directly. CubicHelper.mockCtrl1 and mockCtrl2 derive two yellow handle
 * positions from the curve, and CubicHelper.ctrl1 and ctrl2 derive real controls from handle
 * positions. move, the handle callbacks and getBoundingRectangle all work through that pair of
 * conversions. render, intersects and serialization read the same two mutable fields that editing
 * reshapes.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.util.CubicHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class AngleDoubleCurveStencil extends RouteStencil {

  /**
   * Straight leg; its end (x2, y2) is the cubic's start point.
   */
  private Line2D.Double line = new Line2D.Double();
  /**
   * Cubic leg from the joint to the route end, holding the real control points rather than the
   * displayed handles.
   */
  private CubicCurve2D.Double curve = new CubicCurve2D.Double();

  public AngleDoubleCurveStencil(double x0, double y0,
                                 double x1, double y1,
                                 double cx1, double cy1,
                                 double cx2, double cy2,
                                 double x2, double y2,
                                 Stroke stroke, Shape cap) {
    super(stroke, cap);
    line.setLine(x0, y0, x1, y1);
    curve.setCurve(x1, y1, cx1, cy1, cx2, cy2, x2, y2);
  }

  public Stencil copy() {
    // Coordinates are copied value by value into the copy's own line and curve objects, while
    // stroke and cap references are assigned directly.
    AngleDoubleCurveStencil copy = (AngleDoubleCurveStencil) copyTypeOnly();
    copy.line.x1 = line.x1;
    copy.line.y1 = line.y1;
    copy.line.x2 = line.x2;
    copy.line.y2 = line.y2;
    copy.curve.x1 = curve.x1;
    copy.curve.y1 = curve.y1;
    copy.curve.x2 = curve.x2;
    copy.curve.y2 = curve.y2;
    copy.curve.ctrlx1 = curve.ctrlx1;
    copy.curve.ctrly1 = curve.ctrly1;
    copy.curve.ctrlx2 = curve.ctrlx2;
    copy.curve.ctrly2 = curve.ctrly2;
    copy.stroke = this.stroke;
    copy.cap = this.cap;
    return copy;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof AngleDoubleCurveStencil))
      return false;
    AngleDoubleCurveStencil that = (AngleDoubleCurveStencil) o;
    // Only geometry is compared; stroke, cap and head settings play no part in equality.
    if (!Geometry.isEqual(this.line, that.line))
      return false;
    if (!Geometry.isEqual(this.curve, that.curve))
      return false;
    return true;
  }

  public void render(Graphics2D g, RenderProperties props) {
    if (stroke != null)
      g.setStroke(stroke);
    g.draw(line);
    g.draw(curve);

    if ((cap != null) && (getHead() == 0)) {
      // A cubic's end tangent runs from the second control to the end, so the angle uses ctrl2. If
      // ctrl2 coincides with the end, atan2(0, 0) returns 0 and the cap is simply rotated by pi/2.
      double theta = Math.PI / 2.0 + Math.atan2(curve.getCtrlY2() - curve.getY2(), curve.getCtrlX2() - curve.getX2());

      // The transform is saved and restored around the cap so later drawing on g is not translated
      // or rotated.
      g.setStroke(defaultStroke);
      AffineTransform transform = g.getTransform();
      g.translate(curve.getX2(), curve.getY2());
      g.rotate(theta);

      if (cap instanceof Line2D)
        g.draw(cap);
      else
        g.fill(cap);

      g.setTransform(transform);
    }
  }

  public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
    // The flattened curve is tested piece by piece with tolerance 0.5, returning early on the
    // first piece that touches the rectangle.
    PathIterator pit = curve.getPathIterator(null, 0.5);
    double[] coords = new double[6];
    double lastX = 0;
    double lastY = 0;
    while (!pit.isDone()) {
      int type = pit.currentSegment(coords);
      switch (type) {
        case PathIterator.SEG_LINETO:
          if (rect.intersectsLine(lastX, lastY, coords[0], coords[1]))
            return true;
          lastX = coords[0];
          lastY = coords[1];
          break;
        case PathIterator.SEG_MOVETO:
          lastX = coords[0];
          lastY = coords[1];
          break;
        default:
          assert (false);
      }
      pit.next();
    }
    // Reached only when no curve piece hit the rectangle.
    return line.intersects(rect);
  }

  public void move(double dx, double dy, Rectangle2D bounds) {
    line.setLine(
        autorangeX(line.getX1() + dx, bounds),
        autorangeY(line.getY1() + dy, bounds),
        autorangeX(line.getX2() + dx, bounds),
        autorangeY(line.getY2() + dy, bounds));

    // getP1 and getP2 return new Point2D objects, so the points can be shifted below without
    // touching the curve until setCurve.
    Point2D p1 = curve.getP1();
    Point2D p2 = curve.getP2();
    // Handle positions must be derived before p1 and p2 are shifted, because the helpers read
    // those same point objects.
    Point2D ctrl1 = CubicHelper.mockCtrl1(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
    Point2D ctrl2 = CubicHelper.mockCtrl2(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);

    // Endpoints and both handles get the same offset, each kept within bounds on its own; the real
    // controls are then derived from the moved handles rather than shifted directly.
    p1.setLocation(autorangeX(p1.getX() + dx, bounds), autorangeY(p1.getY() + dy, bounds));
    p2.setLocation(autorangeX(p2.getX() + dx, bounds), autorangeY(p2.getY() + dy, bounds));
    ctrl1.setLocation(autorangeX(ctrl1.getX() + dx, bounds), autorangeY(ctrl1.getY() + dy, bounds));
    ctrl2.setLocation(autorangeX(ctrl2.getX() + dx, bounds), autorangeY(ctrl2.getY() + dy, bounds));

    curve.setCurve(
        p1,
        CubicHelper.ctrl1(p1, ctrl1, ctrl2, p2),
        CubicHelper.ctrl2(p1, ctrl1, ctrl2, p2),
        p2
    );
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // Both handle positions are computed once here and captured by the callbacks, so dragging one
    // yellow handle keeps the other at its position from this call.
    final Point2D ctrl1 = CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
    final Point2D ctrl2 = CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
    return new ControlPoint[]{
        new ControlPoint(this, line.getX1(), line.getY1()) {
          public void move(double x, double y, Rectangle2D bounds) {
            line.setLine(x, y, line.getX2(), line.getY2());
          }
        },
        new ControlPoint(this, curve.getX1(), curve.getY1()) {
          // The joint handle moves the line end and cubic start together so the legs stay
          // connected; the real controls are left unchanged.
          public void move(double x, double y, Rectangle2D bounds) {
            line.setLine(line.getX1(), line.getY1(), x, y);
            curve.setCurve(x, y, curve.getCtrlX1(), curve.getCtrlY1(), curve.getCtrlX2(), curve.getCtrlY2(), curve.getX2(), curve.getY2());
          }
        },
        new ControlPoint(this, curve.getX2(), curve.getY2()) {
          public void move(double x, double y, Rectangle2D bounds) {
            curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX1(), curve.getCtrlY1(), curve.getCtrlX2(), curve.getCtrlY2(), x, y);
          }
        },
        new ControlPoint(this, ctrl1.getX(), ctrl1.getY(), Color.yellow, true) {
          public void move(double x, double y, Rectangle2D bounds) {
            // Both real controls are recomputed from the new position and the captured ctrl2,
            // because CubicHelper.ctrl1 and ctrl2 each take both handles.
            curve.setCurve(curve.getP1(),
                CubicHelper.ctrl1(curve.getP1(), new Point2D.Double(x, y),
                    ctrl2, curve.getP2()),
                CubicHelper.ctrl2(curve.getP1(), new Point2D.Double(x, y),
                    ctrl2, curve.getP2()), curve.getP2());
          }
        },
        new ControlPoint(this, ctrl2.getX(), ctrl2.getY(), Color.yellow, true) {
          // This is the mirror of the previous handle: both real controls are recomputed, using the
          // captured ctrl1.
          public void move(double x, double y, Rectangle2D bounds) {
            curve.setCurve(curve.getP1(),
                CubicHelper.ctrl1(curve.getP1(), ctrl1,
                    new Point2D.Double(x, y), curve.getP2()),
                CubicHelper.ctrl2(curve.getP1(), ctrl1,
                    new Point2D.Double(x, y), curve.getP2()),
                curve.getP2());
          }
        }
    };
  }

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // The box covers the line start, both curve ends and both handle positions, so every drag
    // target lies inside it.
    Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
    boundingBox.add(line.getX1(), line.getY1());
    boundingBox.add(curve.getX2(), curve.getY2());
    boundingBox.add(CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
    boundingBox.add(CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
    // A horizontal or vertical route would give zero width or height; padding by 0.1 keeps the box
    // non-empty.
    if (boundingBox.getWidth() == 0)
      boundingBox.add(curve.getX1() + 0.1, curve.getY1());
    if (boundingBox.getHeight() == 0)
      boundingBox.add(curve.getX1(), curve.getY1() + 0.1);
    return boundingBox;
  }

  /**
   * Mapping the four defining points is exact, since an affine transform of a cubic Bézier is the
   * cubic of the transformed points.
   */
  public void applyTransform(AffineTransform t) {
    {
      Point2D.Double A = new Point2D.Double(line.getX1(), line.getY1());
      Point2D.Double At = new Point2D.Double();
      Point2D.Double B = new Point2D.Double(line.getX2(), line.getY2());
      Point2D.Double Bt = new Point2D.Double();

      t.transform(A, At);
      t.transform(B, Bt);
      line.setLine(At, Bt);
    }

    {
      Point2D.Double A = new Point2D.Double(curve.getX1(), curve.getY1());
      Point2D.Double At = new Point2D.Double();
      Point2D.Double B = new Point2D.Double(curve.getCtrlX1(), curve.getCtrlY1());
      Point2D.Double Bt = new Point2D.Double();
      Point2D.Double C = new Point2D.Double(curve.getCtrlX2(), curve.getCtrlY2());
      Point2D.Double Ct = new Point2D.Double();
      Point2D.Double D = new Point2D.Double(curve.getX2(), curve.getY2());
      Point2D.Double Dt = new Point2D.Double();

      t.transform(A, At);
      t.transform(B, Bt);
      t.transform(C, Ct);
      t.transform(D, Dt);

      curve.setCurve(At, Bt, Ct, Dt);
    }
  }

  public Point2D getStart() {
    return line.getP1();
  }

  public Point2D getEnd() {
    return curve.getP2();
  }

  public Line2D.Double getLine() {
    // Returns the live field, so changes the caller makes alter this stencil.
    return line;
  }

  public Point2D getCtrl1() {
    return curve.getCtrlP1();
  }

  public Point2D getCtrl2() {
    return curve.getCtrlP2();
  }

  public Point2D getTrueEnd() {
    return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlP2());
  }

  public void setStart(Point2D start) {
    // Only the line start moves; the joint stays where it is.
    line.setLine(start, line.getP2());
  }

  public void setEnd(Point2D end) {
    // Only the end point is replaced; both real controls keep their values.
    curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), end);
  }

  /**
   * Ten doubles are written: line (4), both controls (4), then the curve end (2); the curve start
   * is left out because it equals the line end.
   */
  public void write(DataOutputStream dos) throws java.io.IOException {
    dos.writeDouble(line.x1);
    dos.writeDouble(line.y1);
    dos.writeDouble(line.x2);
    dos.writeDouble(line.y2);

    dos.writeDouble(curve.ctrlx1);
    dos.writeDouble(curve.ctrly1);
    dos.writeDouble(curve.ctrlx2);
    dos.writeDouble(curve.ctrly2);

    dos.writeDouble(curve.x2);
    dos.writeDouble(curve.y2);
  }

  public void read(DataInputStream dis, short code) throws java.io.IOException {
    line.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    // The cubic's start is taken from the line end just read, which restores the shared joint.
    curve.setCurve(line.x2, line.y2, dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
  }
}
