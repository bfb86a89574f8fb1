/*
 * Holds a route drawn as one straight segment and implements the drawing, hit-testing, dragging,
 * transforming and binary persistence shared by the cut, pass, screen and dribble variants. The
 * static factory picks the subclass from a route type. Every other operation reads or rewrites the
 * one shared line, so moving, dragging a handle, transforming or reading a stream all change what
 * the next render draws. The end cap, when drawn, sits at the second point, so the first point is
 * the route's start and the second its end.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for types of RouteStencil comprising a single straight line, connecting exactly 2
 * points.
 */
public abstract class StraightStencil extends RouteStencil
{
    /**
     * Both endpoints live only in this segment; subclasses pass stroke and cap to the parent
     * constructor and the coordinates here.
     */
    protected Line2D.Double line = new Line2D.Double();

    /**
     * Maps each listed route type to its straight subclass; any other type trips the assertion
     * when assertions are enabled and otherwise yields null.
     */
    public static StraightStencil create(RouteType type, double x1, double y1, double x2, double y2)
    {
        switch (type) {
            case CUT:
                return new StraightCutStencil(x1, y1, x2, y2);
            case PASS:
                return new StraightPassStencil(x1, y1, x2, y2);
            case SCREEN:
                return new StraightScreenStencil(x1, y1, x2, y2);
            case DRIBBLE:
                return new StraightDribbleStencil(x1, y1, x2, y2);
                
            default:
                assert false;
                return null;    // make compiler happy
        }
    }

    /** Constructor for child classes to use */
    protected StraightStencil(double x1, double y1, double x2, double y2,
                              Stroke stroke, Shape cap)
    {
        super(stroke, cap);
        line.setLine(x1, y1, x2, y2);
    }

    /**
     * The four coordinates are copied into the new instance's own segment, so later edits to
     * either stencil stay separate, while the stroke and cap objects are shared by reference.
     */
    @Override
    public Stencil copy()
    {
        StraightStencil copy = (StraightStencil) copyTypeOnly();
        copy.line.x1 = line.x1;
        copy.line.y1 = line.y1;
        copy.line.x2 = line.x2;
        copy.line.y2 = line.y2;
        copy.stroke = stroke;
        copy.cap = cap;
        return copy;
    }

    /**
     * Equality rests on the segment geometry alone, so two straight stencils of different route
     * types or strokes compare equal when their endpoints match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (! (o instanceof StraightStencil)) return false;
        StraightStencil that = (StraightStencil) o;
        if (! Geometry.isEqual(line, that.line)) return false;
        return true;
    }

    public void render(Graphics2D g, RenderProperties props)
    {
        if (stroke != null) g.setStroke(stroke);
        g.draw(line);
        if (cap != null && getHead() == 0) {
            // The cap is turned to follow the segment: for a line from (0,0) to (10,0),
            // atan2(0,-10) is pi, so theta is 3pi/2, and the cap is drawn about the end point
            // after translating there.
            double theta = Math.PI/2 + Math.atan2(line.getY1()-line.getY2(), line.getX1()-line.getX2());
            g.setStroke(defaultStroke); // indicating cap probably shouldn't be drawn with route itself
            // The saved transform is restored afterwards, so the translation and rotation do not
            // carry over into later drawing on the same graphics.
            AffineTransform transform = g.getTransform();
            g.translate(line.getX2(), line.getY2());
            g.rotate(theta);
            // A cap given as a line is stroked, since filling a line paints nothing; any other
            // shape is filled.
            if (cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);

            g.setTransform(transform);
        }
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return line.intersects(rect);
    }
    @Override public void move(double dx, double dy, Rectangle2D bounds)
    {
        // Both endpoints are shifted by the same delta, and each coordinate is passed through
        // autorangeX or autorangeY with the bounds.
        line.setLine(autorangeX(line.getX1()+dx, bounds), autorangeY(line.getY1()+dy, bounds),
                     autorangeX(line.getX2()+dx, bounds), autorangeY(line.getY2()+dy, bounds));
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // Returns one handle per endpoint; each handle rewrites only its own end of the live
        // segment, keeps the other end, and does not use the bounds argument.
        return new ControlPoint[] {
            new ControlPoint(this, line.getX1(), line.getY1()) {
                @Override public void move(double x, double y, Rectangle2D bounds) {
                    line.setLine(x, y, line.getX2(), line.getY2());
                }
            },
            new ControlPoint(this, line.getX2(), line.getY2()) {
                @Override public void move(double x, double y, Rectangle2D bounds) {
                    line.setLine(line.getX1(), line.getY1(), x, y);
                }
            }
        };
    }

    @Override public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // Grows a zero-size box at the start to cover the end; for a horizontal line from (0,5) to
        // (10,5) the height is 0, so (0,5.1) is added and the box becomes 10 by 0.1.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(line.getX1(), line.getY1(), 0, 0);
        boundingBox.add(line.getX2(), line.getY2());
        // make sure the box has non-zero dimensions for horizontal or vertical lines
        if (boundingBox.getWidth() == 0)
            boundingBox.add(line.getX1()+0.1, line.getY1());
        if (boundingBox.getHeight() == 0)
            boundingBox.add(line.getX1(), line.getY1()+0.1);
        return boundingBox;
    }



    @Override public void applyTransform(AffineTransform t) {
        // Both endpoints are mapped into fresh points before the segment is reset, so the second
        // mapping never reads a half-updated line.
        Point2D.Double A = new Point2D.Double(line.getX1(), line.getY1());
        Point2D.Double At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line.getX2(), line.getY2());
        Point2D.Double Bt = new Point2D.Double();
        t.transform(A, At);
        t.transform(B, Bt);
        line.setLine(At, Bt);
    }

    @Override public Point2D getStart() {
        return line.getP1();
    }

    @Override public Point2D getEnd() {
        return line.getP2();
    }

    @Override public Point2D getTrueEnd() {
        // Unlike getEnd, this point comes from Geometry.offsetPoint applied to the end with the
        // negated head offset, taken relative to the start.
        return Geometry.offsetPoint(line.getP2(), -getHeadOffset(), line.getP1());
    }


    @Override public void setStart(Point2D start)
    {
        line.setLine(start, line.getP2());
    }

    @Override public void setEnd(Point2D end)
    {
        line.setLine(line.getP1(), end);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException
    {
        // Writes four doubles in the order x1, y1, x2, y2; read must consume them in that same
        // order.
        dos.writeDouble(line.x1);
        dos.writeDouble(line.y1);
        dos.writeDouble(line.x2);
        dos.writeDouble(line.y2);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException
    {
        // The code argument is not consulted; Java evaluates arguments left to right, so the read
        // order matches the write order.
        line.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    }
}
