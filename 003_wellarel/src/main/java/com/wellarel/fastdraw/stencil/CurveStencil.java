/*
 * Draws and edits a route as one quadratic Bézier curve, with each subclass fixing the stroke and
 * end cap and create choosing the subclass from a route type. The one curve object holds all the
 * geometry, and render, hit testing, dragging, transforms and the handles from getControlPoints
 * all read and change it in place. Dragging and the bounding box use the curve's point at t = 0.5
 * as the control point's handle and convert back with ctrl = 2 * mid - (p1 + p2) / 2. write and
 * read move the six coordinates in one fixed order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class CurveStencil extends RouteStencil {

	/**
	 * Subclass constructors name their parameters x1, y1, x2, y2, xC, yC but pass them on by
	 * position, so xC, yC here still becomes the control point. An unhandled type trips the assert
	 * when assertions are enabled and otherwise yields null.
	 */
	public static CurveStencil create(RouteType type, double x1, double y1, double xC, double yC, double x2, double y2) {
		switch (type) {
			case CUT:
				return new CurvedCutStencil(x1, y1, xC, yC, x2, y2);
			case PASS:
				return new CurvedPassStencil(x1, y1, xC, yC, x2, y2);
			case SCREEN:
				return new CurvedScreenStencil(x1, y1, xC, yC, x2, y2);
			case DRIBBLE:
				return new CurvedDribbleStencil(x1, y1, xC, yC, x2, y2);
			default:
				assert false;
				return null;
		}
	}

	/**
	 * The only geometry; render, move and the getControlPoints handles all read and change it in
	 * place.
	 */
	protected QuadCurve2D.Double curve = new QuadCurve2D.Double();

	protected CurveStencil(double x1, double y1, double xC, double yC, double x2, double y2, Stroke stroke, Shape cap) {
		super(stroke, cap);
		curve.setCurve(x1, y1, xC, yC, x2, y2);
	}

	@Override
	public Stencil copy() {
		// Copies the six coordinates into the new instance's own curve, so editing the copy leaves
		// this one unchanged; stroke and cap are shared by reference.
		CurveStencil copy = (CurveStencil) copyTypeOnly();
		copy.curve.x1 = curve.x1;
		copy.curve.y1 = curve.y1;
		copy.curve.x2 = curve.x2;
		copy.curve.y2 = curve.y2;
		copy.curve.ctrlx = curve.ctrlx;
		copy.curve.ctrly = curve.ctrly;
		copy.stroke = stroke;
		copy.cap = cap;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CurveStencil)) {
			return false;
		}
		CurveStencil that = (CurveStencil) o;
		// Only the points are compared, so stencils of different subclasses, strokes or caps with
		// equal points are equal.
		if (!Geometry.isEqual(curve, that.curve)) {
			return false;
		}
		return true;
	}

	@Override
	public void render(Graphics2D g, RenderProperties props) {
		if (stroke != null) {
			g.setStroke(stroke);
		}
		g.draw(curve);
		// The cap is aimed from the control point to the end, which is the curve's tangent
		// direction at its end.
		if (cap != null && getHead() == 0) {
			renderCap(g, curve.getCtrlPt(), curve.getP2());
		}
	}

	@Override
	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		return intersectsShape(rect, curve);
	}

	@Override
	public void move(double dx, double dy, Rectangle2D bounds) {
		// Whatever is done in this stencil class should be kept in synch with getControlPoints() below

		// Point on the curve at t = 0.5, which is the handle shown for the control point
		double ctrlX = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2;
		// With P1 (0,0), P2 (4,0) and control (2,4), the handle is ((2 + 2) / 2, (4 + 0) / 2) =
		// (2, 2).
		double ctrlY = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2;

		// Clamp the moved curve midpoint, then derive the control point back from it
		ctrlX = autorangeX(ctrlX + dx, bounds);
		ctrlY = autorangeY(ctrlY + dy, bounds);
		// Subtracting dx and dy accounts for the endpoints moving by that amount: moving (2, 2) by
		// dx = 1 unclamped gives 2 * 3 - 2 - 1 = 3, and with endpoints (1,0), (5,0) the handle
		// lands at (3, 2).
		ctrlX = 2 * ctrlX - (curve.getX1() + curve.getX2()) / 2 - dx;
		ctrlY = 2 * ctrlY - (curve.getY1() + curve.getY2()) / 2 - dy;

		// x1 and x2 MUST be processed last or there will be benign but surprising changes to ctrlX/Y
		curve.setCurve(
				autorangeX(curve.getX1() + dx, bounds), autorangeY(curve.getY1() + dy, bounds),
				ctrlX, ctrlY,
				autorangeX(curve.getX2() + dx, bounds), autorangeY(curve.getY2() + dy, bounds));
	}

	@Override
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		return new ControlPoint[] {
				new ControlPoint(this, curve.getX1(), curve.getY1()) {
					@Override
					public void move(double x, double y, Rectangle2D bounds) {
						// An endpoint drag keeps the control point, so the midpoint handle shifts;
						// bounds is not applied.
						curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
					}
				},
				new ControlPoint(this, curve.getX2(), curve.getY2()) {
					@Override
					public void move(double x, double y, Rectangle2D bounds) {
						curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x, y);
					}
				}, new ControlPoint(this,
				// Yellow handle at the curve's midpoint; dragging it reshapes the curve through the control point
				(curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2,
				(curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2,
				Color.yellow, true) {
			// Sets the control point so the t = 0.5 point lands on the drag: endpoints (0,0),
			// (4,0) and a drag to (2,3) give control (2,6), whose handle is (2, 3).
			@Override
			public void move(double x, double y, Rectangle2D bounds) {
				// Only the control point changes
				curve.setCurve(
						curve.getX1(), curve.getY1(),
						2 * x - (curve.getX1() + curve.getX2()) / 2,
						2 * y - (curve.getY1() + curve.getY2()) / 2,
						curve.getX2(), curve.getY2());
			}
		}
		};
	}

	@Override
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		// The box spans both endpoints and the midpoint handle, not the control point itself.
		Rectangle2D.Double boundingBox = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
		boundingBox.add(curve.getX2(), curve.getY2());
		boundingBox.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2, (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2);
		// When all points share an x or a y, a 0.1 pad keeps width or height from being zero.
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
		// An affine map of a quadratic Bézier equals the curve through the mapped points, so
		// transforming the three defining points moves the drawn curve exactly.
		Point2D.Double A = new Point2D.Double(curve.getX1(), curve.getY1());
		Point2D.Double At = new Point2D.Double();
		Point2D.Double B = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
		Point2D.Double Bt = new Point2D.Double();
		Point2D.Double C = new Point2D.Double(curve.getX2(), curve.getY2());
		Point2D.Double Ct = new Point2D.Double();
		t.transform(A, At);
		t.transform(B, Bt);
		t.transform(C, Ct);
		curve.setCurve(At, Bt, Ct);
	}

	@Override
	public Point2D getStart() {
		return curve.getP1();
	}

	@Override
	public void setStart(Point2D start) {
		curve.setCurve(start, curve.getCtrlPt(), curve.getP2());
	}

	public Point2D getCtrl() {
		return curve.getCtrlPt();
	}

	@Override
	public Point2D getEnd() {
		return curve.getP2();
	}

	@Override
	public Point2D getTrueEnd() {
		return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlPt());
	}

	@Override
	public void setEnd(Point2D end) {
		curve.setCurve(curve.getP1(), curve.getCtrlPt(), end);
	}

	public void update(Point2D ctrl, Point2D end) {
		curve.setCurve(curve.getP1(), ctrl, end);
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		dos.writeDouble(curve.x1);
		dos.writeDouble(curve.y1);
		dos.writeDouble(curve.ctrlx);
		dos.writeDouble(curve.ctrly);
		dos.writeDouble(curve.x2);
		dos.writeDouble(curve.y2);
	}

	@Override
	public void read(DataInputStream dis, short code) throws IOException {
		// Java evaluates arguments left to right, so the reads fill x1, y1, ctrlx, ctrly, x2, y2
		// in write's order; code is not used.
		curve.setCurve(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
	}

}
