/*
 * Draws and edits a route made of a single cubic Bézier curve, with an optional cap at its end
 * turned along the curve's final tangent. The raw control points are stored in the curve. Moving,
 * bounding and the control-point handles instead work with positions from
 * CubicHelper.mockCtrl1/mockCtrl2, and turn new positions back into raw control points through
 * CubicHelper.ctrl1/ctrl2. Hit testing flattens the curve into straight pieces. write and read
 * move the eight coordinates in the same order that CubicCurve2D.setCurve takes them.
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
import java.io.IOException;

/**
 * DoubleCurveStencil - a custom-BasicStroke Stencil which is made up of
 * a single smooth cubic curve with two endpoints and two control points.
 * <p/>
 * (Abstract, subclasses must still supply getStencilCode.)
 */
public abstract class DoubleCurveStencil extends RouteStencil
    {
    /**
     * Holds both endpoints and both raw control points; every edit goes through setCurve or field
     * copies on this one object.
     */
    private CubicCurve2D.Double curve;

    public DoubleCurveStencil(double x1, double y1,
                              double xC1, double yC1,
                              double xC2, double yC2,
                              double x2, double y2,
                              Stroke stroke, Shape cap)
        /*{{{*/
        {
        super(stroke, cap);
        curve = new CubicCurve2D.Double();
        curve.setCurve(x1, y1, xC1, yC1, xC2, yC2, x2, y2);
        }
    /*}}}*/

    public Stencil copy()
        /*{{{*/
        {
        // The eight coordinates are written into the copy's own curve object, so the two stencils
        // can be edited independently.
        DoubleCurveStencil rv = (DoubleCurveStencil) copyTypeOnly();
        rv.curve.x1 = curve.x1;
        rv.curve.y1 = curve.y1;
        rv.curve.x2 = curve.x2;
        rv.curve.y2 = curve.y2;
        rv.curve.ctrlx1 = curve.ctrlx1;
        rv.curve.ctrly1 = curve.ctrly1;
        rv.curve.ctrlx2 = curve.ctrlx2;
        rv.curve.ctrly2 = curve.ctrly2;
        // stroke and cap are shared by reference, not duplicated.
        rv.stroke = this.stroke;
        rv.cap = this.cap;
        return rv;
        }
    /*}}}*/

    public boolean equals(Object o)
        /*{{{*/
        {
        if (this == o) return true;
        // Only the curve geometry is compared, through Geometry.isEqual. Stroke, cap and the
        // concrete subclass do not affect equality.
        if (!(o instanceof DoubleCurveStencil)) return false;
        DoubleCurveStencil that = (DoubleCurveStencil) o;
        if (!Geometry.isEqual(this.curve, that.curve)) return false;
        return true;
        }
    /*}}}*/

    public void render(Graphics2D g, RenderProperties props)
        /*{{{*/
        {
        // With a null stroke, the curve is drawn with whatever stroke g already has.
        if (stroke != null)
            {
            g.setStroke(stroke);
            }
        g.draw(curve);
        // The cap is drawn only when one is set and getHead() returns 0.
        if (cap != null && getHead() == 0)
            {
            // A cubic's tangent at its end points from the second control point to the end, so
            // this angle points from the end back along the curve. If ctrl2 equals the end,
            // atan2(0,0) is 0 and theta is π/2.
            double theta = Math.PI / 2 +
                Math.atan2(curve.getCtrlY2() - curve.getY2(),
                           curve.getCtrlX2() - curve.getX2());
            // The cap uses defaultStroke, so it does not take on the route's own stroke.
            g.setStroke(defaultStroke);
            // The transform is saved so that the translate and rotate below apply only to the cap.
            AffineTransform transform = g.getTransform();
            g.translate(curve.getX2(), curve.getY2());
            g.rotate(theta);
            // A Line2D encloses no area and would paint nothing if filled, so it is stroked; every
            // other cap shape is filled.
            if (cap instanceof Line2D)
                    g.draw(cap);
            else
                g.fill(cap);
            g.setTransform(transform);
            }
        }
    /*}}}*/

    public boolean intersects(Rectangle2D rect, Court.Orientation orient)
        /*{{{*/
        {
        /*
         * Flatten the curve to straight segments and test each segment
         * against the rectangle.
         */
        PathIterator pit = curve.getPathIterator(null, 0.5);
        // A flattening path iterator returns only MOVETO and LINETO segments, so each LINETO is
        // tested as a straight line from the previous point; any other segment type trips the
        // assertion.
        double[] coords = new double[6];
        double lastX = 0;
        double lastY = 0;
        while (!pit.isDone())
            {
            int type = pit.currentSegment(coords);
            switch (type)
                {
                case PathIterator.SEG_MOVETO:
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    if (rect.intersectsLine(lastX, lastY,
                                            coords[0], coords[1]))
                        {
                        // The loop returns on the first piece that touches the rectangle; the rest
                        // of the curve is not examined.
                        return true;
                        }
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                default:
                    assert false;
                }
            pit.next();
            }
        return false;
        }
    /*}}}*/

    public void move(double dx, double dy, Rectangle2D bounds)
        /*{{{*/
        {
        // getP1, getP2 and the mock control points are new Point2D objects, so setting their
        // locations does not change the curve until setCurve runs at the end.
        Point2D p1 = curve.getP1();
        Point2D p2 = curve.getP2();
        // The handle positions from mockCtrl1/mockCtrl2 are shifted instead of the raw control
        // points, so autorange clamps the positions the handles use.
        Point2D ctrl1 = CubicHelper.mockCtrl1(
            p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
        Point2D ctrl2 = CubicHelper.mockCtrl2(
            p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);

        p1.setLocation(autorangeX(p1.getX() + dx, bounds),
                       autorangeY(p1.getY() + dy, bounds));
        p2.setLocation(autorangeX(p2.getX() + dx, bounds),
                       autorangeY(p2.getY() + dy, bounds));
        ctrl1.setLocation(autorangeX(ctrl1.getX() + dx, bounds),
                          autorangeY(ctrl1.getY() + dy, bounds));
        ctrl2.setLocation(autorangeX(ctrl2.getX() + dx, bounds),
                          autorangeY(ctrl2.getY() + dy, bounds));
        // The shifted handle positions are converted back into raw control points before the curve
        // is rebuilt.
        curve.setCurve(p1,
            CubicHelper.ctrl1(p1, ctrl1, ctrl2, p2),
            CubicHelper.ctrl2(p1, ctrl1, ctrl2, p2),
            p2);
        }
    /*}}}*/

    public ControlPoint[] getControlPoints(Court.Orientation orientation)
        /*{{{*/
        {
        // ctrl1 and ctrl2 are computed once, when the array is built, and are captured by the two
        // control-handle callbacks below.
        final Point2D ctrl1 = CubicHelper.mockCtrl1(
            curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        final Point2D ctrl2 = CubicHelper.mockCtrl2(
            curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());

        return new ControlPoint[] {
            new ControlPoint(this, curve.getX1(), curve.getY1())
                {
                public void move(double x, double y, Rectangle2D bounds)
                    {
                    // Moving an endpoint keeps both raw control points exactly where they are.
                    curve.setCurve(x, y,
                                   curve.getCtrlX1(), curve.getCtrlY1(),
                                   curve.getCtrlX2(), curve.getCtrlY2(),
                                   curve.getX2(), curve.getY2());
                    }
                },
            new ControlPoint(this, curve.getX2(), curve.getY2())
                {
                public void move(double x, double y, Rectangle2D bounds)
                    {
                    curve.setCurve(curve.getX1(), curve.getY1(),
                                   curve.getCtrlX1(), curve.getCtrlY1(),
                                   curve.getCtrlX2(), curve.getCtrlY2(),
                                   x, y);
                    }
                },
            new ControlPoint(this, ctrl1.getX(), ctrl1.getY(), Color.yellow,
                             true)
                {
                public void move(double x, double y, Rectangle2D bounds)
                    {
                    // Both real controls are recomputed from the dragged handle and ctrl2.
                    curve.setCurve(curve.getP1(), CubicHelper.ctrl1(
                        curve.getP1(), new Point2D.Double(x, y), ctrl2,
                        curve.getP2()), CubicHelper.ctrl2(curve.getP1(),
                        new Point2D.Double(x, y), ctrl2, curve.getP2()), curve.getP2());
                    }
                },
            new ControlPoint(this, ctrl2.getX(),
                             ctrl2.getY(), Color.yellow, true)
                {
                public void move(double x, double y, Rectangle2D bounds)
                    {
                    // Each control handle rebuilds both raw control points, using the dragged
                    // position together with the other handle's position captured when the array
                    // was built.
                    curve.setCurve(curve.getP1(), CubicHelper.ctrl1(curve.getP1(),
                        ctrl1, new Point2D.Double(x, y), curve.getP2()),
                        CubicHelper.ctrl2(curve.getP1(), ctrl1,
                        new Point2D.Double(x, y), curve.getP2()), curve.getP2());
                    }
                },
            };
        }
    /*}}}*/

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
        /*{{{*/
        {
        // The box covers the two endpoints and the two mock handle positions, not the raw control
        // points.
        Rectangle2D.Double bbox =
            new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
        bbox.add(curve.getX2(), curve.getY2());
        bbox.add(CubicHelper.mockCtrl1(
            curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        bbox.add(CubicHelper.mockCtrl2(
            curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        // A box with no width or height is padded by 0.1 from the start point, as for a route
        // whose points all share one x or one y.
        if (bbox.getWidth() == 0) bbox.add(curve.getX1() + 0.1, curve.getY1());
        if (bbox.getHeight() == 0) bbox.add(curve.getX1(), curve.getY1() + 0.1);
        return bbox;
        }
    /*}}}*/

    public void applyTransform(AffineTransform t)
        /*{{{*/
        {
        Point2D.Double A = new Point2D.Double(curve.getX1(), curve.getY1()),
            At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(curve.getCtrlX1(), curve.getCtrlY1()),
            Bt = new Point2D.Double();
        Point2D.Double C = new Point2D.Double(curve.getCtrlX2(), curve.getCtrlY2()),
            Ct = new Point2D.Double();
        Point2D.Double D = new Point2D.Double(curve.getX2(), curve.getY2()),
            Dt = new Point2D.Double();
        // Transforming the four defining points of a cubic Bézier by an affine transform yields
        // the transformed curve, so mapping the raw control points is enough.
        t.transform(A, At);
        t.transform(B, Bt);
        t.transform(C, Ct);
        t.transform(D, Dt);
        curve.setCurve(At, Bt, Ct, Dt);
        }
    /*}}}*/

    public Point2D getStart()
    { return curve.getP1(); }

    public Point2D getEnd()
    { return curve.getP2(); }
    
    /**
     * Returns the raw control point, not the mock handle position used by move and the handles.
     */
    public Point2D getCtrl1()
    { return curve.getCtrlP1(); }
    
    public Point2D getCtrl2() 
    { return curve.getCtrlP2(); }
    
    /**
     * The curve's second control point is used as the reference point, which matches the
     * end-tangent direction used when the cap is rendered.
     */
    public Point2D getTrueEnd() { return Geometry.offsetPoint(curve.getP2(),
							-getHeadOffset(), curve.getCtrlP2());
	 }
    
    /**
     * Only the start moves; both raw control points keep their positions.
     */
    public void setStart(Point2D start) 
    { curve.setCurve(start, curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()); }
    
    public void setEnd(Point2D end) 
    { curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), end); }

    public void write(DataOutputStream dos)
        throws IOException
        /*{{{*/
        {
        // Written in setCurve parameter order: start, first control, second control, end.
        dos.writeDouble(curve.x1);
        dos.writeDouble(curve.y1);
        dos.writeDouble(curve.ctrlx1);
        dos.writeDouble(curve.ctrly1);
        dos.writeDouble(curve.ctrlx2);
        dos.writeDouble(curve.ctrly2);
        dos.writeDouble(curve.x2);
        dos.writeDouble(curve.y2);
        }
    /*}}}*/

    public void read(DataInputStream dis, short code)
        throws IOException
        /*{{{*/
        {
        // Java evaluates arguments left to right, so the eight reads fill setCurve's parameters in
        // the order that write produced them.
        curve.setCurve(dis.readDouble(), dis.readDouble(),
                       dis.readDouble(), dis.readDouble(),
                       dis.readDouble(), dis.readDouble(),
                       dis.readDouble(), dis.readDouble());
        }
    /*}}}*/
    }
