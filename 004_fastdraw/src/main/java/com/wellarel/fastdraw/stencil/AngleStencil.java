/*
 * Models a route made of two straight segments joined at a shared corner point. It implements the
 * RouteStencil operations for that shape: drawing with an optional cap, hit testing, dragging,
 * bounds, affine transforms and binary storage. The first segment's end and the second segment's
 * start are kept equal by the constructor, the corner control point, move, applyTransform and
 * read. Concrete subclasses fix the route type, and copyWithNewRouteType swaps between four of
 * them by building a new stencil and copying the geometry across.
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

public abstract class AngleStencil extends RouteStencil {
    // the path has a line segment followed by another line segment

    private Line2D.Double line1, line2;

    /**
     * Builds line1 from (x, y) to (x2, y2) and line2 from (x2, y2) to (x3, y3), so (x2, y2) is the
     * shared corner.
     */
    public AngleStencil(double x, double y, double x2, double y2, double x3, double y3, RouteType type) {
        super(type);
        line1 = new Line2D.Double();
        line2 = new Line2D.Double();
        line1.setLine(x, y, x2, y2);
        line2.setLine(x2, y2, x3, y3);
    }

    @Override
    public Stencil copy() {
        // copyRoute is expected to return the same concrete subclass; copyGeometry then fills in
        // the shapes.
        AngleStencil copy = (AngleStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Copies coordinates into the target's own line objects, so the two stencils never share a
     * Line2D instance.
     */
    public void copyGeometry(AngleStencil targetStencil) {
        targetStencil.line1.x1 = line1.x1;
        targetStencil.line1.y1 = line1.y1;
        targetStencil.line1.x2 = line1.x2;
        targetStencil.line1.y2 = line1.y2;

        targetStencil.line2.x1 = line2.x1;
        targetStencil.line2.y1 = line2.y1;
        targetStencil.line2.x2 = line2.x2;
        targetStencil.line2.y2 = line2.y2;
    }

    @Override
    public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
        // Stays null, and null is returned, when the requested type is the current one or is not
        // one of the four listed types.
        AngleStencil newStencil = null;
        if (newRouteType != getMotionType()) {
            switch (newRouteType) {
            case CUT:
                // The (0, 0) arguments only seed the new stencil; copyGeometry replaces both
                // lines.
                newStencil = new AngledCutStencil(0, 0);
                break;
            case DRIBBLE:
                newStencil = new AngledDribbleStencil(0, 0);
                break;
            case SCREEN:
                newStencil = new AngledScreenStencil(0, 0);
                break;
            case PASS:
                newStencil = new AngledPassStencil(0, 0);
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
        // Equality looks only at the two segments, compared through Geometry.isEqual.
        if (!(o instanceof AngleStencil)) return false;

        AngleStencil that = (AngleStencil) o;

        if (!Geometry.isEqual(line1, that.line1)) return false;
        if (!Geometry.isEqual(line2, that.line2)) return false;

        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(getStroke(props.stencilConfig));
        g.draw(line1);
        g.draw(line2);

        // The cap is drawn only when getHead() is 0, and it points along the second segment toward
        // its end.
        if (getHead() == 0) {
            renderCap(g, props, line2.getP1(), line2.getP2());
        }
    }

    @Override
    public boolean intersects(Rectangle2D r, Court.Orientation o) {
        return line1.intersects(r) || line2.intersects(r);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // Every endpoint is shifted and then passed through autorangeX/autorangeY; the corner gets
        // identical inputs in both lines, so it stays shared.
        line1.setLine(autorangeX(line1.getX1() + dx, bounds),
                autorangeY(line1.getY1() + dy, bounds),
                autorangeX(line1.getX2() + dx, bounds),
                autorangeY(line1.getY2() + dy, bounds));

        line2.setLine(autorangeX(line2.getX1() + dx, bounds),
                autorangeY(line2.getY1() + dy, bounds),
                autorangeX(line2.getX2() + dx, bounds),
                autorangeY(line2.getY2() + dy, bounds));
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // Order: start, corner, end. Only the corner handle changes both segments.
        return new ControlPoint[] {
            new ControlPoint(this, line1.getX1(), line1.getY1()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    line1.setLine(x, y, line1.getX2(), line1.getY2());
                }
            },
            new ControlPoint(this, line1.getX2(), line1.getY2()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    line1.setLine(line1.getX1(), line1.getY1(), x, y);
                    line2.setLine(x, y, line2.getX2(), line2.getY2());
                }
            },
            new ControlPoint(this, line2.getX2(), line2.getY2()) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    line2.setLine(line2.getX1(), line2.getY1(), x, y);
                }
            }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Three points (start, corner, end) fully bound two straight segments.
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(line1.getX1(), line1.getY1(), 0, 0);
        boundingBox.add(line1.getX2(), line1.getY2());
        boundingBox.add(line2.getX2(), line2.getY2());
        // Pads a flat box: a horizontal route at y = 2 has height 0, and adding y = 2.1 gives it
        // height 0.1.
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
        // Apply to the first line
        Point2D.Double A = new Point2D.Double(line1.getX1(),line1.getY1());
        Point2D.Double At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line1.getX2(),line1.getY2());
        Point2D.Double Bt = new Point2D.Double();
        // Each endpoint is mapped separately; the corner is mapped twice from equal inputs, so it
        // stays shared.
        t.transform(A,At); t.transform(B,Bt);
        line1.setLine(At,Bt);

        // Apply to the second line
        Point2D.Double A1 = new Point2D.Double(line2.getX1(),line2.getY1());
        Point2D.Double At1 = new Point2D.Double();
        Point2D.Double B1 = new Point2D.Double(line2.getX2(),line2.getY2());
        Point2D.Double Bt1 = new Point2D.Double();
        t.transform(A1,At1); t.transform(B1,Bt1);
        line2.setLine(At1,Bt1);
    }

    @Override
    public Point2D getStart() {
        // Line2D.getP1 returns a new point, so the result can be changed without moving the
        // stencil.
        return line1.getP1();
    }

    @Override
    public Point2D getEnd() {
        return line2.getP2();
    }

    /**
     * The getters return the live segments; moving one end of the corner through them without also
     * moving the other breaks the shared joint.
     */
    public Line2D.Double getLine1() {
        return line1;
    }

    public Line2D.Double getLine2() {
        return line2;
    }

    @Override
    public Point2D getTrueEnd() {
        // Moves the end by the negated head offset, with the start of the second segment as the
        // reference point.
        return Geometry.offsetPoint(line2.getP2(), -getHeadOffset(), line2.getP1());
    }

    @Override
    public void setStart(Point2D start) {
        // Only the start moves; the corner and the second segment are unchanged.
        line1.setLine(start, line1.getP2());
    }

    @Override
    public void setEnd(Point2D end) {
        line2.setLine(line2.getP1(), end);
    }

    /**
     * Stores 6 doubles (48 bytes): line1's two ends, then line2's end. line2's start is skipped
     * because it equals line1's end.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeDouble(line1.x1);
        dos.writeDouble(line1.y1);
        dos.writeDouble(line1.x2);
        dos.writeDouble(line1.y2);

        dos.writeDouble(line2.x2);
        dos.writeDouble(line2.y2);
    }

    public void read(DataInputStream dis, short code) throws IOException {
        line1.setLine(dis.readDouble(),
                dis.readDouble(),
                dis.readDouble(),
                dis.readDouble());

        // Rebuilds line2's start from line1's end, which matches the 6-double layout that write
        // produces.
        line2.setLine(line1.x2, line1.y2,
                dis.readDouble(),
                dis.readDouble());
    }
}
