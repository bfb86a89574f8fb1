/*
 * Holds a route as a chain of line, quadratic and cubic segments, where each segment starts where
 * the previous one ends. The segments are inner classes, so they share the outer stencil's
 * autorange clamping and its ordered segment list. Editing goes through "mock" control points
 * shown as handles; these are converted to the real Bezier control points that drawing and
 * serialization use. The stream format is a segment count, the first start point, then a type byte
 * and each segment's points after its start. Reading rebuilds the chain by feeding each segment's
 * end in as the next one's start.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.util.CubicHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiSegmentStencil extends RouteStencil {
	/**
	 * Ordered chain of segments; add() asserts that each new segment's start equals the current
	 * last end, so joints are shared positions rather than shared objects.
	 */
	private List<MultiSegmentStencil.Segment> segments = new ArrayList<MultiSegmentStencil.Segment>();

	public MultiSegmentStencil(RouteType type) {
		super(type);
	}

	public short getStencilCode() {
		// Code is 190 plus the route type's ordinal, so the third RouteType constant (ordinal 2)
		// yields 192.
		return (short) (190 + getType().ordinal());
	}

	public boolean isCut() {
		return getType() == RouteType.CUT;
	}

	public boolean isDribble() {
		return getType() == RouteType.DRIBBLE;
	}

	public boolean isPass() {
		return getType() == RouteType.PASS;
	}

	public boolean isScreen() {
		return getType() == RouteType.SCREEN;
	}

	/**
	 * Equality checks only the segment count and then each segment pairwise, in order; segment
	 * equality itself is delegated to Geometry.isEqual on the underlying shapes.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof MultiSegmentStencil)) {
			return false;
		}
		MultiSegmentStencil that = (MultiSegmentStencil) o;
		if (that.getSegmentCount() != this.getSegmentCount()) {
			return false;
		}
		for (int i = 0; i < this.getSegmentCount(); i++) {
			if (!(that.getSegment(i).equals(this.getSegment(i)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The stroke is applied before drawing so every segment shares it; the cap is drawn only when
	 * there is at least one segment, a cap is configured and getHead() is 0.
	 */
	public void render(Graphics2D g, RenderProperties props) {
		if (getStroke(props.stencilConfig) != null) {
			g.setStroke(getStroke(props.stencilConfig));
		}
		for (MultiSegmentStencil.Segment seg : segments) {
			g.draw(seg.getShape());
		}
		if (segments.size() > 0 && getCap(props.stencilConfig) != null && getHead() == 0) {
			MultiSegmentStencil.Segment last = lastSegment();
			Point2D[] lastPoints = last.getRealPoints();
			// The cap direction comes from the last real point before the end, such as a cubic's
			// second real control, so the cap follows the curve's final tangent rather than the
			// chord.
			Point2D penultimate = lastPoints[lastPoints.length - 2];
			Point2D end = last.getEnd();
			renderCap(g, props, penultimate, end);
		}
	}

	/**
	 * Returns on the first segment that hits; an empty stencil never intersects.
	 */
	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		for (MultiSegmentStencil.Segment seg : segments) {
			if (intersectsShape(rect, seg.getShape())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each segment clamps its own moved points through autorange with the same bounds.
	 */
	public void move(double dx, double dy, Rectangle2D bounds) {
		for (MultiSegmentStencil.Segment seg : segments) {
			seg.move(dx, dy, bounds);
		}
	}

	/**
	 * Yields a green joint at each segment start, that segment's yellow inner handles, and one
	 * final green joint at the route end; a line followed by a cubic gives 3 joints plus 2
	 * handles, 5 points in all. The final call needs at least one segment, because it reads
	 * lastSegment().
	 */
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		List<ControlPoint> points = new ArrayList<ControlPoint>();
		for (int i = 0; i < segments.size(); ++i) {
			addControlPoint(points, i);
			segments.get(i).addInnerControlPoints(points);
		}
		addControlPoint(points, segments.size());
		return points.toArray(new ControlPoint[points.size()]);
	}

	/**
	 * The captured index i identifies a joint. Moving it sets the end of segment i-1 and the start
	 * of segment i together, which keeps the chain connected. Joint 0 only moves the first start,
	 * and joint size() only moves the last end.
	 */
	private void addControlPoint(List<ControlPoint> points, final int i) {
		Point2D point = (i < segments.size() ? segments.get(i).getStart() : lastSegment().getEnd());
		points.add(new ControlPoint(this, point.getX(), point.getY(), Color.green, false) {
			public void move(double x, double y, Rectangle2D bounds) {
				if (i > 0) {
					segments.get(i - 1).setEnd(new Point2D.Double(x, y));
				}
				if (i < segments.size()) {
					segments.get(i).setStart(new Point2D.Double(x, y));
				}
			}
		});
	}

	/**
	 * Precondition: at least one segment. With assertions disabled, an empty list makes get(-1)
	 * throw IndexOutOfBoundsException.
	 */
	public Segment lastSegment() {
		assert segments.size() > 0;
		return segments.get(segments.size() - 1);
	}

	/**
	 * Each segment unions its points into one shared rectangle.
	 */
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		Rectangle2D.Double bounds = new Rectangle2D.Double();
		for (MultiSegmentStencil.Segment seg : segments) {
			seg.accumulateBoundingRectangle(bounds);
		}
		return bounds;
	}

	/**
	 * Segments are copied one by one through Segment.copy, so the copy does not share curve
	 * objects with this stencil; add() rechecks continuity on each.
	 */
	public Stencil copy() {
		MultiSegmentStencil copy = new MultiSegmentStencil(getType());
		copyAttributes(copy);
		for (MultiSegmentStencil.Segment seg : segments) {
			copy.add(seg.copy());
		}
		return copy;
	}

	private void add(MultiSegmentStencil.Segment segment) {
		assert segments.size() == 0 || lastSegment().getEnd().equals(segment.getStart());
		segments.add(segment);
	}

	public RouteStencil copyWithNewRouteType(RouteType newRouteType) {
		// Reuses copy() and only changes the route type on the result.
		MultiSegmentStencil newStencil = (MultiSegmentStencil) copy();
		newStencil.setMotionType(newRouteType);
		return newStencil;
	}

	/**
	 * An empty stencil reports the origin for both its start and its end.
	 */
	public Point2D getStart() {
		return (segments.size() > 0 ? segments.get(0).getStart() : new Point2D.Double(0, 0));
	}

	public Point2D getEnd() {
		return (segments.size() > 0 ? lastSegment().getEnd() : new Point2D.Double(0, 0));
	}

	/**
	 * Passes the end point, the negated head offset and the penultimate real point to
	 * Geometry.offsetPoint, so the offset is taken along the last segment's final direction.
	 */
	public Point2D getTrueEnd() {
		if (segments.size() > 0) {
			Point2D[] points = lastSegment().getRealPoints();
			assert points.length >= 2;
			return Geometry.offsetPoint(points[points.length - 1], -getHeadOffset(), points[points.length - 2]);
		}
		return new Point2D.Double(0, 0);
	}

	/**
	 * With no segments there is nothing to move, so the call is ignored.
	 */
	public void setStart(Point2D start) {
		if (segments.size() > 0) {
			segments.get(0).setStart(start);
		}
	}

	public void setEnd(Point2D end) {
		if (segments.size() > 0) {
			lastSegment().setEnd(end);
		}
	}

	/**
	 * Transforms the editing (mock) points and sets them back through setPoints, which converts
	 * them to real controls again. For a quad the mock point is an affine combination of the real
	 * points, so this matches transforming the real points directly.
	 */
	public void applyTransform(AffineTransform t) {
		for (MultiSegmentStencil.Segment seg : segments) {
			Point2D[] points = seg.getPoints();
			Point2D[] xformed = new Point2D[points.length];
			t.transform(points, 0, xformed, 0, points.length);
			seg.setPoints(xformed);
		}
	}

	/**
	 * A single line from (0,0) to (3,4) writes a short 1, the doubles 0 and 0, the byte 0 and the
	 * doubles 3 and 4, which is 35 bytes. The start of each later segment is never written.
	 */
	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(segments.size());
		if (segments.size() > 0) {
			writePoint(dos, segments.get(0).getStart());
			for (MultiSegmentStencil.Segment seg : segments) {
				dos.writeByte(seg.getType().ordinal());
				seg.write(dos);
			}
		}
	}

	private static void writePoint(DataOutputStream dos, Point2D point) throws IOException {
		dos.writeDouble(point.getX());
		dos.writeDouble(point.getY());
	}

	/**
	 * The count is a signed short, so zero or a negative value reads nothing further. The type
	 * byte indexes SegmentType.values(), and each segment's start is forced to the previous end
	 * before it reads its own points.
	 */
	public void read(DataInputStream dis, short code) throws IOException {
		int count = dis.readShort();
		if (count > 0) {
			Point2D start = readPoint(dis);
			for (int i = 0; i < count; i++) {
				byte type = dis.readByte();
				Segment seg = appendSegment(MultiSegmentStencil.SegmentType.values()[type]);
				seg.setStart(start);
				seg.read(dis);
				start = seg.getEnd();
			}
		}
	}

	private static Point2D readPoint(DataInputStream dis) throws IOException {
		return new Point2D.Double(dis.readDouble(), dis.readDouble());
	}

	/**
	 * A new segment begins as a degenerate shape at the origin. Moving it by the previous end
	 * translates every point there, which satisfies the continuity assertion in add(). The first
	 * segment stays at the origin.
	 */
	public MultiSegmentStencil.Segment appendSegment(MultiSegmentStencil.SegmentType type) {
		MultiSegmentStencil.Segment seg = null;
		switch (type) {
			case LINE:
				seg = new MultiSegmentStencil.LineSegment();
				break;
			case QUAD_CURVE:
				seg = new MultiSegmentStencil.QuadSegment();
				break;
			case CUBIC_CURVE:
				seg = new MultiSegmentStencil.CubicSegment();
				break;
			default:
				assert false;
				break;
		}
		if (segments.size() > 0) {
			Point2D start = lastSegment().getEnd();
			seg.move(start.getX(), start.getY(), null);
		}
		add(seg);
		return seg;
	}

	public int getSegmentCount() {
		return segments.size();
	}

	public MultiSegmentStencil.Segment getSegment(int i) {
		return segments.get(i);
	}

	/**
	 * The point count picks the type by ordinal: 2 gives LINE, 3 gives QUAD_CURVE and 4 gives
	 * CUBIC_CURVE. On a type change, the last segment is replaced by one appended at the previous
	 * segment's end. The points are then set as mock points through setPoints.
	 */
	public void updateLastSegment(RouteType type, List<Point2D> points) {
		assert segments.size() > 0;
		if (getType() != type) {
			setMotionType(type);
		}
		assert points.size() >= 2 && points.size() <= 4;
		MultiSegmentStencil.SegmentType segType = MultiSegmentStencil.SegmentType.values()[points.size() - 2];
		Segment last = lastSegment();
		if (last.getType() != segType) {
			segments.remove(last);
			last = appendSegment(segType);
		}
		last.setPoints(points.toArray(new Point2D[points.size()]));
	}

	/**
	 * Writes the inherited type field directly.
	 */
	public void setMotionType(RouteType type) {
		this.type = type;
	}

	/**
	 * Requires this route's end to equal the other route's start; its segments are copied, never
	 * shared.
	 */
	public void append(MultiSegmentStencil stencil) {
		assert getEnd().equals(stencil.getStart());
		for (MultiSegmentStencil.Segment seg : stencil.segments) {
			add(seg.copy());
		}
	}

	/**
	 * Keeps the overall route end: after the last segment is removed, the new last segment is
	 * stretched to the old end. With one segment, setEnd does nothing once the list is empty; an
	 * empty list makes remove(-1) throw.
	 */
	public void elideLastSegment() {
		Point2D end = getEnd();
		segments.remove(segments.size() - 1);
		setEnd(end);
	}

	/**
	 * The ordinal order is the stream's type byte and also the points-minus-two mapping in
	 * updateLastSegment, so reordering the constants changes both.
	 */
	public enum SegmentType {
		LINE, QUAD_CURVE, CUBIC_CURVE ;
	}

	/**
	 * An inner (non-static) class, so segments can call the stencil's autorange methods.
	 * getPoints/setPoints work on mock editing points, while getRealPoints/setRealPoints work on
	 * the true Bezier controls. write/read omit the start, which the caller supplies.
	 */
	public abstract class Segment {
		public abstract MultiSegmentStencil.SegmentType getType();

		public abstract Shape getShape();

		public abstract Point2D getStart();

		public abstract Point2D getEnd();

		public abstract void setStart(Point2D start);

		public abstract void setEnd(Point2D end);

		public abstract boolean equals(Object o);

		public abstract Point2D[] getPoints();

		public abstract Point2D[] getRealPoints();

		public abstract void setPoints(Point2D[] points);

		public abstract void setRealPoints(Point2D[] points);

		public abstract void write(DataOutputStream dos) throws IOException;

		public abstract void read(DataInputStream dis) throws IOException;

		public abstract void move(double dx, double dy, Rectangle2D bounds);

		public abstract void addInnerControlPoints(List<ControlPoint> points);

		public abstract void accumulateBoundingRectangle(Rectangle2D.Double bounds);

		public abstract MultiSegmentStencil.Segment copy();

		/**
		 * Shifts the point, then clamps each coordinate separately through autorange.
		 */
		protected Point2D movePoint(Point2D point, double dx, double dy, Rectangle2D bounds) {
			return new Point2D.Double(autorangeX(point.getX() + dx, bounds),
					autorangeY(point.getY() + dy, bounds));
		}
	}

	/**
	 * For a line the mock and real points are the same two endpoints.
	 */
	private class LineSegment extends MultiSegmentStencil.Segment {
		private Line2D.Double line = new Line2D.Double();

		public void accumulateBoundingRectangle(Rectangle2D.Double bounds) {
			bounds.add(getStart());
			bounds.add(getEnd());
		}

		public SegmentType getType() {
			return MultiSegmentStencil.SegmentType.LINE;
		}

		public Shape getShape() {
			return line;
		}

		public Point2D getStart() {
			return line.getP1();
		}

		public Point2D getEnd() {
			return line.getP2();
		}

		public void setStart(Point2D start) {
			line.setLine(start, line.getP2());
		}

		public void setEnd(Point2D end) {
			line.setLine(line.getP1(), end);
		}

		public boolean equals(Object o) {
			if (o != null && o instanceof MultiSegmentStencil.LineSegment) {
				return Geometry.isEqual(line, ((LineSegment) o).line);
			} else {
				return false;
			}
		}

		public Point2D[] getPoints() {
			return new Point2D[]{line.getP1(), line.getP2()};
		}

		public Point2D[] getRealPoints() {
			return getPoints();
		}

		public void setPoints(Point2D[] points) {
			line.setLine(points[0], points[1]);
		}

		public void setRealPoints(Point2D[] points) {
			setPoints(points);
		}

		public void write(DataOutputStream dos) throws IOException {
			writePoint(dos, line.getP2());
		}

		/**
		 * Keeps P1, which read() in the stencil has already set from the previous segment's end.
		 */
		public void read(DataInputStream dis) throws IOException {
			line.setLine(line.getP1(), readPoint(dis));
		}

		public void move(double dx, double dy, Rectangle2D bounds) {
			line.setLine(movePoint(line.getP1(), dx, dy, bounds),
					movePoint(line.getP2(), dx, dy, bounds));
		}

		public void addInnerControlPoints(List<ControlPoint> points) {
		}

		public MultiSegmentStencil.Segment copy() {
			MultiSegmentStencil.LineSegment copy = new LineSegment();
			copy.line.setLine(line.getP1(), line.getP2());
			return copy;
		}
	}

	private class QuadSegment extends MultiSegmentStencil.Segment {
		QuadCurve2D.Double curve = new QuadCurve2D.Double();

		private Point2D getCtrlPt() {
			// mock control point: halfway between the real control point and the chord midpoint
			double ctrlX = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2;
			double ctrlY = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2;
			return new Point2D.Double(ctrlX, ctrlY);
		}

		private void setCtrlPt(Point2D point) {
			// convert from mock control
			Point2D ctrl = convertCtrlPtForCurve(point);
			curve.setCurve(curve.getP1(), ctrl, curve.getP2());
		}

		private Point2D.Double convertCtrlPtForCurve(Point2D point) {
			// Inverse of getCtrlPt: twice the mock point minus the chord midpoint, so (2,2) gives
			// 2*(2,2)-(2,0)=(2,4). It depends on the current endpoints, so they must be set first.
			return new Point2D.Double(2 * point.getX() - (curve.getX1() + curve.getX2()) / 2,
					2 * point.getY() - (curve.getY1() + curve.getY2()) / 2);
		}

		public void accumulateBoundingRectangle(Rectangle2D.Double bounds) {
			bounds.add(curve.getP1());
			bounds.add(curve.getCtrlPt());
			bounds.add(curve.getP2());
		}

		public SegmentType getType() {
			return MultiSegmentStencil.SegmentType.QUAD_CURVE;
		}

		public Shape getShape() {
			return curve;
		}

		public Point2D getStart() {
			return curve.getP1();
		}

		public Point2D getEnd() {
			return curve.getP2();
		}

		public void setStart(Point2D start) {
			curve.setCurve(start, curve.getCtrlPt(), curve.getP2());
		}

		public void setEnd(Point2D end) {
			curve.setCurve(curve.getP1(), curve.getCtrlPt(), end);
		}

		public boolean equals(Object o) {
			if (o != null && o instanceof MultiSegmentStencil.QuadSegment) {
				return Geometry.isEqual(curve, ((QuadSegment) o).curve);
			} else {
				return false;
			}
		}

		public Point2D[] getPoints() {
			return new Point2D[]{curve.getP1(), getCtrlPt(), curve.getP2()};
		}

		public Point2D[] getRealPoints() {
			return new Point2D[]{curve.getP1(), curve.getCtrlPt(), curve.getP2()};
		}

		public void setPoints(Point2D[] points) {
			// Endpoints go in first, because setCtrlPt converts the mock point against the current
			// chord midpoint; the control set on this line is replaced right after.
			curve.setCurve(points[0], points[1], points[2]);
			setCtrlPt(points[1]);
		}

		public void setRealPoints(Point2D[] points) {
			curve.setCurve(points[0], points[1], points[2]);
		}

		public void write(DataOutputStream dos) throws IOException {
			// Stores the real control, not the mock one, followed by the end point.
			writePoint(dos, curve.getCtrlPt());
			writePoint(dos, curve.getP2());
		}

		public void read(DataInputStream dis) throws IOException {
			// Java evaluates arguments left to right, so the control is read before the end,
			// matching the order in write().
			curve.setCurve(curve.getP1(), readPoint(dis), readPoint(dis));
		}

		public void move(double dx, double dy, Rectangle2D bounds) {
			// The mock point is taken before the endpoints move, because its conversion back
			// depends on the endpoints. Without clamping, every real point shifts by exactly
			// (dx,dy).
			Point2D ctrl = getCtrlPt();
			curve.setCurve(movePoint(curve.getP1(), dx, dy, bounds),
					curve.getCtrlPt(),
					movePoint(curve.getP2(), dx, dy, bounds));
			setCtrlPt(movePoint(ctrl, dx, dy, bounds));
		}

		public void addInnerControlPoints(List<ControlPoint> points) {
			Point2D ctrl = getCtrlPt();
			// The handle sits on the curve's midpoint; dragging it makes the curve pass through
			// the drag position at t=0.5.
			points.add(new ControlPoint(MultiSegmentStencil.this, ctrl.getX(), ctrl.getY(), Color.yellow, true) {
				public void move(double x, double y, Rectangle2D bounds) {
					setCtrlPt(new Point2D.Double(x, y));
				}
			});
		}

		public MultiSegmentStencil.Segment copy() {
			MultiSegmentStencil.QuadSegment copy = new QuadSegment();
			copy.curve.setCurve(curve.getP1(), curve.getCtrlPt(), curve.getP2());
			return copy;
		}
	}

	/**
	 * Real controls are stored in the curve; the mock handles are derived from all four real
	 * points by CubicHelper and converted back with CubicHelper.ctrl1/ctrl2.
	 */
	private class CubicSegment extends MultiSegmentStencil.Segment {
		CubicCurve2D.Double curve = new CubicCurve2D.Double();

		public void accumulateBoundingRectangle(Rectangle2D.Double bounds) {
			bounds.add(ctrl1());
			bounds.add(ctrl2());
			bounds.add(curve.getP2());
		}

		private Point2D ctrl2() {
			return CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
		}

		private Point2D ctrl1() {
			return CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
		}

		public SegmentType getType() {
			return MultiSegmentStencil.SegmentType.CUBIC_CURVE;
		}

		public Shape getShape() {
			return curve;
		}

		public Point2D getStart() {
			return curve.getP1();
		}

		public Point2D getEnd() {
			return curve.getP2();
		}

		public void setStart(Point2D start) {
			curve.setCurve(start, curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
		}

		public void setEnd(Point2D end) {
			curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), end);
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			} else if (!(o instanceof MultiSegmentStencil.CubicSegment)) {
				return false;
			} else {
				return Geometry.isEqual(curve, ((CubicSegment) o).curve);
			}
		}

		public Point2D[] getPoints() {
			return new Point2D[]{curve.getP1(), ctrl1(), ctrl2(), curve.getP2()};
		}

		public Point2D[] getRealPoints() {
			return new Point2D[]{curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()};
		}

		public void setPoints(Point2D[] points) {
			// All four inputs are mock positions; both real controls are computed from the full
			// set, so changing one mock handle can change both real controls.
			assert points.length == 4;
			Point2D start = points[0];
			Point2D ctrl1 = points[1];
			Point2D ctrl2 = points[2];
			Point2D end = points[3];
			curve.setCurve(start,
					CubicHelper.ctrl1(start, ctrl1, ctrl2, end),
					CubicHelper.ctrl2(start, ctrl1, ctrl2, end),
					end);
		}

		public void setRealPoints(Point2D[] points) {
			// Stores the given points as the real controls, with no conversion.
			assert points.length == 4;
			Point2D start = points[0];
			Point2D ctrl1 = points[1];
			Point2D ctrl2 = points[2];
			Point2D end = points[3];
			curve.setCurve(start, ctrl1, ctrl2, end);
		}

		public void write(DataOutputStream dos) throws IOException {
			// Writes the real controls and the end, three points, and leaves the start to the
			// caller.
			writePoint(dos, curve.getCtrlP1());
			writePoint(dos, curve.getCtrlP2());
			writePoint(dos, curve.getP2());
		}

		public void read(DataInputStream dis) throws IOException {
			// Reads the two controls and then the end in argument order, matching write().
			curve.setCurve(curve.getP1(), readPoint(dis), readPoint(dis), readPoint(dis));
		}

		public void move(double dx, double dy, Rectangle2D bounds) {
			// getP1 and getP2 on CubicCurve2D.Double return new point objects, so the setLocation
			// calls below do not touch the curve until setCurve. The mock handles are computed
			// from the unmoved curve first.
			Point2D p1 = curve.getP1();
			Point2D p2 = curve.getP2();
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
			// Rebuilds the real controls from the moved endpoints and the moved mock handles, so
			// clamping applies to the handles the user sees.
			curve.setCurve(p1,
					CubicHelper.ctrl1(p1, ctrl1, ctrl2, p2),
					CubicHelper.ctrl2(p1, ctrl1, ctrl2, p2),
					p2);
		}

		public void addInnerControlPoints(List<ControlPoint> points) {
			// Both mock points are captured once for the handle positions; each drag handle rebuilds
			// both real controls from its new position and the other handle's current mock position.
			final Point2D ctrl1 = ctrl1();
			final Point2D ctrl2 = ctrl2();
			// mock control points, converted back to real control points when dragged
			points.add(new ControlPoint(MultiSegmentStencil.this, ctrl1.getX(), ctrl1.getY(), Color.yellow, true) {
				public void move(double x, double y, Rectangle2D bounds) {
					setPoints(new Point2D[]{curve.getP1(), new Point2D.Double(x, y), ctrl2(), curve.getP2()});
				}
			});
			points.add(new ControlPoint(MultiSegmentStencil.this, ctrl2.getX(), ctrl2.getY(), Color.yellow, true) {
				public void move(double x, double y, Rectangle2D bounds) {
					setPoints(new Point2D[]{curve.getP1(), ctrl1(), new Point2D.Double(x, y), curve.getP2()});
				}
			});
		}

		public MultiSegmentStencil.Segment copy() {
			// Copies the real points directly, so no mock conversion happens and the copy's
			// geometry is identical.
			MultiSegmentStencil.CubicSegment copy = new CubicSegment();
			copy.curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
			return copy;
		}
	}
}
