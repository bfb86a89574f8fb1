package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A stencil with one or more linear or curved segments that represents a player route.
 */
public abstract class PathStencil extends RouteStencil {

    // connecting points
    private Point2D.Float[] points;
    /**
     * Holds one entry per gap between consecutive points, so its length is points.length - 1.
     */
    private int[] segments;

    /**
     * Built from points and segments by createPath, and rebuilt whenever they change.
     */
    private GeneralPath path;

    /**
     * Constructor.
     *
     * @param points   a list of points
     * @param segments a list with segment types (relationships between the points in the list)
     * @param stroke   the stroke to use to draw this path
     * @param cap      the terminating symbol to use to draw the last point in the path
     */
    public PathStencil(Point2D.Float[] points, int[] segments, Stroke stroke, Shape cap) {
        super(stroke, cap);
        this.points = points;
        this.segments = segments;
        if (points != null && segments != null) createPath();
    }

    public Stencil copy() {
        final PathStencil copy = (PathStencil) copyTypeOnly();
        // The points array is copied so a later applyTransform on either stencil changes only its
        // own points; segments and path are shared by reference.
        copy.points = this.points.clone();
        copy.segments = this.segments;
        copy.path = path;
        copy.stroke = stroke;
        copy.cap = cap;
        return copy;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathStencil)) return false;

        final PathStencil that = (PathStencil) o;

        // Compares array and path identity, not contents, so two paths with equal coordinates but
        // separate arrays are unequal.
        if (points != that.points) return false;
        if (segments != that.segments) return false;
        if (path != that.path) return false;
        return true;
    }

    public void render(Graphics2D g, RenderProperties props) {

        if (stroke != null) g.setStroke(stroke);
        g.draw(path);

        // render a cap
        if (cap != null && points.length > 1) {
            // Angle of the last segment, pointing back from the end point, plus a quarter turn so
            // the cap is rotated to face along the route; needs at least two points.
            final double theta = Math.PI / 2 + Math.atan2(
                    points[points.length - 2].y - points[points.length - 1].y,
                    points[points.length - 2].x - points[points.length - 1].x);
            g.setStroke(defaultStroke);
            // The saved transform is restored after the cap so the translate and rotate do not
            // leak into later drawing.
            final AffineTransform transform = g.getTransform();
            g.translate(points[points.length - 1].x, points[points.length - 1].y);
            g.rotate(theta);
            // A line cap such as a tee is stroked; closed caps such as the arrow head are filled.
            if (cap instanceof Line2D) g.draw(cap);
            else g.fill(cap);
            g.setTransform(transform);
        }
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return path.intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {
        // no move support
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {

        final ControlPoint[] pts = new ControlPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            pts[i] = new ControlPoint(this, points[i].x, points[i].y, Color.red, true, 2) {
                public void move(double x, double y, Rectangle2D bounds) {
                    // no move support
                }
            };
        }

        return pts;
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        final Rectangle2D boundingBox = path.getBounds2D();
        // A straight horizontal or vertical path has zero width or height; padding by 0.1 keeps
        // the box non-empty so hit testing and selection still work.
        if (boundingBox.getWidth() == 0) boundingBox.add(points[0].x + .1, points[0].y);
        if (boundingBox.getHeight() == 0) boundingBox.add(points[0].x, points[0].y + .1);
        return boundingBox;
    }

    public void applyTransform(AffineTransform t) {
        for (int i = 0; i < points.length; i++) {
            final Point2D.Float A = points[i];
            final Point2D.Float At = new Point2D.Float();
            t.transform(A, At);
            points[i] = At;
        }

        // The cached path is rebuilt because it was built from the old points.
        createPath();

    }

    public Point2D getStart() {
        return points[0];
    }

    public Point2D getEnd() {
        return points[points.length - 1];
    }

    public GeneralPath getPath() {
        return path;
    }

    public Point2D getTrueEnd() {

        if (points.length < 2) return getEnd();
        // The end is pulled back toward the previous point by the head offset, giving where the
        // line meets the cap.
        return Geometry.offsetPoint(getEnd(), -getHeadOffset(), points[points.length - 2]);
    }

    public void setStart(Point2D start) {
        // These replace end points and rebuild the path, so drawing follows the new shape.
        points[0] = new Point2D.Float((float) start.getX(), (float) start.getY());
        createPath();
    }

    public void setEnd(Point2D end) {
        points[points.length - 1] = new Point2D.Float((float) end.getX(), (float) end.getY());
        createPath();
    }

    // persistence

    public void write(DataOutputStream dos) throws IOException {

        // The segment count is not written; read derives it as count - 1.
        dos.writeInt(points.length);
        for (final Point2D.Float p : points) {
            dos.writeFloat(p.x);
            dos.writeFloat(p.y);
        }
        for (final int s : segments) {
            dos.writeInt(s);
        }
    }

    public void read(DataInputStream dis, short code) throws IOException {
        final int count = dis.readInt();
        if (count < 1) {
            throw new IOException("Invalid point count: " + count);
        }
        // The first allocation is capped at 1024 and grown by doubling up to count, so a bogus
        // large count fails on end of stream instead of allocating everything up front.
        Point2D.Float[] readPoints = new Point2D.Float[Math.min(count, 1024)];
        for (int i = 0; i < count; i++) {
            if (i == readPoints.length) {
                readPoints = Arrays.copyOf(readPoints, (int) Math.min(count, 2L * readPoints.length));
            }
            readPoints[i] = new Point2D.Float(dis.readFloat(), dis.readFloat());
        }
        points = readPoints;

        // A single point gives an empty segment array and a path that is just a moveTo.
        segments = new int[points.length - 1];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = dis.readInt();
        }

        createPath();
    }

    // utility

    private void createPath() {
        // create the path
        path = new GeneralPath();
        path.moveTo(
                points[0].x,
                points[0].y
        );

        for (int i = 1; i < points.length; i++) {

            // Segment type describes the link from point i-1 to point i; codes other than 0 and 2
            // add nothing, so the pen stays at the previous point.
            switch (segments[i - 1]) {
                // rectilinear (point -> point)

                case 0:
                    path.lineTo(
                            points[i].x,
                            points[i].y
                    );
                    break;

                // curvilinear (point -> control -> point) reduced to control
                case 2:
                    // A curve needs a point before and after the segment; at either end of the
                    // path it falls back to a straight line.
                    final Point2D.Float p = (i >= 2 && i + 1 < points.length)
                            ? reduceToCurve(points[i - 2], points[i - 1], points[i], points[i + 1])
                            : null;
                    if (p == null) {
                        path.lineTo(
                                points[i].x,
                                points[i].y
                        );
                    }
                    else {
                        path.quadTo(
                                p.x,
                                p.y,
                                points[i].x,
                                points[i].y
                        );
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static Point2D.Float reduceToCurve(Point2D.Float a, Point2D.Float b, Point2D.Float c, Point2D.Float d) {
        float m1, b1, m2, b2, x, y;

        // control point for a curve from b to c, where line a-b meets line c-d;
        // both lines vertical gives no control point
        if (Math.abs(b.x - a.x) < 0.001f && Math.abs(c.x - d.x) < 0.001f) {
            return null;
        }

        if (Math.abs(b.x - a.x) < 0.001f) {
            m2 = (d.y - c.y) / (d.x - c.x);
            b2 = c.y - (m2 * c.x);
            // Line a-b is vertical at x = a.x, so the control point is line c-d evaluated there.
            return new Point2D.Float(a.x, (m2 * a.x) + b2);
        }

        if (Math.abs(c.x - d.x) < 0.001f) {
            m1 = (b.y - a.y) / (b.x - a.x);
            b1 = a.y - (m1 * a.x);
            return new Point2D.Float(c.x, (m1 * c.x) + b1);
        }

        // calculate y = mx + b for the line through a and b
        m1 = (b.y - a.y) / (b.x - a.x);
        b1 = a.y - (m1 * a.x);

        // calculate y = mx + b for the line through c and d
        m2 = (d.y - c.y) / (d.x - c.x);
        b2 = c.y - (m2 * c.x);

        // solve for the intersection of the two lines
        x = (b2 - b1) / (m1 - m2);
        // Averages both line equations at x; parallel lines give infinite or NaN values here.
        y = ((m1 + m2) * x + (b1 + b2)) / 2;

        // no usable intersection
        if (Float.isNaN(x) || Float.isNaN(y) || Float.isInfinite(x) || Float.isInfinite(y)) {
            return null;
        }

        // we use the intersection as a control point
        return new Point2D.Float(x, y);
    }
}
