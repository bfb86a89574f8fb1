/*
 * Draws a horizontal line at height y from x 0 to 200, and y is its only per-instance state. Moves
 * and transforms change y alone and drop any horizontal part. Hit testing uses a one-unit band
 * around the line, and serialization stores y as one double.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class YardLineStencil extends Stencil {

	/**
	 * Shared by every instance and reset before each draw.
	 */
	private static Line2D.Double line = new Line2D.Double();

	private static Stroke stroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

	private double y = 0;

	private YardLineStencil() {
		this(0);
	}

	public YardLineStencil(double x, double y) {
		this(y);
	}

	public YardLineStencil(double y) {
		this.y = y;
	}

	@Override
	public int getRenderLevel() {
		return 20;
	}

	@Override
	public Stencil copy() {
		YardLineStencil copy = (YardLineStencil) copyTypeOnly();
		copy.y = this.y;
		copy.stroke = stroke;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof YardLineStencil)) return false;

		YardLineStencil that = (YardLineStencil) o;

		// Compares y only, through Double.compare, so NaN equals NaN but 0.0 differs from -0.0.
		if (Double.compare(that.y, y) != 0) return false;

		return true;
	}

	@Override
	public void render(Graphics2D g, RenderProperties props) {
		line.setLine(0, y, 200, y);
		g.setStroke(stroke);
		// With no color of its own the line is drawn yellow; otherwise the context's current color
		// stays.
		if (getColor() == null) {
			g.setColor(Color.yellow);
		}
		g.draw(line);
	}

	@Override
	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		return getBoundingRectangle(orientation).intersects(rect);
	}

	@Override
	public void move(double dx, double dy, Rectangle2D bounds) {
		// move the line
		y = autorangeY(y + dy, bounds);
	}

	@Override
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		return new ControlPoint[0];
	}

	@Override
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		// For y = 10 the band spans 9.5 to 10.5 across the full 200 width.
		return new Rectangle2D.Double(0, y - 0.5, 200, 1.0);
	}

	@Override
	public void applyTransform(AffineTransform t) {
		Point2D.Double pt = new Point2D.Double(0, y);
		Point2D.Double npt = new Point2D.Double();
		// Keeps only the mapped y, so translating by (5, 3) moves the line from y to y + 3.
		t.transform(pt, npt);

		y = npt.getY();
	}

	@Override
	public Point2D getStart() {
		return new Point2D.Double(0, y);
	}

	@Override
	public Point2D getEnd() {
		return new Point2D.Double(0, y);
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		dos.writeDouble(y);
	}

	@Override
	public void read(DataInputStream dis, short version) throws IOException {
		// version is ignored; one double is read, matching write.
		y = dis.readDouble();
	}

	@Override
	public short getStencilCode() {
		return 316;
	}
}
