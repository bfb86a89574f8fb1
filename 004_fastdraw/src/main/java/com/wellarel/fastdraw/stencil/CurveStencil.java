package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p/>
 * Object representing a curved route on the court.  It is defined by end points and
 * a control point and is rendered internally as a QuadCurve2D.
 *
 */
public abstract class CurveStencil extends RouteStencil {
    /**
     * A quadratic curve in 2D space.  It is drawn between endpoints, \( p_1 \) and \( p_2 \), and has a control
     * point \( p_c \).  Parametrically,
     * <pre>
     * p(t) = (p_1 (1 - t) + p_c t) (1 - t) + (p_c (1 - t) + p_2 t) t.
     * </pre>
     */
    protected QuadCurve2D.Double curve = new QuadCurve2D.Double();


    /**
     * Factory method to create a route stencil of the desired type.
     *
     * @param route   The type of the route. See {@link RouteType}
     * @param startX  The x component of the starting point of the route.
     * @param startY  The y component of the starting point of the route.
     * @param midX    The x component of the control point of the route.
     * @param midY    The y component of the control point of the route.
     * @param finishX The x component of the end of the route.
     * @param finishY The y component of the end of the route.
     * @return the route <code>{@link Stencil}</code>, or null for an unsupported route type.
     */
    public static CurveStencil create(RouteType route, double startX, double startY, double midX, double midY,
                                      double finishX, double finishY) {
        // Each supported route type maps to its curved subclass; any other type fails the
        // assertion when assertions are on, and otherwise returns null.
        switch (route) {
            case CUT:
                return new CurvedCutStencil(startX, startY, midX, midY, finishX, finishY);
            case PASS:
                return new CurvedPassStencil(startX, startY, midX, midY, finishX, finishY);
            case SCREEN:
                return new CurvedScreenStencil(startX, startY, midX, midY, finishX, finishY);
            case DRIBBLE:
                return new CurvedDribbleStencil(startX, startY, midX, midY, finishX, finishY);
            default:
                assert false;
                return null;
        }
    }

    /**
     * Protected Constructor for a CurveStencil object with start point \((x_1, y_1)\) control point \((x_c, y_c)\) and endpoint \((x_2, y_2)\) and type \(t\).
     *
     * @param x_1         The \(x\) component of first end point \( p_1 \) of quadratic curve \( p(t) \).
     * @param y_1         The \(y\) component of first end point \( p_1 \) of quadratic curve \( p(t) \).
     * @param x_c         The \(x\) component of control point \( p_c \) of quadratic curve \( p(t) \).
     * @param y_c         The \(y\) component of control point \( p_c \) of quadratic curve \( p(t) \).
     * @param x_2         The \(x\) component of second end point \( p_2 \) of quadratic curve \( p(t) \).
     * @param y_2         The \(y\) component of second end point \( p_2 \) of quadratic curve \( p(t) \).
     * @param routeType The type of route stencil.
     */
    protected CurveStencil(double x_1, double y_1, double x_c, double y_c, double x_2, double y_2, RouteType routeType) {
        // initialize the route type
        super(routeType);

        // create the curve
        curve.setCurve(x_1, y_1, x_c, y_c, x_2, y_2);
    }

    /**
     * Creates a copy of stencil.
     *
     * @return a copy of the <code>{@link Stencil}</code>.
     */
    public Stencil copy() {
        // copyRoute is expected to return an object of this same concrete class, so the cast
        // holds; the geometry is then copied onto it separately.
        CurveStencil copy = (CurveStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * This copies the six curve coordinates field by field into the target's own curve, so the two
     * stencils never share one QuadCurve2D instance.
     */
    public void copyGeometry(CurveStencil targetStencil) {
        targetStencil.curve.x1 = curve.x1;
        targetStencil.curve.y1 = curve.y1;
        targetStencil.curve.x2 = curve.x2;
        targetStencil.curve.y2 = curve.y2;
        targetStencil.curve.ctrlx = curve.ctrlx;
        targetStencil.curve.ctrly = curve.ctrly;
    }

    /**
     * Create a copy of the stencil, except with a new route type.
     *
     * @param newRouteType the new route type
     * @return the new stencil, or null if new route type is the same as the current one
     */
    public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
        // This stays null when the type is unchanged or has no curved subclass, and callers must
        // handle that.
        RouteStencil newStencil = null;

        // if the new route type isn't already the route type
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
                case CUT:
                    // The placeholder start of (0, 0) only seeds a default shape; copyGeometry
                    // below overwrites every point.
                    newStencil = new CurvedCutStencil(0, 0);
                    break;
                case PASS:
                    newStencil = new CurvedPassStencil(0, 0);
                    break;
                case SCREEN:
                    newStencil = new CurvedScreenStencil(0, 0);
                    break;
                case DRIBBLE:
                    newStencil = new CurvedDribbleStencil(0, 0);
                    break;
                default:
                    break;

            }
            // This guard skips the copy for the default case, where no stencil was built.
            if (newStencil != null) {
                copyGeometry((CurveStencil) newStencil);
            }
        }

