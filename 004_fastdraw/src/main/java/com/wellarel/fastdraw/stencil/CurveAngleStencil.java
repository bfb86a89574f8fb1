/*
 * Route made of a quadratic curve followed by a straight segment that starts where the curve ends.
 * Editing goes through four handles: the curve start, the shared corner, the curve's midpoint and
 * the line's end. Each handle rewrites the geometry so that the corner stays shared. move shifts
 * everything within bounds while keeping the curve's shape. Hit testing flattens the curve into
 * short segments. Serialization writes the curve and only the line's end, and read rebuilds the
 * line's start from the curve. copyWithNewRouteType maps each route type to a concrete subclass.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class CurveAngleStencil extends RouteStencil {
    /**
     * The curve's end point and the line's start point are kept equal by the constructor, the
     * corner handle and read. setStart and setEnd leave that corner alone.
     */
    private QuadCurve2D.Double curve;
    private Line2D.Double line;

    /**
     * Parameter order: (x1, y1) is the curve start, (x2, y2) the curve's control point, (x, y) the
     * corner and (x3, y3) the line end.
     */
    public CurveAngleStencil(double x1, double y1, double x2, double y2,
                             double x, double y, double x3, double y3,
                             RouteType type) {
        super(type);
        curve = new QuadCurve2D.Double();
        curve.setCurve(x1, y1, x2, y2, x, y);
        line = new Line2D.Double();
        line.setLine(x, y, x3, y3);
    }

    /**
     * This does a full deep copy of all the geometry of the stencil
     *
     * @return new stencil
     */
    @Override
    public Stencil copy() {
        CurveAngleStencil copy = (CurveAngleStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Copies values field by field into the target's existing curve and line, so the two stencils
     * share no geometry objects.
     */
    public void copyGeometry(CurveAngleStencil targetStencil) {
        targetStencil.line.x1 = this.line.x1;
        targetStencil.line.y1 = this.line.y1;
        targetStencil.line.x2 = this.line.x2;
        targetStencil.line.y2 = this.line.y2;

        targetStencil.curve.x1 = this.curve.x1;
        targetStencil.curve.y1 = this.curve.y1;
        targetStencil.curve.ctrlx = this.curve.ctrlx;
        targetStencil.curve.ctrly = this.curve.ctrly;
        targetStencil.curve.x2 = this.curve.x2;
        targetStencil.curve.y2 = this.curve.y2;
    }

    @Override
    public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
        CurveAngleStencil newStencil = null;
        // Returns null when the type is unchanged or is not one of the four cases listed. New
        // stencils are built at the origin and then given this geometry, and nothing else is
        // copied.
        if (newRouteType != this.getMotionType()) {
            switch (newRouteType) {
                case CUT:
                    newStencil = new CurveAngleCutStencil(0, 0);
                    break;
                case DRIBBLE:
                    newStencil = new CurveAngleDribbleStencil(0, 0);
                    break;
                case SCREEN:
                    newStencil = new CurveAngleScreenStencil(0, 0);
                    break;
                case PASS:
                    newStencil = new CurveAnglePassStencil(0, 0);
                    break;
            }
            if (newStencil != null) copyGeometry(newStencil);
        }

        return newStencil;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurveAngleStencil)) return false;
        CurveAngleStencil that = (CurveAngleStencil) o;

        // Equality here rests on the curve and line geometry alone.
        if (!Geometry.isEqual(curve, that.curve)) return false;
        if (!Geometry.isEqual(line, that.line)) return false;

        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(curve);
        g.draw(line);

        // The cap is drawn only when getHead() returns 0, and it is oriented along the line from
        // the corner to the end.
        if (getHead() == 0)
            this.renderCap(g, props, line.getP1(), line.getP2());
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        // With a flatness of 0.5 the iterator yields only move and line segments. The curve is
        // therefore tested as a chain of short straight pieces before the straight line is tested.
        PathIterator pit = curve.getPathIterator(null, 0.5);
        double coords[] = new double[6];
        int type;
        double lastX = 0, lastY = 0, length = 0;
        while (!pit.isDone()) {
            type = pit.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    // Stops at the first piece that crosses rect. Otherwise the end of the piece
                    // becomes the start of the next one.
                    if (rect.intersectsLine(lastX, lastY, coords[0], coords[1])) {
                        return true;
                    } else {
                        lastX = coords[0];
                        lastY = coords[1];
                    }
                    break;
                default:  // should never happen
                    assert (false);
            }
            pit.next();
        }

        return line.intersects(rect);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        line.setLine(
                autorangeX(line.getX1() + dx, bounds), autorangeY(line.getY1() + dy, bounds),
                autorangeX(line.getX2() + dx, bounds), autorangeY(line.getY2() + dy, bounds)
        );

        // The curve's point at t = 0.5 equals (ctrl + (p1 + p2) / 2) / 2, the same spot as the
        // midpoint handle. It is ranged like the other points.
        double ctrlX = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2;
        double ctrlY = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2;
        // Solves back for the control point using the old endpoints, which are only replaced
        // below. With no ranging this gives ctrl + dx, so the shape is unchanged. If the midpoint
        // was ranged, the new curve passes through the ranged midpoint once its endpoints have
        // moved by dx and dy.
        ctrlX = 2 * autorangeX(ctrlX + dx, bounds) - (curve.getX1() + curve.getX2()) / 2 - dx;
        ctrlY = 2 * autorangeY(ctrlY + dy, bounds) - (curve.getY1() + curve.getY2()) / 2 - dy;

        curve.setCurve(
                autorangeX(curve.getX1() + dx, bounds), autorangeY(curve.getY1() + dy, bounds),
                ctrlX, ctrlY,
                autorangeX(curve.getX2() + dx, bounds), autorangeY(curve.getY2() + dy, bounds)
        );
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // Handles in order: the curve start, the corner (which moves the curve end and the line
        // start together), the curve midpoint, and the line end.
        return new ControlPoint[]{
                new ControlPoint(this, curve.getX1(), curve.getY1()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
                    }
                },
                new ControlPoint(this, curve.getX2(), curve.getY2()) {
                    // center
                    public void move(double x, double y, Rectangle2D bounds) {
                        curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x, y);
                        line.setLine(x, y, line.getX2(), line.getY2());
                    }
                },
                new ControlPoint(this,
                        (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2,
                        (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2,
                        Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Inverts the midpoint formula: ctrl = 2 * handle - (p1 + p2) / 2. For
                        // example, p1 (0, 0), p2 (4, 0) and ctrl (2, 4) put the handle at (2, 2);
                        // dragging it to (2, 3) gives ctrl (2, 6).
                        curve.setCurve(curve.getX1(), curve.getY1(),
                                2 * x - (curve.getX1() + curve.getX2()) / 2,
                                2 * y - (curve.getY1() + curve.getY2()) / 2,
                                curve.getX2(), curve.getY2());
                    }
                },
                new ControlPoint(this, line.getX2(), line.getY2()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        line.setLine(line.getX1(), line.getY1(), x, y);
                    }
                }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);

        boundingBox.add(curve.getX2(), curve.getY2());
        // Uses the curve's midpoint rather than its control point, which can lie well outside the
        // drawn curve.
        boundingBox.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2, (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2);
        boundingBox.add(line.getX1(), line.getY1());
        boundingBox.add(line.getX2(), line.getY2());
        // Avoid a box with zero width or height
        if (boundingBox.getWidth() == 0) boundingBox.add(line.getX1() + 0.1, line.getY1());
        if (boundingBox.getHeight() == 0) boundingBox.add(line.getX1(), line.getY1() + 0.1);
        return boundingBox;
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // All five points go through t, including the control point. For an affine map this moves
        // the curve exactly as if every point on it were transformed. The corner is transformed
        // twice, once as the line start and once as the curve end, with equal results.
        Point2D.Double A = new Point2D.Double(line.getX1(), line.getY1());
        Point2D.Double At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line.getX2(), line.getY2());
        Point2D.Double Bt = new Point2D.Double();
        t.transform(A, At);
        t.transform(B, Bt);
        line.setLine(At, Bt);

        Point2D.Double A1 = new Point2D.Double(curve.getX1(), curve.getY1());
        Point2D.Double At1 = new Point2D.Double();
        Point2D.Double B1 = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
        Point2D.Double Bt1 = new Point2D.Double();
        Point2D.Double C = new Point2D.Double(curve.getX2(), curve.getY2());
        Point2D.Double Ct = new Point2D.Double();
        t.transform(A1, At1);
        t.transform(B1, Bt1);
        t.transform(C, Ct);

        curve.setCurve(At1, Bt1, Ct);
    }

    @Override
    public Point2D getStart() {
        // getP1 and getCtrlPt build new points, so changing the result does not change the curve.
        return curve.getP1();
    }

    @Override
    public Point2D getEnd() {
        return line.getP2();
    }

    public Point2D getCtrl() {
        return curve.getCtrlPt();
    }

    public Line2D.Double getLine() {
        // Returns the live line, so changes to it reshape the stencil directly.
        return line;
    }

    /**
     * Returns the true endpoint of the stencil, which can vary from the control point in some stencils
     *
     * @return Point2D - where the stencil ends
     */
    @Override
    public Point2D getTrueEnd() {
        return Geometry.offsetPoint(line.getP2(), -this.getHeadOffset(), line.getP1());
    }

    @Override
    public void setStart(Point2D start) {
        // Only the curve start changes. The control point and the corner stay put.
        curve.setCurve(start, curve.getCtrlPt(), curve.getP2());
    }

    @Override
    public void setEnd(Point2D end) {
        line.setLine(line.getP1(), end);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Writes eight doubles: curve start, control point, corner, then line end. The line start
        // is not written because it equals the corner.
        dos.writeDouble(this.curve.x1);
        dos.writeDouble(this.curve.y1);
        dos.writeDouble(this.curve.ctrlx);
        dos.writeDouble(this.curve.ctrly);
        dos.writeDouble(this.curve.x2);
        dos.writeDouble(this.curve.y2);
        dos.writeDouble(this.line.x2);
        dos.writeDouble(this.line.y2);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        curve.setCurve(
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble()
        );
        // The line start is rebuilt from the curve end just read, which restores the shared
        // corner.
        line.setLine(
                curve.x2,
                curve.y2,
                dis.readDouble(),
                dis.readDouble()
        );
    }
}
