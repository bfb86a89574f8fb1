/*
 * Models a route drawn as a straight segment followed by a cubic Bezier curve that starts where
 * the segment ends. It implements the RouteStencil operations for that shape: drawing, hit
 * testing, dragging, bounds, affine transforms and binary storage. The segment and the curve share
 * their joint point, and each method that changes the joint updates both shapes with the same
 * value. For moving, dragging and bounds, the curve is handled through two handle points from
 * CubicHelper.mockCtrl1/mockCtrl2, which CubicHelper.ctrl1/ctrl2 turn back into real Bezier
 * controls. Concrete subclasses fix the route type, and copyWithNewRouteType swaps between four of
 * them by building a new stencil and copying the geometry across.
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
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AngleDoubleCurveStencil extends RouteStencil {
    // the path has a line segment at the beginning, and a cubic curve after that

    private Line2D.Double line;
    /**
     * Invariant: curve's start equals line's end. The constructor, the joint control point, move,
     * applyTransform and read all set the two together, and write relies on it by not storing the
     * curve start.
     */
    private CubicCurve2D.Double curve;

    /**
     * Arguments are the line from (x, y) to (x2, y2), then the curve's two control points and its
     * end (x3, y3); the curve start is taken from (x2, y2).
     */
    public AngleDoubleCurveStencil(double x, double y, double x2, double y2, double cx, double cy,
                            double cx2, double cy2, double x3, double y3, RouteType type) {
        super(type);
        line = new Line2D.Double();
        curve = new CubicCurve2D.Double();
        line.setLine(x, y, x2, y2);
        curve.setCurve(x2, y2, cx, cy, cx2, cy2, x3, y3);
    }

    @Override
    public Stencil copy() {
        // copyRoute is expected to return an instance of the same concrete subclass, so the cast
        // holds; copyGeometry then overwrites its shapes with this stencil's coordinates.
        AngleDoubleCurveStencil copy = (AngleDoubleCurveStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Writes coordinates field by field into the target's own line and curve objects, so the two
     * stencils never share a shape and later edits to one do not affect the other.
     */
    public void copyGeometry(AngleDoubleCurveStencil targetStencil) {
        targetStencil.line.x1 = line.x1;
        targetStencil.line.y1 = line.y1;
        targetStencil.line.x2 = line.x2;
        targetStencil.line.y2 = line.y2;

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
        // Stays null, and null is returned, when the requested type equals the current one or is
        // not one of the four listed types.
        AngleDoubleCurveStencil newStencil = null;
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
            case CUT:
                // The (0, 0) arguments only seed the new stencil; copyGeometry below replaces all
                // of its line and curve coordinates.
                newStencil = new AngleDoubleCurveCutStencil(0, 0);
                break;
            case DRIBBLE:
                newStencil = new AngleDoubleCurveDribbleStencil(0, 0);
                break;
            case SCREEN:
                newStencil = new AngleDoubleCurveScreenStencil(0, 0);
                break;
            case PASS:
                newStencil = new AngleDoubleCurvePassStencil(0, 0);
                break;
            default:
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
        // Equality looks only at the two shapes, compared through Geometry.isEqual; no other state
        // is compared.
        if (!(o instanceof AngleDoubleCurveStencil)) return false;

        AngleDoubleCurveStencil that = (AngleDoubleCurveStencil) o;

        if (!Geometry.isEqual(line, that.line)) return false;
        if (!Geometry.isEqual(curve, that.curve)) return false;

        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(line);
        g.draw(curve);

        // The cap is drawn only when getHead() is 0, and it is aimed along the last stretch of the
        // curve, from the second control point to the end point.
        if (getHead() == 0) {
            renderCap(g, props, curve.getCtrlP2(), curve.getP2());
        }
    }

    @Override
    public boolean intersects(Rectangle2D r, Court.Orientation o) {
        // Flattening with flatness 0.5 turns the curve into straight pieces, each of which is
        // tested against the rectangle.
        PathIterator pit = curve.getPathIterator(null, 0.5);
        double[] coords = new double[6];
        double lastX = 0, lastY = 0;

        while (!pit.isDone()) {
            int type = pit.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                lastX = coords[0];
                lastY = coords[1];
                break;
            case PathIterator.SEG_LINETO:
                if (r.intersectsLine(lastX, lastY, coords[0], coords[1])) {
                    return true;
                }

                lastX = coords[0];
                lastY = coords[1];
                break;
            // A flattened iterator yields only MOVETO and LINETO segments, so this branch is never
            // reached.
            default:
                assert (false);
            }

            pit.next();
        }

        // Reached only when no flattened curve piece hit the rectangle.
        return line.intersects(r);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // Every coordinate is shifted and then passed through autorangeX/autorangeY with the given
        // bounds; the line end and the curve start get identical inputs, so the joint stays
        // shared.
        line.setLine(autorangeX(line.getX1() + dx, bounds),
                autorangeY(line.getY1() + dy, bounds),
                autorangeX(line.getX2() + dx, bounds),
                autorangeY(line.getY2() + dy, bounds));

        Point2D p1 = curve.getP1();
        Point2D p2 = curve.getP2();
        // The handle points are shifted rather than the raw controls, so that the range adjustment
        // applies to handle positions; ctrl1/ctrl2 then rebuild the real controls from the moved
        // handles.
        Point2D ctrl1 = CubicHelper.mockCtrl1(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
        Point2D ctrl2 = CubicHelper.mockCtrl2(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);

        p1.setLocation(autorangeX(p1.getX() + dx, bounds),
                autorangeY(p1.getY() + dy, bounds));
        p2.setLocation(autorangeX(p2.getX() + dx, bounds),
                autorangeY(p2.getY() + dy, bounds));
        ctrl1.setLocation(autorangeX(ctrl1.getX() + dx, bounds),
                autorangeY(ctrl1.getY() + dy, bounds));
        ctrl2.setLocation(autorangeX(ctrl2.getX() + dx, bounds),
                autorangeY(ctrl2.getY() + dy, bounds));

        curve.setCurve(p1, CubicHelper.ctrl1(p1, ctrl1, ctrl2, p2), CubicHelper.ctrl2(p1, ctrl1, ctrl2, p2), p2);
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // These handle positions are captured once, when the control points are created. A drag
        // of one handle keeps the other handle at its captured position.
        Point2D ctrl1 = CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        Point2D ctrl2 = CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());

        // Order: line start, joint, curve end, then the two yellow handles. Moving the line start
        // or the curve end leaves the other shapes unchanged.
        return new ControlPoint[] {
            new ControlPoint(this, line.getX1(), line.getY1()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    line.setLine(x, y, line.getX2(), line.getY2());
                }
            },
            new ControlPoint(this, curve.getX1(), curve.getY1()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    // The joint is shared, so both the line end and the curve start move, and the
                    // curve controls stay where they were.
                    line.setLine(line.getX1(), line.getY1(), x, y);
                    curve.setCurve(x, y, curve.getCtrlX1(), curve.getCtrlY1(), curve.getCtrlX2(), curve.getCtrlY2(), curve.getX2(), curve.getY2());
                }
            },
            new ControlPoint(this, curve.getX2(), curve.getY2()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX1(), curve.getCtrlY1(), curve.getCtrlX2(), curve.getCtrlY2(), x, y);
                }
            },
            new ControlPoint(this, ctrl1.getX(), ctrl1.getY(), Color.YELLOW, true) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    // The dragged point is a handle, not a Bezier control point. Both real
                    // controls are recomputed from it together with the captured ctrl2 handle.
                    curve.setCurve(curve.getP1(), CubicHelper.ctrl1(curve.getP1(), new Point2D.Double(x, y), ctrl2, curve.getP2()), CubicHelper.ctrl2(curve.getP1(), new Point2D.Double(x, y), ctrl2, curve.getP2()), curve.getP2());
                }
            },
            new ControlPoint(this, ctrl2.getX(), ctrl2.getY(), Color.YELLOW, true) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    // Mirrors the ctrl1 handle: both real controls are recomputed from the
                    // dragged position and the captured ctrl1 handle.
                    curve.setCurve(curve.getP1(), CubicHelper.ctrl1(curve.getP1(), ctrl1, new Point2D.Double(x, y), curve.getP2()), CubicHelper.ctrl2(curve.getP1(), ctrl1, new Point2D.Double(x, y), curve.getP2()), curve.getP2());
                }
            }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The box covers the start, the joint, the end and both handle points; the real Bezier
        // control points are not added.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(),
                curve.getY1(), 0, 0);
        boundingBox.add(line.getX1(), line.getY1());
        boundingBox.add(curve.getX2(), curve.getY2());
        boundingBox.add(CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        boundingBox.add(CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        // Pads a flat box so it never has zero size. Example: a straight vertical route at x = 5
        // has width 0, and adding x = 5.1 gives it width 0.1.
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
        // Apply to the line
        Point2D.Double A = new Point2D.Double(line.getX1(),line.getY1());
        Point2D.Double At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line.getX2(),line.getY2());
        Point2D.Double Bt = new Point2D.Double();
        // Only endpoints are mapped, which is enough because an affine transform keeps straight
        // lines straight.
        t.transform(A,At); t.transform(B,Bt);
        line.setLine(At,Bt);

        // Apply to the curve
        Point2D.Double A1 = new Point2D.Double(curve.getX1(),curve.getY1());
        Point2D.Double At1 = new Point2D.Double();
        Point2D.Double B1 = new Point2D.Double(curve.getCtrlX1(),curve.getCtrlY1());
        Point2D.Double Bt1 = new Point2D.Double();
        Point2D.Double C = new Point2D.Double(curve.getCtrlX2(),curve.getCtrlY2());
        Point2D.Double Ct = new Point2D.Double();
        Point2D.Double D = new Point2D.Double(curve.getX2(),curve.getY2());
        Point2D.Double Dt = new Point2D.Double();
        // The joint is mapped once as the line end and once as the curve start; both inputs are
        // the same point, so they stay equal.
        t.transform(A1,At1); t.transform(B1,Bt1); t.transform(C,Ct); t.transform(D,Dt);
        curve.setCurve(At1,Bt1,Ct,Dt);
    }

    @Override
    public Point2D getStart() {
        // Line2D.getP1 returns a new point, so changing the result does not move the stencil.
        return line.getP1();
    }

    @Override
    public Point2D getEnd() {
        return curve.getP2();
    }

    /**
     * Returns the live segment; changing its end through this reference without also changing the
     * curve start breaks the shared joint.
     */
    public Line2D.Double getLine() {
        return line;
    }

    public Point2D getCtrl1() {
        return curve.getCtrlP1();
    }

    public Point2D getCtrl2() {
        return curve.getCtrlP2();
    }

    @Override
    public Point2D getTrueEnd() {
        // Moves the end point by the negated head offset, with the curve's second control point as
        // the reference direction.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlP2());
    }

    @Override
    public void setStart(Point2D start) {
        // Only the line start changes; the joint and the curve stay as they are.
        line.setLine(start, line.getP2());
    }

    @Override
    public void setEnd(Point2D end) {
        // The curve controls are kept as they are, so the curve bends differently toward the new
        // end.
        curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), end);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Stores 10 doubles (80 bytes): the line ends, the two curve controls, then the curve end.
        // The curve start is skipped because it equals the line end.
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

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        line.setLine(dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble());

        // Reads the doubles back in the same order write used. The curve start is rebuilt from the
        // line end that was just read.
        curve.setCurve(line.x2, line.y2,
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble());
    }
}
