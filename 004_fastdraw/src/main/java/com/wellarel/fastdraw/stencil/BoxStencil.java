/*
 * Draws a 3.5-foot square with both diagonals, and centres its text on a white patch the size of
 * the text bounds. The whole figure is rotated by theta about the point. The font found on the
 * first render is kept for the popup editor, which blanks the text while it is open and stores the
 * new value when the field reports a change. Angle, x, y and text are written and read in that
 * order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.util.JPopupTextField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BoxStencil extends Stencil {

	public static final double TEXT_HEIGHT = 0.8;
	public static final double BOX_SIZE = ConversionToFeet.ft(3.5);

	private String text;
	private Point2D.Double point = new Point2D.Double();
	private double theta;
	/**
	 * Null until the first render sets it from the font in use.
	 */
	private Font unscaledFont;

	private static final BasicStroke shapeStroke = new BasicStroke(ConversionToFeet.in(1.0F));

	public BoxStencil(double x, double y) {
		this("", x, y, 0);
	}

	public BoxStencil(String text, double x, double y, double theta) {
		// Checked only when assertions are enabled; setText and read do not check for null.
		assert text != null;
		point.setLocation(x, y);
		this.text = text;
		this.theta = theta;
	}

	public Stencil copy() {
		BoxStencil copy = (BoxStencil) copyTypeOnly();
		copy.text = text;
		copy.point.x = point.x;
		copy.point.y = point.y;
		copy.theta = theta;
		return copy;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BoxStencil)) {
			return false;
		}

		BoxStencil that = (BoxStencil) o;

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

	public void render(Graphics2D g, RenderProperties props) {
		Rendering.push(g, Rendering.fractionalRenderingHints);
		AffineTransform transform = g.getTransform();
		g.translate(point.getX(), point.getY());
		g.rotate(theta);

		// The same rectangle is reused below as the text backdrop.
		Rectangle2D.Double box = new Rectangle2D.Double(- BOX_SIZE / 2, - BOX_SIZE / 2, BOX_SIZE, BOX_SIZE);
		g.setStroke(shapeStroke);
		g.draw(box);
		Line2D.Double line = new Line2D.Double(-BOX_SIZE/2, -BOX_SIZE/2, BOX_SIZE/2, BOX_SIZE/2);
		g.draw(line);
		line.setLine(-BOX_SIZE/2, BOX_SIZE/2, BOX_SIZE/2, -BOX_SIZE/2);
		g.draw(line);

		GraphicsUtil.setFontHeight(g, TEXT_HEIGHT, 0);
		Rectangle2D textBounds = g.getFontMetrics().getStringBounds(text, g);
		// Text 1.6 wide and 0.9 high gives a patch from (-0.8,-0.45) to (0.8,0.45); the white fill
		// hides the diagonals behind the text.
		box.setFrameFromCenter(0, 0, textBounds.getWidth() / 2, textBounds.getHeight() / 2);

		g.setColor(Color.WHITE);
		g.fill(box);

		g.setColor(getColor() == null ? Color.BLACK : getColor());
		GraphicsUtil.drawCenteredString(g, text, 0, 0);

		// Computed once from the first render's scale; TEXT_HEIGHT 0.8 at scale 10 gives about
		// 10.67 points.
		if (unscaledFont == null) {
			unscaledFont = g.getFont().deriveFont((float) (TEXT_HEIGHT * props.scale * 96 / 72));
		}

		g.setTransform(transform);
		Rendering.pop(g);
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
	 * Dragging this handle sets theta by the same atan2 rule used for the player stencil.
	 */
	public ControlPoint[] getControlPoints(Court.Orientation orientation) {
		return new ControlPoint[] {
			new ControlPoint(this, point.getX() + 2.5 * Math.cos(theta - Math.PI / 2),
					point.getY() + 2.5 * Math.sin(theta - Math.PI / 2),
					Color.yellow, true) {
				public void move(double x, double y, Rectangle2D bounds) {
            		BoxStencil.this.theta = Math.atan2(y - BoxStencil.this.point.getY(), x - BoxStencil.this.point.getX()) + Math.PI / 2;
            	}
			}
		};
	}

	/**
	 * The square ignores theta; at (0,0) it is (-1.75, -1.75, 3.5, 3.5).
	 */
	public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
		return new Rectangle2D.Double(point.x - BOX_SIZE / 2, point.y - BOX_SIZE / 2, BOX_SIZE, BOX_SIZE);
	}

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
	 * Must stay in the same order as read.
	 */
	public void write (DataOutputStream dos) throws IOException {
		dos.writeDouble(theta);
		dos.writeDouble(point.getX());
		dos.writeDouble(point.getY());
		dos.writeUTF(text);
	}

	public void read (DataInputStream dis, short code) throws IOException {
		theta = dis.readDouble();
		point.setLocation(dis.readDouble(), dis.readDouble());
		text = dis.readUTF();
	}

	public short getStencilCode () {
		return 322;
	}

	public boolean isMisc() {
		return true;
	}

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

	public void setText(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}

	public void startEditMode (FrameEditor frameEditor, int x, int y) {
		Point2D.Double pt = new Point2D.Double();
		try {
			frameEditor.transform(point, pt);
		}
		catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		String prevText = text;
		// The text stays empty, so only the box shows, until textChanged stores a value.
		text = "";
		new JPopupTextField (prevText, 50, unscaledFont, false, frameEditor, (int) pt.getX(), (int) pt.getY(), 0) {
			public void textChanged (String newValue) {
				BoxStencil.this.text = newValue;
				frameEditor.getPlayComponent().getCurrentPlay().setModified();
			}
		};
	}
}
