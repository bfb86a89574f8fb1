/*
 * Represents a ball drawn as a filled circle, 12 inches across (converted with ConversionToFeet),
 * centred on a court point and turned by an angle. The constructors set the position and angle.
 * move and applyTransform shift them, and write and read store them as three doubles. render uses
 * them to place the circle, while hit testing uses a fixed 2-by-2 box around the point.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BallStencil extends Stencil {

	/**
	 * Shapes are built around the origin, so render must translate and rotate the graphics to the
	 * stencil's point first; each is filled in whatever colour the graphics already holds.
	 */
	private static final Shape shapes[] = new Shape[] {

		new Ellipse2D.Double (
				-ConversionToFeet.in(6.0F),
				-ConversionToFeet.in(6.0F),
				ConversionToFeet.in(12.0F),
				ConversionToFeet.in(12.0F)),
	};

	protected Point2D.Double point = new Point2D.Double();
	protected double theta;

	private BallStencil () {
		this(0, 0, 0);
	}

	public BallStencil(Point2D pt) {
		this(pt.getX(), pt.getY(), 0);
	}

	public BallStencil(double x, double y) {
		this(x, y, 0);
	}

	public BallStencil(double x, double y, double theta) {
		point.setLocation(x, y);
		this.theta = theta;
	}

	/**
	 * copyTypeOnly supplies the new instance; the coordinates are copied field by field, so the
	 * copy gets its own point object rather than sharing this one.
	 */
	public Stencil copy() {
		BallStencil copy = (BallStencil) copyTypeOnly();
		copy.point.x = point.x;
		copy.point.y = point.y;
		copy.theta = theta;
		return copy;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BallStencil)) {
			return false;
		}

		BallStencil that = (BallStencil) o;

		// Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 from -0.0.
		if (Double.compare(that.theta, theta) != 0) {
			return false;
		}
		if (!point.equals(that.point)) {
			return false;
		}

		return true;
	}

	public void render(Graphics2D g, RenderProperties props) {
		// The saved transform is restored after filling, so stencils drawn later are not shifted
		// or rotated by this one.
		AffineTransform transform = g.getTransform();
		g.translate(point.getX(), point.getY());
		g.rotate(theta);
		for (Shape s: shapes) {
			g.fill(s);
		}
		g.setTransform(transform);
	}

	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		return getBoundingRectangle(orientation).intersects(rect);
	}

	public void move(double dx, double dy, Rectangle2D bounds) {
		point.setLocation(
				autorangeX(point.getX() + dx, bounds),
				autorangeY(point.getY() + dy, bounds));
	}

	/**
	 * Both branches put the point 1.5 units from the centre. With theta 0 and the ball at (10,5),
	 * horizontal gives (11.5,5) and vertical gives (10,3.5). The empty move means dragging the
	 * point changes nothing.
	 */
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		if (orientation == Court.Orientation.Horizontal) {
			return new ControlPoint[] {
				new ControlPoint(this, point.getX() - 1.5 * Math.sin(theta - Math.PI / 2),
						point.getY() + 1.5 * Math.cos(theta - Math.PI / 2),
						Color.yellow, true) {
					public void move(double x, double y, Rectangle2D bounds) {
					}
				}
			};
		}
		else {
			return new ControlPoint[] {
					new ControlPoint(this, point.getX() + 1.5 * Math.cos(theta - Math.PI / 2),
							point.getY() + 1.5 * Math.sin(theta - Math.PI / 2),
							Color.yellow, true) {
						public void move(double x, double y, Rectangle2D bounds) {
						}
					}
				};
		}
	}

	/**
	 * The box ignores orientation and theta; a ball at (10,5) yields the rectangle from (9,4) to
	 * (11,6).
	 */
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		return new Rectangle2D.Double(point.getX() - 1, point.getY() - 1, 2, 2);
	}

	/**
	 * The point is replaced with a new object, so a Point2D already returned by getStart or getEnd
	 * keeps the old coordinates.
	 */
	public void applyTransform(AffineTransform t) {
		Point2D.Double npoint = new Point2D.Double();
		t.transform(point, npoint);
		point = npoint;
	}

	public Point2D getStart() {
		return point;
	}

	public Point2D getEnd() {
		return point;
	}

	public double getTheta() {
		return theta;
	}

	/**
	 * The field order (theta, x, y) must match read.
	 */
	public void write (DataOutputStream dos) throws IOException {
		dos.writeDouble(theta);
		dos.writeDouble(point.getX());
		dos.writeDouble(point.getY());
	}

	public void read (DataInputStream dis, short code) throws IOException {
		theta = dis.readDouble();
		point.setLocation(dis.readDouble(), dis.readDouble());
	}

	public short getStencilCode () {
		return 107;
	}

	public boolean isBall() {
		return true;
	}
}
