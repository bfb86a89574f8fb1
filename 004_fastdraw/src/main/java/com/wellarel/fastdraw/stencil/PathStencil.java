/*
 * Keeps a route as float points plus a code for each gap between neighbours, and rebuilds a cached
 * GeneralPath from them whenever points change: in the constructor, applyTransform, setStart,
 * setEnd and read. Drawing, hit testing and bounds use the cached path, while handles, start and
 * end, and the arrow cap read the points. Subclasses fix only the route type, and
 * copyWithNewRouteType builds a sibling subclass with the same geometry. The stream holds an int
 * point count, then x and y floats per point, then one int code per gap.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Player route drawn as a sequence of points joined by line or curve segments.
 */
public abstract class PathStencil extends RouteStencil {
	
	/**
	 * segments[i] gives the kind of the gap from points[i] to points[i+1], so its length must be
	 * points.length - 1; read derives it that way. createPath draws only codes 0 and 2, and any
	 * other code adds nothing for that point.
	 */
	private Point2D.Float[] points;
	private int[] segments;
	

	/**
	 * result of combining points and segments
	 */
	private GeneralPath path;

	public PathStencil(Point2D.Float[] points, int[] segments, RouteStencil.RouteType type) {
		super(type);
		this.points = points;
		this.segments = segments;
		// If either array is null, path stays null until read supplies the data.
		if (points != null && segments != null) {
			createPath();
		}
	}

	public Stencil copy() {
        PathStencil copy = (PathStencil) copyRoute();
		copyGeometry(copy);
		return copy;
	}

	public void copyGeometry(PathStencil targetStencil) {
		// The points array is copied so a later applyTransform on either stencil changes only its
		// own points.
		targetStencil.points = points.clone();
		// segments and path are shared, not copied; this works because every geometry change
		// builds a new path and replaces point objects instead of editing them.
		targetStencil.segments = segments;
		targetStencil.path = path;
	}

	public RouteStencil copyWithNewRouteType(RouteStencil.RouteType newRouteType) {
        PathStencil newStencil = null;
		// Returns null when the type is unchanged or not handled, so callers must check for null.
		if (newRouteType != getMotionType()) {
			switch (newRouteType) {
				case CUT:
					newStencil = new PathCutStencil(0, 0);
					break;
				case DRIBBLE:
					newStencil = new PathDribbleStencil(0, 0);
					break;
				case SCREEN:
					newStencil = new PathScreenStencil(0, 0);
					break;
				case PASS:
					newStencil = new PathPassStencil(0, 0);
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

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PathStencil)) {
			return false;
		}
		PathStencil that = (PathStencil) o;
		// These are reference comparisons, so two stencils are equal only while they share the
		// same arrays and path, as after copyGeometry. Route type is not compared either.
		if (points != that.points) {
			return false;
		}
		if (segments != that.segments) {
			return false;
		}
		if (path != that.path) {
			return false;
		}
		return true;
	}

