/*
 * Draggable handle tied to an owning stencil. It is drawn as a small filled square or circle whose
 * size stays fixed in screen pixels. It remembers the shape it last drew for hit testing, and each
 * subclass supplies move to decide what a drag does. Copying, serialization, stencil codes and
 * bounding boxes are unsupported, and transforms are ignored.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ControlPoint extends Stencil {
    protected static final BasicStroke cpStroke = new BasicStroke(ConversionToFeet.in(1),
            BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    private Stencil stencil;
    private double x;
    private double y;
    private Color color;
    private boolean circle;
    private double sizeInPixels;

    /**
     * Set by render and read by intersects. It stays null until the first render.
     */
    private RectangularShape lastRenderedRect;

    /**
     * Defaults to a green square of 4 pixels.
     */
    public ControlPoint(Stencil stencil, double x, double y) {
        this(stencil, x, y, Color.green, false);
    }

    public ControlPoint(Stencil stencil, double x, double y, Color color, boolean circle) {
        this(stencil, x, y, color, circle, 4.0);
    }

    public ControlPoint(Stencil stencil, double x, double y, Color color, boolean circle, double sizeInPixels) {
        this.stencil = stencil;
        this.x = x;
        this.y = y;
        this.color = color;
        this.circle = circle;
        this.sizeInPixels = sizeInPixels;
    }

    @Override
    public boolean equals(Object o) {
        // Never equal to anything, not even itself, so a lookup by equality never matches a
        // control point.
        return false;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        // Size is given in pixels, so convert it to court units at the current scale
        double d = this.sizeInPixels / props.scale;

        // With sizeInPixels 4 and scale 40, d is 0.1, so the shape is 0.2 units wide and centred
        // on (x, y).
        if (circle) {
            lastRenderedRect = new Ellipse2D.Double(x - d, y - d,
                    2 * d, 2 * d);
        } else {
            lastRenderedRect = new Rectangle2D.Double(x - d, y - d,
                    2 * d, 2 * d);
        }

        g.setPaint(color);
        g.fill(lastRenderedRect);

        g.setPaint(Color.black);
        g.setStroke(cpStroke);
        g.draw(lastRenderedRect);
    }

    @Override
    public void setTemporaryTranslation(double tx, double ty) {
        // The x and y fields are never changed here, so each call is relative to the original
        // position rather than adding up. The bounds passed to move are null.
        this.move(x + tx, y + ty, null);
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        // Before the first render lastRenderedRect is null, and the caught exception makes this
        // report no hit.
        try {
            return this.lastRenderedRect.intersects(rect);
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static final ControlPoint[] emptyArray = new ControlPoint[0];

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // One shared empty array is returned, because a handle has no handles of its own.
        return emptyArray;
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        throw new UnsupportedOperationException();
    }

    public Stencil getStencil() {
        return stencil;
    }

    @Override
    public Stencil copy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyTransform(AffineTransform t) {
    }

    @Override
    public Point2D getStart() {
        // A new point is built on each call, so callers cannot move the handle through the result.
        return new Point2D.Double(x, y);
    }

    @Override
    public Point2D getEnd() {
        return new Point2D.Double(x, y);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public short getStencilCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public Stencil setColor(Color color) {
        this.color = color;
        return this;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public double getSizeInPixels() {
        return sizeInPixels;
    }

    public void setSizeInPixels(double sizeInPixels) {
        this.sizeInPixels = sizeInPixels;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
