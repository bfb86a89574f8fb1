/*
 * Draws a player marker: its text is split on slashes into segments laid out side by side, shown
 * plain, inside a circle outline, or in white on a filled circle. prepareSegments works out the
 * font and segment widths on the first render, and they stay cached until setText clears them.
 * startEditMode hides the stencil and opens a popup text field at the point's screen position. The
 * popup's callback turns drawing back on, stores the new text and marks the current play modified.
 * read accepts two stream layouts: the full one that write produces, and a shorter one used when
 * the stencil was built by the converting constructor.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.util.JPopupTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BasketballPlayerStencil extends Stencil implements PlayerStencil {

	public static final double CIRCLE_DIAMETER = 4.5;	// feet (54 inches)
	/**
	 * Base font height; prepareSegments scales it down for split or longer text.
	 */
	public static final double TEXT_HEIGHT = CHICAGO_BULLS ? 3.3 : 2.6;		// feet
	/**
	 * Gap between segments, counted in total and in render's horizontal advance.
	 */
	public static final double SEGMENT_SPACING = 0.3;

	private static final Ellipse2D.Double circleDrawer = new Ellipse2D.Double(- CIRCLE_DIAMETER / 2, - CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);

	/**
	 * For PDF output, text is measured at 100 times the height and the widths are divided back
	 * down.
	 */
	public static final double PDF_FONT_SCALE = 100.0;

	private String text;
	private Point2D.Double point = new Point2D.Double();
	private double theta;
	private boolean inCircle;
	private boolean inverted;

	private Font unscaledFont;		// for editing

	/**
	 * Layout cache filled by prepareSegments; it is valid while segments is non-null.
	 */
	private String[] segments;
	private double[] segmentLengths;
	private double total;
	private Font font;
	private double fontHeight;
	private double textHeight;

	/**
	 * Set only by the three-argument constructor; it selects the shorter layout in read.
	 */
	private boolean converting = false;
	/**
	 * True while the popup editor is open; render draws nothing meanwhile.
	 */
	private boolean editing = false;

	private BasketballPlayerStencil() {
		this("XX", 0, 0, 0, false, false);
	}

	public BasketballPlayerStencil(double x, double y) {
		this("XX", x, y, 0, false, false);
	}

	public BasketballPlayerStencil(String text, boolean inCircle, boolean inverted) {
		this(text, 0, 0, 0, inCircle, inverted);
		converting = true;
	}

	public BasketballPlayerStencil(String text, double x, double y, double theta, boolean inCircle, boolean inverted) {
		point.setLocation(x, y);
		this.text = text;
		this.theta = theta;
		this.inCircle = inCircle;
		this.inverted = inverted;
	}

	/**
	 * Copies text, position, angle and the two flags; converting and editing are not set here.
	 */
	public Stencil copy() {
		BasketballPlayerStencil copy = (BasketballPlayerStencil) copyTypeOnly();
		copy.text = text;
		copy.point.x = point.x;
		copy.point.y = point.y;
		copy.theta = theta;
		copy.inCircle = inCircle;
		copy.inverted = inverted;
		return copy;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BasketballPlayerStencil)) {
			return false;
		}

		BasketballPlayerStencil that = (BasketballPlayerStencil) o;

		if (inCircle != that.inCircle) {
			return false;
		}
		if (inverted != that.inverted) {
			return false;
		}
		if (Double.compare(that.theta, theta) != 0) {
			return false;
		}
		if (!point.equals(that.point)) {
			return false;
		}
		if (text != null ? !text.equals(that.text) : that.text != null) {
			return false;
		}

		return true;
	}

	/**
	 * Only text and inverted are compared, so the same player at another position, angle or circle
	 * state still matches.
	 */
	public boolean playerEquals(PlayerStencil other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof BasketballPlayerStencil)) {
			return false;
		}

		BasketballPlayerStencil that = (BasketballPlayerStencil) other;

		if (text != null ? !text.equals(that.text) : that.text != null) {
			return false;
		}
		if (inverted != that.inverted) {
			return false;
		}

		return true;
	}

	private void prepareSegments (Graphics2D g, RenderProperties props) {
		// String.split drops trailing empty strings, so text "/" gives an empty array, which is
		// replaced by one empty segment; "3/4" gives {"3","4"}.
		segments = text.split("/");
		if (segments == null || segments.length == 0) {
			segments = new String[] { "" };
		}
		segmentLengths = new double[segments.length];
		fontHeight = TEXT_HEIGHT;
		try {
			// "3/4" uses 0.8 of the height, "12" keeps the full height, and "123", "PG" or any
			// multi-part text use 0.7. An empty first segment makes charAt throw; the exception is
			// caught and the full height is kept.
			if (segments.length == 2 && segments[0].length() == 1 && segments[1].length() == 1) {
				fontHeight *= 0.8;
			}
			// a single number of up to two digits keeps the full height
			else if (segments.length > 1 || segments[0].length() > 2 || !Character.isDigit(segments[0].charAt(0))) {
				fontHeight *= 0.7;
			}
		}
		catch (Exception e) { }

		// unscaledFont is sized in points from fontHeight times scale times 96/72; for example,
		// 2.6 at scale 10 gives about 34.67.
		font = GraphicsUtil.setFontHeight(g, fontHeight, 1);
		unscaledFont = font.deriveFont((float) (fontHeight * props.scale * 96 / 72));
		if (props.forPDF) {
			GraphicsUtil.setFontHeight(g, fontHeight * PDF_FONT_SCALE, 1);
		}
		FontMetrics fm = g.getFontMetrics();
		total = 0;
		for (int i = 0; i < segments.length; i++) {
			segmentLengths[i] = fm.getStringBounds(segments[i], g).getWidth();
			if (props.forPDF) {
				segmentLengths[i] /= PDF_FONT_SCALE;
			}
			total += segmentLengths[i];
		}
		// Spacing is added once between each pair of segments; widths 1.2 and 1.0 give a total of
		// 2.5.
		total += (segments.length - 1) * SEGMENT_SPACING;
		textHeight = fm.getStringBounds(segments[0], g).getHeight();
	}

	public void render(Graphics2D g, RenderProperties props) {
		if (editing) {	// pretend we're not here
			return;
		}
		// The layout is computed once from the first render's graphics and props, then reused
		// until setText clears it.
		if (segments == null) {
			prepareSegments(g, props);
		}
		// The hints pushed here are popped at the end, after the transform is restored.
		Rendering.push(g, Rendering.fractionalRenderingHints);
		AffineTransform transform = g.getTransform();
		g.translate(point.getX(), point.getY());
		g.rotate(theta);
		// The circle is filled in the current colour, the text is drawn in white over it, and
		// black is set afterwards.
		if (inverted) {
			g.fill(circleDrawer);
			g.setColor(Color.white);
		}
		// Starting at -total/2 centres the row. Each later segment sits one unit lower. With two
		// segments at height 2.08 (2.6 × 0.8), the baselines are 0.54 and 1.54.
		double x = - total / 2;
		double y = fontHeight / 2 - (segments.length - 1) / 2.0;
		g.setFont(font);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				// Before each segment after the first, a separator line runs from just below-left
				// of the segment's start up to the right.
				props.util.drawLine(g, x - 0.30 * 1.5, y - 0.25, x + SEGMENT_SPACING, y - 2.6);
			}
			g.drawString(segments[i], (float) x, (float) y);
			x += segmentLengths[i] + SEGMENT_SPACING;
			y += 1;
		}
		if (inverted) {
			g.setColor(Color.black);
		}
		else if (inCircle) {
			g.draw(circleDrawer);
		}
		g.setTransform(transform);
		Rendering.pop(g);
	}

	public void startEditMode (FrameEditor frameEditor, int x, int y) {
		Point2D.Double pt = new Point2D.Double();
		try {
			// Converts the court point to component coordinates; on failure the error is reported
			// and the popup opens at (0,0).
			frameEditor.transform(point, pt);
		}
		catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		// In the shown code, editing is reset only by the callback below, so the stencil stays
		// hidden until the field reports a change.
		editing = true;
		new JPopupTextField(text, 500, unscaledFont, false, frameEditor, (int) pt.getX(), (int) pt.getY(), 0) {
			public void textChanged(String newValue) {
				BasketballPlayerStencil.this.editing = false;
				BasketballPlayerStencil.this.setText(newValue);
				frameEditor.getPlayComponent().getCurrentPlay().setModified();
			}
		};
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
	 * The handle sits 2.5 units from the centre along theta - π/2; with theta 0 it is directly at
	 * y - 2.5.
	 */
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		return new ControlPoint[] {
			new ControlPoint(this, point.getX() + 2.5 * Math.cos(theta - Math.PI / 2),
					point.getY() + 2.5 * Math.sin(theta - Math.PI / 2),
					Color.yellow, true) {
				public void move(double x, double y, Rectangle2D bounds) {
            		// atan2 plus π/2 reverses the handle placement: dragging to (x, y - 2.5) gives
            		// -π/2 + π/2 = 0.
            		BasketballPlayerStencil.this.theta = Math.atan2(y - BasketballPlayerStencil.this.point.getY(),
            				x - BasketballPlayerStencil.this.point.getX()) + Math.PI / 2;
            	}
			}
		};
	}

	/**
	 * At (10,10) the box is (7.75, 7.75, 4.5, 4.5) with the circle, and (8.875, 8.875, 2.25, 2.25)
	 * without it.
	 */
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		if (inCircle) {
			return new Rectangle2D.Double(point.getX() - CIRCLE_DIAMETER / 2, point.getY() - CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
		}
		else {
			return new Rectangle2D.Double(point.getX() - CIRCLE_DIAMETER / 4, point.getY() - CIRCLE_DIAMETER / 4, CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER / 2);
		}
	}

	/**
	 * Each call returns a new point; without the circle the offset is half the diameter, 2.25, on
	 * each axis.
	 */
	public Point2D.Double getBallOffset() {
		if (inCircle) {
			return new Point2D.Double(3.1819499999999996, 3.1819499999999996);
		}
		else {
			return new Point2D.Double(CIRCLE_DIAMETER / 2, CIRCLE_DIAMETER / 2);
		}
	}

	/**
	 * The point is replaced, so objects already returned by getPoint or getStart stop tracking the
	 * stencil.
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

	/**
	 * The field order here must match the non-converting branch of read.
	 */
	public void write (DataOutputStream dos) throws IOException {
		dos.writeUTF(text);
		dos.writeDouble(point.getX());
		dos.writeDouble(point.getY());
		dos.writeDouble(theta);
		dos.writeBoolean(inCircle);
		dos.writeBoolean(inverted);
	}

	public void read (DataInputStream dis, short code) throws IOException {
		// This layout holds theta, x and y, then text, which is read only if the text is still the
		// default "XX"; inCircle and inverted keep their constructor values.
		if (converting) {
			theta = dis.readDouble();
			point.setLocation(dis.readDouble(), dis.readDouble());
			if ("XX".equals(text)) {
				text = dis.readUTF();
			}
		}
		else {
			text = dis.readUTF();
			point.setLocation(dis.readDouble(), dis.readDouble());
			theta = dis.readDouble();
			inCircle = dis.readBoolean();
			inverted = dis.readBoolean();
		}
	}

	public boolean isInCircle() {
		return inCircle;
	}

	public void setInCircle(boolean inCircle) {
		this.inCircle = inCircle;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * Returns the live point, so changing it moves the stencil.
	 */
	public Point2D.Double getPoint() {
		return point;
	}

	public void setPoint(Point2D p) {
		point.setLocation(p);
	}

	public void setPoint(double x, double y) {
		point.setLocation(x, y);
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public String getText() {
		return text;
	}

	/**
	 * Clearing segments makes the next render lay the text out again.
	 */
	public void setText(String text) {
		this.text = text;
		segments = null;
	}

	public String toString() {
		return text;
	}

	public short getStencilCode () {
		return 320;
	}

	public boolean isPlayer() {
		return true;
	}

	public boolean isPlayerWithoutBall() {
		return !inCircle;
	}

	public boolean isPlayerWithBall() {
		return inCircle;
	}

	public double getDiameter() {
		return CIRCLE_DIAMETER;
	}
}
