/*
 * Draws a translucent filled ellipse whose shape is held only as a frame rectangle, and edits that
 * frame. Moves pass each corner through autorangeX/autorangeY against the given bounds. The four
 * corner handles each resize the frame while the opposite corner stays where it was when the
 * handles were made. Affine transforms are applied to the frame's two diagonal corners. The shape
 * is saved as four doubles in the order x, y, width, height.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Oval shaded area.
 */
public class OvalShadingStencil extends ShadingStencil {
	
	/**
	 * The ellipse's frame; drawing, hit testing, bounds, handles and saving all read it.
	 */
	private Ellipse2D.Double rect = new Ellipse2D.Double();

	/**
	 * Default shape is 12 by 18 with its corner at the origin.
	 */
	private OvalShadingStencil() {
		this(0.0f, 0.0f, 12.0f, 18.0f);
	}

	public OvalShadingStencil(double x, double y) {
		this(x, y, 12.0f, 18.0f);
	}

	public OvalShadingStencil(double x, double y, double w, double h) {
		rect.setFrame(x, y, w, h);
	}

	public Stencil copy() {
		OvalShadingStencil copy = (OvalShadingStencil) copyTypeOnly();
		// Copies the four frame values into the copy's own ellipse, so editing one shape leaves
		// the other unchanged.
		copy.rect.setFrame(rect.x, rect.y, rect.width, rect.height);
		return copy;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OvalShadingStencil)) {
			return false;
		}
		OvalShadingStencil that = (OvalShadingStencil) o;
		// Ellipse2D.Double compares the four frame values; color is not compared, so two ovals of
		// different colors are equal.
		return that.rect.equals(rect);
	}

	public void render(Graphics2D g, RenderProperties props) {
		Color c = getColor();
		if (c == null) {
			g.setColor(TrapezoidShadingStencil.TRANSPARENT_YELLOW);
		} else {
			// Alpha 100 out of 255 keeps the shading see-through; with no color set, the shared
			// yellow constant is used.
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
		}
		g.fill(rect);
	}

	public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
		return rect.intersects(r);
	}

	public void move(double dx, double dy, Rectangle2D bounds) {
		// Each corner is shifted and range-adjusted on its own, and setFrameFromDiagonal rebuilds
		// the frame; e.g. frame (0,0,12,18) moved by (2,3), with no adjustment, becomes corners
		// (2,3) and (14,21).
		rect.setFrameFromDiagonal(autorangeX(rect.getMinX() + dx, bounds), autorangeY(rect.getMinY() + dy, bounds),
				autorangeX(rect.getMaxX() + dx, bounds), autorangeY(rect.getMaxY() + dy, bounds));
	}

	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		// The bounds are copied once, so during a drag each handle resizes against the opposite
		// corner's original position, not the one changed by earlier move calls.
		final Rectangle2D copy = rect.getBounds2D();
		return new ControlPoint[] { new ControlPoint(this, rect.getMinX(), rect.getMinY(), Color.yellow, false) {
			public void move(double x, double y, Rectangle2D bounds) {
				// setFrameFromDiagonal accepts the corners in any order, so dragging past the
				// fixed corner flips the frame instead of giving a negative width.
				rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMaxY());
			}
		}, new ControlPoint(this, rect.getMinX(), rect.getMaxY(), Color.yellow, false) {
			public void move(double x, double y, Rectangle2D bounds) {
				rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMinY());
			}
		}, new ControlPoint(this, rect.getMaxX(), rect.getMinY(), Color.yellow, false) {
			public void move(double x, double y, Rectangle2D bounds) {
				rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMaxY());
			}
		}, new ControlPoint(this, rect.getMaxX(), rect.getMaxY(), Color.yellow, false) {
			public void move(double x, double y, Rectangle2D bounds) {
				rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMinY());
			}
		} };
	}

	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		return rect.getBounds2D();
	}

	public void applyTransform(AffineTransform t) {
		// Only the two diagonal corners are transformed, so under rotation or shear the result is
		// the upright box spanned by the new corners, not a rotated ellipse.
		Point2D p1 = new Point2D.Double(rect.getMinX(), rect.getMinY());
		Point2D p2 = new Point2D.Double(rect.getMaxX(), rect.getMaxY());
		Point2D.Double n1 = new Point2D.Double();
		Point2D.Double n2 = new Point2D.Double();
		t.transform(p1, n1);
		t.transform(p2, n2);
		rect.setFrameFromDiagonal(n1.x, n1.y, n2.x, n2.y);
	}

	public Point2D getStart() {
		return new Point2D.Double(rect.getMinX(), rect.getMinY());
	}

	public Point2D getEnd() {
		return new Point2D.Double(rect.getMaxX(), rect.getMaxY());
	}

	public void write(DataOutputStream dos) throws IOException {
		// The field order here must match the order in which read consumes values.
		dos.writeDouble(rect.x);
		dos.writeDouble(rect.y);
		dos.writeDouble(rect.width);
		dos.writeDouble(rect.height);
	}

	public void read(DataInputStream dis, short code) throws IOException {
		// Java evaluates the arguments left to right, so the values fill x, y, width and height in
		// stream order; code is not used.
		rect.setFrame(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
	}
	
	public short getStencilCode() {
		return 403;
	}
}