        return newStencil;
    }

    /**
     * Determines whether two Stencils objects have identical curve geometry.
     *
     * @param other a <code>Stencil</code> class object.
     * @return <code>true</code> if same, <code>false</code> otherwise.
     */
    public boolean equals(Object other) {
        // Equality compares only curve geometry, not route type, so a curved cut and a curved pass
        // with the same points are equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof CurveStencil)) {
            return false;
        }

        final CurveStencil that = (CurveStencil) other;

        if (!Geometry.isEqual(this.curve, that.curve)) {
            return false;
        }
        return true;
    }

    /**
     * Draw the route on the graphics context provided
     *
     * @param g     The graphics context
     * @param props the render properties
     */
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(curve);

        // The cap is drawn only when the head value is 0. Its direction runs from the control
        // point to the end point, which is the curve's tangent at p2.
        if (getHead() == 0) {
            renderCap(g, props, curve.getCtrlPt(), curve.getP2());
        }
    }

    /**
     * Determines whether the route stencil intersects a rectangle
     *
     * @param r the other rectangle
     * @return <code>true</code> if intersection occurs, <code>false</code> otherwise.
     */
    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        // The orientation is not used; the test runs against the curve shape itself.
        return (intersectsShape(r, curve));
    }

    /**
     * Translate the stencil by (dx, dy), autoranged to not go beyond the given bounds
     *
     * @param dx     change in x
     * @param dy     change in y
     * @param bounds bounds to autorange inside
     */
    public void move(double dx, double dy, Rectangle2D bounds) {
        // get the center of the parabola
        double parabola_center_x = curve.getCtrlX();
        // The point on a quadratic curve at t = 0.5 is (ctrl + (p1 + p2) / 2) / 2. For example, p1
        // = (0, 0), p2 = (4, 0) and ctrl = (2, 4) give the center (2, 2).
        parabola_center_x += (curve.getX1() + curve.getX2()) / 2;
        parabola_center_x /= 2;

        double parabola_center_y = curve.getCtrlY();
        parabola_center_y += (curve.getY1() + curve.getY2()) / 2;
        parabola_center_y /= 2;

        // find the autoranged position of the center (at the governing point)
        double governing_x = autorangeX(parabola_center_x + dx, bounds);
        double governing_y = autorangeY(parabola_center_y + dy, bounds);

        // the ctrl point is derived from the autoranged governing point
        double ctrl_x = governing_x;
        double ctrl_y = governing_y;

        // update the ctrl point to be at the proper place
        ctrl_x = 2 * ctrl_x - (curve.getX1() + curve.getX2()) / 2;
        ctrl_y = 2 * ctrl_y - (curve.getY1() + curve.getY2()) / 2;

        // since the ctrl point is relative to the initial point, correct
        // for the change that we have already made to the initial point, by
        // subtracting off the amount by which we will move the initial point again
        ctrl_x -= dx;
        ctrl_y -= dy;

        // get the autoranged initial point
        double x1 = autorangeX(curve.getX1() + dx, bounds);
        double y1 = autorangeY(curve.getY1() + dy, bounds);

        // autorange the 2nd endpoint
        double x2 = autorangeX(curve.getX2() + dx, bounds);
        double y2 = autorangeY(curve.getY2() + dy, bounds);

        // update the location of the curve
        curve.setCurve(x1, y1, ctrl_x, ctrl_y, x2, y2);
    }

    /**
     * Get array of controls for this stencil
     *
     * @return an array of <code>{@link ControlPoint}</code>
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {

        // Each handle's move receives absolute coordinates, not deltas, and rebuilds the whole
        // curve with the other two points kept as they are.
        ControlPoint[] controlPoints = {
                new ControlPoint(this, curve.getX1(), curve.getY1()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
                    }
                },
                new ControlPoint(this, curve.getX2(), curve.getY2()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x, y);
                    }
                },
                // the middle handle sits on the curve at t = 0.5
                new ControlPoint(this, (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2,
                        (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2, Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        // The middle handle is dragged along the curve at t = 0.5, so the control
                        // point is solved back as 2 * handle - (p1 + p2) / 2.
                        curve.setCurve(curve.getX1(), curve.getY1(), 2 * x - (curve.getX1() + curve.getX2()) / 2, 2 * y - (curve.getY1() + curve.getY2()) / 2, curve.getX2(), curve.getY2());
                    }
                }};

        return controlPoints;
    }

    /**
     * Get the rectangle that would enclose the the unexpanded stencil
     *
     * @return a <code>Rectangle2D</code> rectangle.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The box covers both endpoints and the point at t = 0.5, not the control point. It may
        // not enclose every part of the curve's bulge.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
        boundingBox.add(curve.getX2(), curve.getY2());
        boundingBox.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2,
                (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2);
        // A zero width or height is widened by 0.1, so a perfectly straight horizontal or vertical
        // route still has an area to hit.
        if (boundingBox.getWidth() == 0) {
            boundingBox.add(curve.getX1() + 0.1, curve.getY1());
        }
        if (boundingBox.getHeight() == 0) {
            boundingBox.add(curve.getX1(), curve.getY1() + 0.1);
        }
        return boundingBox;
    }

    /**
     * Apply a transform to the stencil geometry
     *
     * @param t a <code>AffineTransform</code> object.
     */
    public void applyTransform(AffineTransform t) {
        // transform the three points defining the stencil
        Point2D.Double A = new Point2D.Double(curve.getX1(), curve.getY1());
        Point2D.Double At = new Point2D.Double();

        Point2D.Double B = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
        Point2D.Double Bt = new Point2D.Double();

        Point2D.Double C = new Point2D.Double(curve.getX2(), curve.getY2());
        Point2D.Double Ct = new Point2D.Double();

        // Transforming the three defining points is enough, because an affine transform of a
        // quadratic Bezier curve equals the curve built from the transformed points.
        t.transform(A, At);
        t.transform(B, Bt);
        t.transform(C, Ct);

        // apply to the curve
        curve.setCurve(At, Bt, Ct);
    }

    /**
     * Returns the start point of the stencil.
     *
     * @return the start point of the stencil.
     */
    public Point2D getStart() {
        return curve.getP1();
    }

    /**
     * Set the start point for the stencil.
     *
     * @param start the new start point.
     */
    public void setStart(Point2D start) {
        curve.setCurve(start, curve.getCtrlPt(), curve.getP2());
    }

    /**
     * Get the control point of the stencil.
     *
     * @return <code>Point2D</code> the control point of the stencil.
     */
    public Point2D getCtrl() {
        return curve.getCtrlPt();
    }

    /**
     * Get the end point of this stencil.
     *
     * @return the end point
     */
    public Point2D getEnd() {
        return curve.getP2();
    }

    /**
     * Get the true end of the stencil. This is the end point offset by the length of the head.
     *
     * @return the true end point.
     */
    public Point2D getTrueEnd() {
        // The end is pulled back by the head length along the line toward the control point, which
        // is the tangent direction at p2.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlPt());
    }

    /**
     * Set the end point of the stencil.
     *
     * @param end the new end point
     */
    public void setEnd(Point2D end) {
        curve.setCurve(curve.getP1(), curve.getCtrlPt(), end);
    }

    /**
     * Update this route with a new control and true end point
     *
     * @param ctrl the new control point
     * @param end  the true end point
     */
    public void update(Point2D ctrl, Point2D end) {
        // The end is stored as given, so a caller passing the true end point gets no head offset
        // added back here.
        curve.setCurve(curve.getP1(), ctrl, end);
    }


    /**
     * Persist the stencil to a data output stream
     *
     * @param out the data output stream to write to
     */
    public void write(DataOutputStream out) throws IOException {
        // The write order is x1, y1, ctrlx, ctrly, x2, y2. read consumes the values in the same
        // order, so both methods must change together.
        out.writeDouble(curve.x1);
        out.writeDouble(curve.y1);
        out.writeDouble(curve.ctrlx);
        out.writeDouble(curve.ctrly);
        out.writeDouble(curve.x2);
        out.writeDouble(curve.y2);
    }

    /**
     * Read stencil data from a data input stream
     *
     * @param in the data input stream to read from
     * @throws IOException if reading fails
     */
    public void read(DataInputStream in, short version) throws IOException {
        // Java evaluates arguments from left to right, so the reads follow the order used by
        // write. The version argument is not consulted.
        curve.setCurve(in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble(),
                in.readDouble());
    }

}
