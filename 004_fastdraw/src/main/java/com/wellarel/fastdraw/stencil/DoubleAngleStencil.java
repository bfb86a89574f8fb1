/*
 * Models a route as three connected straight segments (a start, two corner points and an end) and
 * carries out the route operations over them: copying, retyping, drawing, hit testing, dragging,
 * transforming and binary persistence. The segments stay joined because each shared corner is
 * written into both neighbouring lines, as the corner handles, move, applyTransform and read all
 * do. copyWithNewRouteType builds a fresh subclass instance and copies the geometry onto it with
 * copyGeometry. write stores only the four distinct points, and read rebuilds three joined
 * segments from them.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A base class for handling the generic two-angle movement Stencil geometries.
 * @see DoubleAngleScreenStencil
 * @see com.wellarel.fastdraw.stencil.DoubleAngleCutStencil
 * @see DoubleAngleDribbleStencil
 * @see DoubleAnglePassStencil
 */
public abstract class DoubleAngleStencil extends RouteStencil {

    /**
     * The three segments in order. line1's end equals line2's start and line2's end equals line3's
     * start, and the other methods rely on that chain.
     */
    private Line2D.Double line1 = new Line2D.Double();
    private Line2D.Double line2 = new Line2D.Double();
    private Line2D.Double line3 = new Line2D.Double();