	public void render(Graphics2D g, RenderProperties props) {
		g.setStroke(getStroke(props.stencilConfig));
		g.draw(path);
		// The cap's direction comes from the last two points; a single-point route gets no cap.
		if (points.length > 1)
			renderCap(g, props, points[points.length - 2], points[points.length - 1]);
	}

	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		return path.intersects(rect);
	}

	/**
	 * Intentionally empty, and the point handles' move does nothing either, so only transforms,
	 * setStart, setEnd and read change the geometry.
	 */
	public void move(double dx, double dy, Rectangle2D bounds) {
	}

	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		ControlPoint[] pts = new ControlPoint[points.length];
		for (int i = 0; i < points.length; i++) {
			pts[i] = new ControlPoint(this, points[i].x, points[i].y, Color.red, true, 2.0) {
                public void move(double x, double y, Rectangle2D bounds) {
                }
            };
		}
		return pts;
	}

	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		Rectangle2D boundingBox = path.getBounds2D();
		// path might be horizontal or vertical, making an empty rectangle
		// in that case, arbitrarily expand the rectangle
		if (boundingBox.getWidth() == 0) {
			// Example: a vertical route from (5,0) to (5,10) has width 0; adding (5.1,0) widens
			// the box to 0.1.
			boundingBox.add(points[0].x + 0.1, points[0].y);
		}
		if (boundingBox.getHeight() == 0) {
			boundingBox.add(points[0].x, points[0].y + 0.1);
		}
		return boundingBox;
	}

	public void applyTransform(AffineTransform t) {
		for (int i = 0; i < points.length; i++) {
			Point2D.Float A = points[i];
			Point2D.Float At = new Point2D.Float();
			t.transform(A, At);
			// Each point is replaced by a new object rather than changed in place, so a clone
			// sharing the old point objects is not affected.
			points[i] = At;
		}
		createPath();
	}

	public Point2D getStart() {
		// Returns the stored point itself; changing it does not update path until createPath runs.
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
		// Derived from the end point, the negated head offset and the second-to-last point.
		return Geometry.offsetPoint(getEnd(), -getHeadOffset(), points[points.length - 2]);
	}
	
	public void setStart(Point2D start) {
		// Coordinates are narrowed to float to match the stored points.
		points[0] = new Point2D.Float((float) start.getX(), (float) start.getY());
		createPath();
	}
	
	public void setEnd(Point2D end) {
		points[points.length - 1] = new Point2D.Float((float) end.getX(), (float) end.getY());
		createPath();
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeInt(points.length);
		for (Point2D.Float p : points) {
			dos.writeFloat(p.x);
			dos.writeFloat(p.y);
		}
		for (int s : segments) {
			dos.writeInt(s);
		}
	}

	public void read(DataInputStream dis, short code) throws IOException {
		int count = dis.readInt();
		// createPath reads points[0], so at least one point is required; one point gives no gaps
		// and a path with only a moveTo.
		if (count < 1) {
			throw new IOException("Invalid point count: " + count);
		}
		List<Point2D.Float> pointList = new ArrayList<Point2D.Float>();
		for (int i = 0; i < count; i++) {
			pointList.add(new Point2D.Float(dis.readFloat(), dis.readFloat()));
		}
		points = pointList.toArray(new Point2D.Float[pointList.size()]);
		// The gap count is not stored; it is taken from the point count, matching the codes
		// written by write.
		segments = new int[points.length - 1];
		for (int i = 0; i < segments.length; i++) {
			segments[i] = dis.readInt();
		}
		createPath();
	}

	private void createPath() {
		path = new GeneralPath();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			switch (segments[i - 1]) {
				// straight line segment
				case 0:
					path.lineTo(points[i].x, points[i].y);
					break;
				// curved segment, controlled by the neighbouring points
				case 2:
					// A curve needs one point before the gap and one after it, so the first and
					// last gaps fall back to a straight line; e.g. with three points, i = 2 fails
					// the check because i + 1 = 3.
					if (i < 2 || i + 1 >= points.length) {
						path.lineTo(points[i].x, points[i].y);
						break;
					}
					// The control point is where the line through the two previous points meets
					// the line through the gap's end and the next point.
					Point2D.Float ctrl = reduceToCurve(points[i - 2], points[i - 1], points[i], points[i + 1]);
					if (ctrl == null) {
						path.lineTo(points[i].x, points[i].y);
					} else {
						path.quadTo(ctrl.x, ctrl.y, points[i].x, points[i].y);
					}
					break;
			}
		}
	}
	
	static Point2D.Float reduceToCurve(Point2D.Float a, Point2D.Float b, Point2D.Float c, Point2D.Float d) {
		// If both lines are vertical there is no single crossing point, so the gap is drawn
		// straight.
		if (Math.abs(b.x - a.x) < 0.001f && Math.abs(c.x-d.x) < 0.001f) {
			return null;
		}
		if (Math.abs(b.x - a.x) < 0.001f) {
			// If the first line is vertical at x = a.x, the control point is the second line's y
			// at that x.
			float m2 = (d.y - c.y) / (d.x - c.x);
			float b2 = c.y - (m2 * c.x);
			return new Point2D.Float(a.x, m2 * a.x + b2);
		} else if (Math.abs(c.x - d.x) < 0.001f) {
			float m1 = (b.y - a.y) / (b.x - a.x);
			float b1 = a.y - (m1 * a.x);
			return new Point2D.Float(c.x, m1 * c.x + b1);
		} else {
			float m1 = (b.y - a.y) / (b.x - a.x);
			float b1 = a.y - (m1 * a.x);
			float m2 = (d.y - c.y) / (d.x - c.x);
			float b2 = c.y - (m2 * c.x);
			// x is where y = m1x + b1 meets y = m2x + b2. Example: a(0,0) b(1,1) c(3,1) d(4,0)
			// gives m1 = 1, b1 = 0, m2 = -1, b2 = 4, so x = 2 and y = 2. Parallel lines divide by
			// zero and return null below.
			float x = (b2 - b1) / (m1 - m2);
			// This averages both lines' y values at x, which agree in exact arithmetic.
			float y = ((m1 + m2) * x + (b1 + b2)) / 2.0f;
			if (Float.isNaN(x) || Float.isNaN(y) || Float.isInfinite(x) || Float.isInfinite(y)) {
				return null;
			} else {
				return new Point2D.Float(x, y);
			}
		}
	}
}
