/*
 * Models a route stencil drawn as a straight line whose end point is also the start of a quadratic
 * curve. The two shapes are the only geometry state, and code that edits one end of the join also
 * updates the other. The curve's midpoint at t = 0.5, (ctrl + (p1 + p2) / 2) / 2, serves as the
 * drag handle, a bounds point and the reference for moves; the control point is rebuilt from it by
 * ctrl = 2 * mid - (p1 + p2) / 2. Serialization writes eight doubles and rebuilds the shared join
 * point when reading.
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

/**
 * AngleCurveStencil Abstract superclass for stencils made of a straight line followed by a curve
 */
public abstract class AngleCurveStencil extends RouteStencil
{
    /**
     * The starting angled (straight) part of the stencil. As the start is moved,
     * the line moves as well.
     */
    private Line2D.Double line = new Line2D.Double();

    /**
     * The ending curved part of the stencil.
     */
    private QuadCurve2D.Double curve = new QuadCurve2D.Double();

    /**
     * Create an angle-curve stencil with the given route type.
     */
    public AngleCurveStencil(
        double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4,
        RouteStencil.RouteType type)
    {
        // The curve starts at (x2, y2), the line's end, so the two segments are joined from
        // construction onward.
        super(type);
        line.setLine(x1, y1, x2, y2);
        curve.setCurve(x2, y2, x3, y3, x4, y4);
    }

    @Override
    public Stencil copy()
    {
        // Coordinates are copied into the new stencil's own shape objects, so the copy and this
        // stencil never share a Line2D or QuadCurve2D.
        AngleCurveStencil copy = (AngleCurveStencil)copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Assigns coordinate fields instead of shape references, so later edits to either stencil
     * leave the other unchanged.
     */
    public void copyGeometry(AngleCurveStencil targetStencil) {
        targetStencil.line.x1 = line.x1;
        targetStencil.line.y1 = line.y1;
        targetStencil.line.x2 = line.x2;
        targetStencil.line.y2 = line.y2;
        targetStencil.curve.x1 = curve.x1;
        targetStencil.curve.y1 = curve.y1;
        targetStencil.curve.ctrlx = curve.ctrlx;
        targetStencil.curve.ctrly = curve.ctrly;
        targetStencil.curve.x2 = curve.x2;
        targetStencil.curve.y2 = curve.y2;
    }

    @Override
    public RouteStencil copyWithNewRouteType(RouteStencil.RouteType newRouteType) {
        // Returns null when the requested type equals the current one or matches none of the four
        // cases; the (0,0) construction geometry is then overwritten by copyGeometry.
        AngleCurveStencil newStencil = null;
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
                case CUT:
                    newStencil = new AngleCurveCutStencil(0,0);
                    break;
                case DRIBBLE:
                    newStencil = new AngleCurveDribbleStencil(0,0);
                    break;
                case SCREEN:
                    newStencil = new AngleCurveScreenStencil(0,0);
                    break;
                case PASS:
                    newStencil = new AngleCurvePassStencil(0,0);
                    break;
            }
            if (newStencil != null) {
                copyGeometry(newStencil);
            }
        }