    /**
     * Takes the four path points; x2,y2 and x3,y3 are each written into two segments, so the chain
     * starts joined.
     */
    public DoubleAngleStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, RouteType type) {
        super(type);
        line1.setLine(x1, y1, x2, y2);
        line2.setLine(x2, y2, x3, y3);
        line3.setLine(x3, y3, x4, y4);
    }

    @Override
    public Stencil copy() {
        // copyRoute supplies the new instance, and the cast holds only if it is a
        // DoubleAngleStencil subclass; the geometry is then copied field by field.
        DoubleAngleStencil copy = (DoubleAngleStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Copies every coordinate into the target's own Line2D objects rather than sharing them, so
     * later edits to one stencil do not move the other.
     */
    public void copyGeometry(DoubleAngleStencil targetStencil) {
        targetStencil.line1.x1 = line1.x1;
        targetStencil.line1.y1 = line1.y1;
        targetStencil.line1.x2 = line1.x2;
        targetStencil.line1.y2 = line1.y2;

        targetStencil.line2.x1 = line2.x1;
        targetStencil.line2.y1 = line2.y1;
        targetStencil.line2.x2 = line2.x2;
        targetStencil.line2.y2 = line2.y2;

        targetStencil.line3.x1 = line3.x1;
        targetStencil.line3.y1 = line3.y1;
        targetStencil.line3.x2 = line3.x2;
        targetStencil.line3.y2 = line3.y2;
    }

    @Override
    public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
        /* this routing pattern always does a "global fix" whereby the route simply changes its type, but doesn't
         * try to localize the changed areas of the route such as by altering the curvature. */
        DoubleAngleStencil newStencil = null;
        // Returns null when the requested type equals the current one, or when it matches none of
        // the four cases below.
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
                case CUT:
                    // The (0,0) position only serves to pick the subclass, because copyGeometry
                    // below overwrites every coordinate.
                    newStencil = new DoubleAngleCutStencil(0.0, 0.0);
                    break;
                case DRIBBLE:
                    newStencil = new DoubleAngleDribbleStencil(0.0, 0.0);
                    break;
                case SCREEN:
                    newStencil = new DoubleAngleScreenStencil(0.0, 0.0);
                    break;
                case PASS:
                    newStencil = new DoubleAnglePassStencil(0.0, 0.0);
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
        // Only geometry is compared, so subclasses of different route type with the same three
        // segments are equal.
        if (!(o instanceof DoubleAngleStencil)) return false;

        final DoubleAngleStencil that = (DoubleAngleStencil) o;

        if (!Geometry.isEqual(line1, that.line1)) return false;
        if (!Geometry.isEqual(line2, that.line2)) return false;
        if (!Geometry.isEqual(line3, that.line3)) return false;

        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(line1);
        g.draw(line2);
        g.draw(line3);
        // The cap is drawn only when getHead() returns 0, aimed along the last segment from its
        // start to its end point.
        if (getHead() == 0) {
            renderCap(g, props, line3.getP1(), line3.getP2());
        }
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        // The orientation argument is not used; a hit on any one of the three segments counts.
        return line1.intersects(rect) ||
                line2.intersects(rect) ||
                line3.intersects(rect);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // Each endpoint is shifted and then passed through autorangeX/autorangeY with the bounds.
        // A shared corner gets the same expression in both lines it belongs to, which keeps them
        // joined.
        line1.setLine(autorangeX(line1.getX1() + dx, bounds),
                autorangeY(line1.getY1() + dy, bounds),
                autorangeX(line1.getX2() + dx, bounds),
                autorangeY(line1.getY2() + dy, bounds));
        line2.setLine(autorangeX(line2.getX1() + dx, bounds),
                autorangeY(line2.getY1() + dy, bounds),
                autorangeX(line2.getX2() + dx, bounds),
                autorangeY(line2.getY2() + dy, bounds));
        line3.setLine(autorangeX(line3.getX1() + dx, bounds),
                autorangeY(line3.getY1() + dy, bounds),
                autorangeX(line3.getX2() + dx, bounds),
                autorangeY(line3.getY2() + dy, bounds));
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // Four handles: start, first corner, second corner, end. None of them uses the bounds
        // argument.
        return new ControlPoint[]{
                new ControlPoint(this, line1.getX1(), line1.getY1()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        line1.setLine(x, y, line1.getX2(), line1.getY2());
                    }
                },
                new ControlPoint(this, line2.getX1(), line2.getY1()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Dragging a corner rewrites the end of one segment and the start of the
                        // next, so the path stays connected.
                        line1.setLine(line1.getX1(), line1.getY1(), x, y);
                        line2.setLine(x, y, line2.getX2(), line2.getY2());
                    }
                },
                new ControlPoint(this, line2.getX2(), line2.getY2()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        line2.setLine(line2.getX1(), line2.getY1(), x, y);
                        line3.setLine(x, y, line3.getX2(), line3.getY2());
                    }
                },
                new ControlPoint(this, line3.getX2(), line3.getY2()) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        line3.setLine(line3.getX1(), line3.getY1(), x, y);
                    }
                },
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Starts as a zero-size box at the start point and grows to include the other three path
        // points; because the corners are shared, these four cover every segment end.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(
                line1.getX1(),
                line1.getY1(),
                0, 0);
        boundingBox.add(line2.getX1(), line2.getY1());
        boundingBox.add(line2.getX2(), line2.getY2());
        boundingBox.add(line3.getX2(), line3.getY2());
        // A straight vertical or horizontal route gives a zero side, so 0.1 is added. For example,
        // all points at x = 5 give width 0, and adding x = 5.1 makes the width 0.1.
        if (boundingBox.getWidth() == 0) {
            boundingBox.add(line1.getX1() + 0.1, line1.getY1());
        }
        if (boundingBox.getHeight() == 0) {
            boundingBox.add(line1.getX1(), line1.getY1() + 0.1);
        }
        return boundingBox;
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Each segment's two ends are transformed separately; shared corners get the same input
        // and land on the same point.
        Point2D.Double A = new Point2D.Double(line1.getX1(), line1.getY1());
        Point2D.Double At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line1.getX2(), line1.getY2());
        Point2D.Double Bt = new Point2D.Double();
        t.transform(A, At);
        t.transform(B, Bt);
        line1.setLine(At, Bt);

        Point2D.Double A1 = new Point2D.Double(line2.getX1(), line2.getY1());
        Point2D.Double At1 = new Point2D.Double();
        Point2D.Double B1 = new Point2D.Double(line2.getX2(), line2.getY2());
        Point2D.Double Bt1 = new Point2D.Double();
        t.transform(A1, At1);
        t.transform(B1, Bt1);
        line2.setLine(At1, Bt1);

        Point2D.Double A2 = new Point2D.Double(line3.getX1(), line3.getY1());
        Point2D.Double At2 = new Point2D.Double();
        Point2D.Double B2 = new Point2D.Double(line3.getX2(), line3.getY2());
        Point2D.Double Bt2 = new Point2D.Double();
        t.transform(A2, At2);
        t.transform(B2, Bt2);
        line3.setLine(At2, Bt2);
    }

    @Override
    public Point2D getStart() {
        // Line2D.Double.getP1 returns a new point, so callers can change the result without moving
        // the route.
        return line1.getP1();
    }

    @Override
    public Point2D getEnd() {
        return line3.getP2();
    }

    /**
     * Returns the live segment, not a copy; changing its ends directly can break the joins the
     * other methods rely on.
     */
    public Line2D.Double getLine1() {
        return line1;
    }

    public Line2D.Double getLine2() {
        return line2;
    }

    public Line2D.Double getLine3() {
        return line3;
    }

    @Override
    public Point2D getTrueEnd() {
        // Computed by Geometry.offsetPoint from the end point, the negated head offset, and the
        // last segment's start as the reference point.
        return Geometry.offsetPoint(line3.getP2(), -getHeadOffset(), line3.getP1());
    }

    @Override
    public void setStart(Point2D start) {
        // Only line1 changes, so the first corner stays where it is.
        line1.setLine(start, line1.getP2());
    }

    @Override
    public void setEnd(Point2D end) {
        line3.setLine(line3.getP1(), end);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Writes eight doubles: both ends of line1, then only the far ends of line2 and line3,
        // because their starts repeat earlier points.
        dos.writeDouble(line1.x1);
        dos.writeDouble(line1.y1);
        dos.writeDouble(line1.x2);
        dos.writeDouble(line1.y2);
        dos.writeDouble(line2.x2);
        dos.writeDouble(line2.y2);
        dos.writeDouble(line3.x2);
        dos.writeDouble(line3.y2);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        // Java evaluates arguments left to right, so the four reads take x1, y1, x2, y2 in the
        // order write stored them. The code argument is not used.
        line1.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
        // Each later segment starts from the previous segment's end, which restores the shared
        // corners.
        line2.setLine(line1.x2, line1.y2, dis.readDouble(), dis.readDouble());
        line3.setLine(line2.x2, line2.y2, dis.readDouble(), dis.readDouble());
    }
}
