/*
 * Models a route drawn as a straight segment followed by a quadratic curve that starts where the
 * segment ends. The constructor, the joint handle and read keep those two points equal, which is
 * why write never stores the curve start. Editing goes through getControlPoints, move and
 * applyTransform, which reshape the same two mutable geometry fields that render, intersects and
 * getBoundingRectangle read. The quadratic's control is edited indirectly, through a handle that
 * lies on the curve itself.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class AngleCurveStencil extends RouteStencil {

  /**
   * Straight leg, whose end point (x2, y2) is the joint shared with the curve's start.
   */
  private Line2D.Double line = new Line2D.Double();
  /**
   * Quadratic leg from the joint to the route end; ctrlx/ctrly hold the real Bézier control, not
   * the on-screen handle.
   */
  private QuadCurve2D.Double curve = new QuadCurve2D.Double();

  public AngleCurveStencil(double x1, double y1,
                           double x2, double y2,
                           double cx, double cy,
                           double x3, double y3,
                           Stroke stroke, Shape cap) {
    super(stroke, cap);
    line.setLine(x1, y1, x2, y2);
    curve.setCurve(x2, y2, cx, cy, x3, y3);
  }

  public Stencil copy() {
    // Coordinates are copied value by value into the copy's own line and curve objects rather than
    // sharing this stencil's objects, while stroke and cap references are assigned directly.
    AngleCurveStencil copy = (AngleCurveStencil) copyTypeOnly();
    copy.line.x1 = line.x1;
    copy.line.y1 = line.y1;
    copy.line.x2 = line.x2;
    copy.line.y2 = line.y2;
    copy.curve.x1 = curve.x1;
    copy.curve.y1 = curve.y1;
    copy.curve.ctrlx = curve.ctrlx;
    copy.curve.ctrly = curve.ctrly;
    copy.curve.x2 = curve.x2;
    copy.curve.y2 = curve.y2;
    copy.stroke = this.stroke;
    copy.cap = this.cap;
    return copy;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof AngleCurveStencil))
      return false;
    AngleCurveStencil that = (AngleCurveStencil) o;
    // Equality looks only at geometry; stroke, cap and head settings are not compared.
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

    // The cap is drawn only when getHead() is 0, anchored at the curve end and rotated to follow
    // the curve.
    if ((cap != null) && (getHead() == 0)) {
      // atan2 gives the direction from the curve end back toward the control, which is the end
      // tangent reversed; adding pi/2 gives the cap's rotation. Example: control straight above
      // the end on screen (dy = -10, dx = 0) gives atan2 = -pi/2, so theta = 0.
      double theta = Math.PI / 2.0 + Math.atan2(curve.getCtrlY() - curve.getY2(), curve.getCtrlX() - curve.getX2());

      // The transform is saved before translating and rotating and restored afterwards, so later
      // drawing on g is not left in the cap's frame.
      g.setStroke(defaultStroke);
      AffineTransform transform = g.getTransform();
      g.translate(curve.getX2(), curve.getY2());
      g.rotate(theta);

      // A Line2D encloses no area, so line caps are stroked and any other cap shape is filled.
      if (cap instanceof Line2D)
        g.draw(cap);
      else
        g.fill(cap);

      g.setTransform(transform);
    }
  }

  public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
    // Flattening with tolerance 0.5 turns the curve into straight pieces; each piece is tested
    // against the rectangle, returning early on the first hit.
    PathIterator pit = curve.getPathIterator(null, 0.5);
    double[] coords = new double[6];
    double lastX = 0;
    double lastY = 0;
    double length = 0;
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
          // A flattened open curve yields only move and line segments; with assertions off any
          // other type is ignored.
          assert (false);
      }
      pit.next();
    }
    // The straight leg is tested only when no curve piece touched the rectangle.
    return line.intersects(rect);
  }

  public void move(double dx, double dy, Rectangle2D bounds) {
    line.setLine(
        autorangeX(line.getX1() + dx, bounds),
        autorangeY(line.getY1() + dy, bounds),
        autorangeX(line.getX2() + dx, bounds),
        autorangeY(line.getY2() + dy, bounds));

    // Move the displayed control point (halfway between the control point
    // and the chord midpoint) within bounds, then derive the real control
    // point from it.
    double cx1 = curve.getCtrlX();
    double cy1 = curve.getCtrlY();
    double x1 = curve.getX1();
    double y1 = curve.getY1();
    double x2 = curve.getX2();
    double y2 = curve.getY2();
    double mx = (x1 + x2) / 2.0;
    double my = (y1 + y2) / 2.0;
    double cx2 = (cx1 + mx) / 2.0;
    double cy2 = (cy1 + my) / 2.0;

    cx2 = autorangeX(cx2 + dx, bounds);
    cy2 = autorangeY(cy2 + dy, bounds);

    // The handle is (ctrl + m) / 2, so ctrl = 2 * handle - m, with the new midpoint taken as m +
    // dx. Example: x1 = 0, x2 = 10, ctrl 20 gives m = 5 and handle 12.5; with dx = 2 and no
    // clamping the handle becomes 14.5 and ctrl 29 - 5 - 2 = 22, which is 20 + 2.
    cx1 = 2.0 * cx2 - mx - dx;
    cy1 = 2.0 * cy2 - my - dy;

    curve.setCurve(
        autorangeX(curve.getX1() + dx, bounds),
        autorangeY(curve.getY1() + dy, bounds),
        cx1, cy1,
        autorangeX(curve.getX2() + dx, bounds),
        autorangeY(curve.getY2() + dy, bounds));
  }

  /**
   * Each handle closes over this stencil's fields, so moving a handle reshapes the live geometry:
   * line start, joint, curve end, then the yellow curve handle.
   */
  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    return new ControlPoint[]{
        new ControlPoint(this, line.getX1(), line.getY1()) {
          public void move(double x, double y, Rectangle2D bounds) {
            line.setLine(x, y, line.getX2(), line.getY2());
          }
        },
        new ControlPoint(this, curve.getX1(), curve.getY1()) {
          public void move(double x, double y, Rectangle2D bounds) {
            line.setLine(line.getX1(), line.getY1(), x, y);
            curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
          }
        },
        new ControlPoint(this, curve.getX2(), curve.getY2()) {
          public void move(double x, double y, Rectangle2D bounds) {
            curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x, y);
          }
        },
        new ControlPoint(this, (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
            (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0, Color.yellow, true) {
          public void move(double x, double y, Rectangle2D bounds) {
            curve.setCurve(
                curve.getX1(), curve.getY1(),
                2 * x - (curve.getX1() + curve.getX2()) / 2.0, 2 * y - (curve.getY1() + curve.getY2()) / 2.0,
                curve.getX2(), curve.getY2());
          }
        }
    };
  }

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // The box covers both curve ends, the on-curve handle and the line start; the line end needs
    // no entry because it is the curve start.
    Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
    boundingBox.add(curve.getX2(), curve.getY2());
    boundingBox.add(
        (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
        (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0);
    boundingBox.add(line.getX1(), line.getY1());
    // A horizontal or vertical route would give zero width or height, so the box is widened by 0.1
    // to keep it non-empty.
    if (boundingBox.getWidth() == 0)
      boundingBox.add(line.getX1() + 0.1, line.getY1());
    if (boundingBox.getHeight() == 0)
      boundingBox.add(line.getX1(), line.getY1() + 0.1);
    return boundingBox;
  }

  /**
   * Transforming only the defining points is exact, because an affine transform maps a Bézier
   * curve to the curve of its transformed points.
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
      Point2D.Double B = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
      Point2D.Double Bt = new Point2D.Double();
      Point2D.Double C = new Point2D.Double(curve.getX2(), curve.getY2());
      Point2D.Double Ct = new Point2D.Double();

      t.transform(A, At);
      t.transform(B, Bt);
      t.transform(C, Ct);
      curve.setCurve(At, Bt, Ct);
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

  public Point2D getCtrl() {
    return curve.getCtrlPt();
  }

  public Point2D getTrueEnd() {
    return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlPt());
  }

  public void setEnd(Point2D end) {
    curve.setCurve(curve.getP1(), curve.getCtrlPt(), end);
  }

  /**
   * Only the line start moves; the joint stays put.
   */
  public void setStart(Point2D start) {
    line.setLine(start, line.getP2());
  }

  /**
   * Eight doubles are written: the line, then the curve control and curve end.
   */
  public void write(DataOutputStream dos) throws java.io.IOException {
    dos.writeDouble(line.x1);
    dos.writeDouble(line.y1);
    dos.writeDouble(line.x2);
    dos.writeDouble(line.y2);
    dos.writeDouble(curve.ctrlx);
    dos.writeDouble(curve.ctrly);
    dos.writeDouble(curve.x2);
    dos.writeDouble(curve.y2);
  }

  public void read(DataInputStream dis, short code) throws java.io.IOException {
    line.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    // The curve start is rebuilt from the line end just read, restoring the shared joint.
    curve.setCurve(line.x2, line.y2, dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
  }
}