        return newStencil;
    }

    /**
     * Only line and curve geometry are compared; route type and other inherited state play no
     * part.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AngleCurveStencil)) {
            return false;
        }

        final AngleCurveStencil that = (AngleCurveStencil)o;
        if (!Geometry.isEqual(line, that.line)) {
            return false;
        }
        if (!Geometry.isEqual(curve, that.curve)) {
            return false;
        }
        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props)
    {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(line);
        g.draw(curve);
        // The cap is drawn only when getHead() is 0, aimed along the direction from the control
        // point to the curve end.
        if (getHead() == 0) {
            renderCap(g, props, curve.getCtrlPt(), curve.getP2());
        }
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        // The curve is flattened with flatness 0.5 into line segments, and each segment is tested
        // against the rectangle; the first hit returns true early.
        PathIterator pit = curve.getPathIterator(null, .5);
        double[] coords = new double[6];
        double lastX = 0;
        double lastY = 0;
        int type;
        double length = 0;
        while (!pit.isDone()) {
            type = pit.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                lastX = coords[0];
                lastY = coords[1];
                break;

            case PathIterator.SEG_LINETO:
                if (rect.intersectsLine(lastX, lastY, coords[0], coords[1]))
                {
                    return true;
                }

                lastX = coords[0];
                lastY = coords[1];
                break;

            // A flattened path yields only move and line segments, so any other type is
            // unexpected.
            default:
                assert false;
                break;
            }
            pit.next();
        }
        // The straight part is tested only after no curve segment hit.
        return line.intersects(rect);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds)
    {
        // Each shifted endpoint goes through autorangeX or autorangeY with the given bounds.
        line.setLine(autorangeX(line.getX1() + dx, bounds),
            autorangeY(line.getY1() + dy, bounds),
            autorangeX(line.getX2() + dx, bounds),
            autorangeY(line.getY2() + dy, bounds));

        // Point in the middle of the curve
        double ctrlX = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2;
        double ctrlY = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2;

        ctrlX = autorangeX(ctrlX + dx, bounds);
        ctrlY = autorangeY(ctrlY + dy, bounds);

        // OK, need to reverse engineer here. Calculate the ctrl point that
        // would generate the ctrlX and ctrlY. 
        ctrlX = 2 * ctrlX - (curve.getX1() + curve.getX2()) / 2 - dx;
        ctrlY = 2 * ctrlY - (curve.getY1() + curve.getY2()) / 2 - dy;

        // Only the endpoints are ranged here; the control point comes from the ranged midpoint and
        // is not ranged itself.
        curve.setCurve(autorangeX(curve.getX1() + dx, bounds),
            autorangeY(curve.getY1() + dy, bounds),
            ctrlX,
            ctrlY,
            autorangeX(curve.getX2() + dx, bounds),
            autorangeY(curve.getY2() + dy, bounds));
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // Four handles: line start, the join, curve end and curve midpoint; each is positioned
        // from the geometry at the time of this call.
        return new ControlPoint[] {
                new ControlPoint(this, line.getX1(), line.getY1()) {  // Start of angle
                    @Override
                    public void move(double x, double y, Rectangle2D bounds)
                    {
                        line.setLine(x, y, line.getX2(), line.getY2());
                    }
                },
                new ControlPoint(this, curve.getX1(), curve.getY1()) {  // End of angle
                    @Override
                    public void move(double x, double y, Rectangle2D bounds)
                    {
                        // Moving the join updates both the line end and the curve start so the two
                        // segments stay connected.
                        line.setLine(line.getX1(), line.getY1(), x, y);
                        curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
                    }
                },
                new ControlPoint(this, curve.getX2(), curve.getY2()) {  // End of curve
                    @Override
                    public void move(double x, double y, Rectangle2D bounds)
                    {
                        curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x, y);
                    }
                },
                // Middle of the curve, used to bend it
                new ControlPoint(this, (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2, (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2, Color.yellow, true) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds)
                    {
                        // Sets the control point so the curve passes through the dragged point at
                        // t = 0.5.
                        curve.setCurve(curve.getX1(), curve.getY1(), 2 * x - (curve.getX1() + curve.getX2()) / 2, 2
                            * y - (curve.getY1() + curve.getY2()) / 2, curve.getX2(), curve.getY2());
                    }
                }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // The box covers the curve endpoints, the curve midpoint and the line start (the line end
        // is the curve start), not the control point.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
        boundingBox.add(curve.getX2(), curve.getY2());
        boundingBox.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2,
            (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2);
        boundingBox.add(line.getX1(), line.getY1());
        // A zero width or height is widened by 0.1 from the line start, so a straight or
        // single-point stencil still has a non-empty box.
        if (boundingBox.getWidth() == 0) {
            boundingBox.add(line.getX1() + .1, line.getY1());
        }
        if (boundingBox.getHeight() == 0) {
            boundingBox.add(line.getX1(), line.getY1() + .1);
        }
        return boundingBox;
    }

    @Override
    public void applyTransform(AffineTransform t)
    {
        // Every defining point is mapped through the transform; mapping a quadratic curve's
        // control points under an affine transform gives exactly the transformed curve.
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
    public Point2D getStart()
    {
        return line.getP1();
    }

    @Override
    public Point2D getEnd()
    {
        return curve.getP2();
    }

    public Line2D.Double getLine()
    {
        return line;
    }

    public Point2D getCtrl() {
        return curve.getCtrlPt();
    }

    @Override
    public Point2D getTrueEnd()
    {
        // Passes the curve end, the negated head offset and the control point to
        // Geometry.offsetPoint, measuring the visible end back toward the control point.
        return Geometry.offsetPoint(curve.getP2(), (-getHeadOffset()), curve.getCtrlPt());
    }

    @Override
    public void setEnd(Point2D end)
    {
        // Only the curve end changes; start and control point keep their values.
        curve.setCurve(curve.getP1(), curve.getCtrlPt(), end);
    }

    @Override
    public void setStart(Point2D start)
    {
        // Only the line start changes; the join with the curve is untouched.
        line.setLine(start, line.getP2());
    }

    @Override
    public void write(DataOutputStream dos) throws IOException
    {
        // The curve start is not written because it always equals the line end; read must consume
        // doubles in this same order.
        dos.writeDouble(line.x1);
        dos.writeDouble(line.y1);
        dos.writeDouble(line.x2);
        dos.writeDouble(line.y2);
        dos.writeDouble(curve.ctrlx);
        dos.writeDouble(curve.ctrly);
        dos.writeDouble(curve.x2);
        dos.writeDouble(curve.y2);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException
    {
        line.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
        // Java evaluates arguments left to right, so the doubles arrive in written order, and the
        // curve start is rebuilt from the line end just read.
        curve.setCurve(line.x2, line.y2, dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    }
}
