/*
 * Models a route as one cubic Bezier curve and gives it the same route operations as the
 * straight-segment stencil. The stored curve keeps its real Bezier control points, while the
 * editing handles and the bounding box use positions derived from them by CubicHelper.mockCtrl1
 * and mockCtrl2. Edits to those positions go back through CubicHelper.ctrl1 and ctrl2 to become
 * new control points, so move and the handles convert out, change the points, and convert back.
 * Persistence writes and reads the four stored points as eight doubles in one fixed order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.util.CubicHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A base class for handling the generic double curve movement Stencils.
 * @see DoubleCurvedScreenStencil
 * @see DoubleCurvedCutStencil
 * @see DoubleCurvedDribbleStencil
 * @see DoubleCurvedPassStencil
 */
public abstract class DoubleCurveStencil extends RouteStencil {

    /**
     * Holds the start, the two stored control points and the end; every geometric method reads or
     * replaces this single curve.
     */
    private CubicCurve2D.Double curve = new CubicCurve2D.Double();

    public DoubleCurveStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2,
                              RouteType type) {
        super(type);
        curve.setCurve(x1, y1, xC1, yC1, xC2, yC2, x2, y2);
    }

    @Override
    public Stencil copy() {
        // copyRoute supplies the instance, and the cast requires it to be a DoubleCurveStencil
        // subclass.
        DoubleCurveStencil copy = (DoubleCurveStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Copies all eight coordinates into the target's own curve object, so the two stencils never
     * share geometry.
     */
    public void copyGeometry(DoubleCurveStencil targetStencil) {
        targetStencil.curve.x1 = curve.x1;
        targetStencil.curve.y1 = curve.y1;
        targetStencil.curve.x2 = curve.x2;
        targetStencil.curve.y2 = curve.y2;
        targetStencil.curve.ctrlx1 = curve.ctrlx1;
        targetStencil.curve.ctrly1 = curve.ctrly1;
        targetStencil.curve.ctrlx2 = curve.ctrlx2;
        targetStencil.curve.ctrly2 = curve.ctrly2;
    }

    @Override
    public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
        /* this routing pattern always does a "global fix" whereby the route simply changes its type, but doesn't
         * try to localize the changed areas of the route such as by altering the curvature. */
        DoubleCurveStencil newStencil = null;
        // Null is returned for the current type and for any type outside the four cases.
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
                case CUT:
                    // Created at (0,0) only to pick the subclass; copyGeometry then replaces all
                    // eight coordinates.
                    newStencil = new DoubleCurvedCutStencil(0.0, 0.0);
                    break;
                case DRIBBLE:
                    newStencil = new DoubleCurvedDribbleStencil(0.0, 0.0);
                    break;
                case SCREEN:
                    newStencil = new DoubleCurvedScreenStencil(0.0, 0.0);
                    break;
                case PASS:
                    newStencil = new DoubleCurvedPassStencil(0.0, 0.0);
                    break;
            }
            if (newStencil != null) {
                copyGeometry(newStencil);
            }
        }
        return newStencil;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoubleCurveStencil)) return false;

        final DoubleCurveStencil that = (DoubleCurveStencil) o;

        // Only the curve is compared, not the route type.
        if (!Geometry.isEqual(curve, that.curve)) return false;

        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        //figure out what type of head to display
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(curve);
        if (getHead() == 0) {
            // For a cubic Bezier the end tangent runs from the second control point to the end, so
            // the cap follows the curve's final direction. It is drawn only when getHead() is 0.
            renderCap(g, props, curve.getCtrlP2(), curve.getP2());
        }
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        // A flattening iterator with flatness 0.5 yields only move-to and line-to segments, which
        // approximate the curve by short chords tested one by one.
        PathIterator pit = curve.getPathIterator(null, 0.5);
        double[] coords = new double[6];
        // These are overwritten by the first move-to before any chord is tested.
        double lastX = 0;
        double lastY = 0;
        while (!pit.isDone()) {
            int type = pit.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    // Returns on the first chord that touches the rectangle; the orientation
                    // argument is ignored.
                    if (rect.intersectsLine(lastX, lastY, coords[0], coords[1])) {
                        return true;
                    }
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                default:
                    //We should never get anything else because Bezier curves only move once at the beginning, and then
                    //just connect the beziers.
                    assert false;
                    break;
            }
            pit.next();
        }
        return false;
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // getP1 and getP2 return copies, so the points can be shifted here without touching the
        // curve until setCurve runs.
        Point2D p1 = curve.getP1();
        Point2D p2 = curve.getP2();
        // The handle positions must be derived before the endpoints are shifted, because they come
        // from the original four points. If p1 were shifted first, mockCtrl1 would mix a moved
        // endpoint with unmoved controls.
        Point2D ctrl1 = CubicHelper.mockCtrl1(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
        Point2D ctrl2 = CubicHelper.mockCtrl2(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
        // All four points, the endpoints and both handles, get the same shift through
        // autorangeX/autorangeY.
        p1.setLocation(autorangeX(p1.getX() + dx, bounds), autorangeY(p1.getY() + dy, bounds));
        p2.setLocation(autorangeX(p2.getX() + dx, bounds), autorangeY(p2.getY() + dy, bounds));
        ctrl1.setLocation(autorangeX(ctrl1.getX() + dx, bounds), autorangeY(ctrl1.getY() + dy, bounds));
        ctrl2.setLocation(autorangeX(ctrl2.getX() + dx, bounds), autorangeY(ctrl2.getY() + dy, bounds));
        // The shifted handle positions go back through ctrl1/ctrl2 to give the new stored control
        // points.
        curve.setCurve(p1,
                CubicHelper.ctrl1(p1, ctrl1, ctrl2, p2),
                CubicHelper.ctrl2(p1, ctrl1, ctrl2, p2),
                p2);
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The handle positions are derived once here and captured by the anonymous handles below.
        // If the curve changes some other way, dragging one handle still uses the other handle's
        // position from when this array was built.
        Point2D ctrl1 = CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        Point2D ctrl2 = CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        return new ControlPoint[]{
                new ControlPoint(this, curve.getX1(), curve.getY1()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Dragging an endpoint keeps both stored control points unchanged, so only
                        // that end moves.
                        curve.setCurve(x, y,
                                curve.getCtrlX1(), curve.getCtrlY1(),
                                curve.getCtrlX2(), curve.getCtrlY2(),
                                curve.getX2(), curve.getY2());
                    }
                },
                new ControlPoint(this, curve.getX2(), curve.getY2()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        curve.setCurve(curve.getX1(), curve.getY1(),
                                curve.getCtrlX1(), curve.getCtrlY1(),
                                curve.getCtrlX2(), curve.getCtrlY2(),
                                x, y);

                    }
                },
                new ControlPoint(this, ctrl1.getX(), ctrl1.getY(), Color.yellow, true) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Rebuilds both stored control points from the dragged position of the
                        // first handle and the captured position of the second.
                        curve.setCurve(
                                curve.getP1(),
                                CubicHelper.ctrl1(curve.getP1(), new Point2D.Double(x, y), ctrl2, curve.getP2()),
                                CubicHelper.ctrl2(curve.getP1(), new Point2D.Double(x, y), ctrl2, curve.getP2()),
                                curve.getP2());
                    }
                },
                new ControlPoint(this, ctrl2.getX(), ctrl2.getY(), Color.yellow, true) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Mirrors the first handle, combining the second handle's new position
                        // with the captured first one.
                        curve.setCurve(
                                curve.getP1(),
                                CubicHelper.ctrl1(curve.getP1(), ctrl1, new Point2D.Double(x, y), curve.getP2()),
                                CubicHelper.ctrl2(curve.getP1(), ctrl1, new Point2D.Double(x, y), curve.getP2()),
                                curve.getP2());
                    }
                }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The box covers the endpoints and both derived handle positions, not the stored control
        // points.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(
                curve.getX1(),
                curve.getY1(),
                0, 0);
        boundingBox.add(curve.getX2(), curve.getY2());
        boundingBox.add(CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        boundingBox.add(CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        // Same flat-box guard: a width or height of 0 is widened by 0.1 from the start point.
        if (boundingBox.getWidth() == 0) {
            boundingBox.add(curve.getX1() + 0.1, curve.getY1());
        }
        if (boundingBox.getHeight() == 0) {
            boundingBox.add(curve.getX1(), curve.getY1() + 0.1);
        }
        return boundingBox;
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Transforming the four defining points is enough, because an affine map of a Bezier curve
        // equals the Bezier curve of the mapped points.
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

    @Override
    public Point2D getStart() {
        // getP1 returns a new point, so changing it does not move the curve.
        return curve.getP1();
    }

    @Override
    public Point2D getEnd() {
        return curve.getP2();
    }

    /**
     * Returns the stored Bezier control point, not the handle position shown for editing.
     */
    public Point2D getCtrl1() {
        return curve.getCtrlP1();
    }

    public Point2D getCtrl2() {
        return curve.getCtrlP2();
    }

    @Override
    public Point2D getTrueEnd() {
        // Uses the second control point as the reference, which is the direction the curve arrives
        // from at its end.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlP2());
    }

    @Override
    public void setStart(Point2D start) {
        // Only the start moves; both stored control points stay where they were.
        curve.setCurve(start, curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
    }

    @Override
    public void setEnd(Point2D end) {
        curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), end);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The order is start, control 1, control 2, end, and read must consume the same order.
        dos.writeDouble(curve.x1);
        dos.writeDouble(curve.y1);
        dos.writeDouble(curve.ctrlx1);
        dos.writeDouble(curve.ctrly1);
        dos.writeDouble(curve.ctrlx2);
        dos.writeDouble(curve.ctrly2);
        dos.writeDouble(curve.x2);
        dos.writeDouble(curve.y2);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        // Arguments evaluate left to right, so the eight reads match the order of write. The code
        // argument is not used.
        curve.setCurve(dis.readDouble(), dis.readDouble(),
                dis.readDouble(), dis.readDouble(),
                dis.readDouble(), dis.readDouble(),
                dis.readDouble(), dis.readDouble());
    }
}
