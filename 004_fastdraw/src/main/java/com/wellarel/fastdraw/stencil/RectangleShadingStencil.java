/*
 * A translucent filled rectangle for shading an area of the court, held in one Rectangle2D that
 * every method reads or replaces. render fills it, move shifts it within bounds, four corner
 * handles resize it, applyTransform maps it, and write/read store it as x, y, width and height.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RectangleShadingStencil extends ShadingStencil {
    private Rectangle2D.Double
            rect = new Rectangle2D.Double();


    private RectangleShadingStencil() {
        // Default size is 12 by 18.
        this(0.0, 0.0, 12.0, 18.0);
    }

    public RectangleShadingStencil(double x, double y) {
        this(x, y, 12.0, 18.0);
    }

    public RectangleShadingStencil(double x, double y, double w, double h) {
        rect.setFrame(x, y, w, h);
    }

    @Override
    public Stencil copy() {
        RectangleShadingStencil copy = (RectangleShadingStencil)copyTypeOnly();
        copy.rect.setFrame(rect);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof RectangleShadingStencil)) return false;

        RectangleShadingStencil that = (RectangleShadingStencil) o;
        // Only the geometry is compared; the colour is ignored.
        return that.rect.equals(rect);
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        Color c = getColor();

        // Without a colour it fills in TRANSPARENT_YELLOW; otherwise it uses the colour's RGB with
        // alpha fixed at 100 of 255, ignoring the colour's own alpha.
        if(c == null)
            g.setColor(TrapezoidShadingStencil.TRANSPARENT_YELLOW);
        else
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
        g.fill(rect);
    }

    @Override
    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        return rect.intersects(r);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // Each shifted edge goes through autorangeX or autorangeY separately, not the rectangle as
        // a whole.
        rect.setFrameFromDiagonal(
                autorangeX(rect.getMinX()+dx, bounds), autorangeY(rect.getMinY()+dy, bounds),
                autorangeX(rect.getMaxX()+dx, bounds), autorangeY(rect.getMaxY()+dy, bounds));
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // A snapshot taken when the handles are built, so during a drag the opposite corner stays
        // fixed even though rect keeps changing; setFrameFromDiagonal accepts the corners in any
        // order, so dragging past the opposite corner gives a flipped rectangle rather than a
        // negative size.
        final Rectangle2D copy = rect.getBounds2D();

        return new ControlPoint[]{
                new ControlPoint(this, rect.getMinX(), rect.getMinY(), Color.yellow, false) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMaxY());
                    }
                },

                new ControlPoint(this, rect.getMinX(), rect.getMaxY(), Color.yellow, false) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMinY());
                    }
                },

                new ControlPoint(this, rect.getMaxX(), rect.getMinY(), Color.yellow, false) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMaxY());
                    }
                },

                new ControlPoint(this, rect.getMaxX(), rect.getMaxY(), Color.yellow, false) {
                    @Override
                    public void move(double x, double y, Rectangle2D bounds) {
                        RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMinY());
                    }
                }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        return rect.getBounds2D();
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Only the two diagonal corners are mapped, so a rotation yields the axis-aligned box
        // spanned by those two points rather than a rotated rectangle.
        Point2D
                p1 = new Point2D.Double(rect.getMinX(), rect.getMinY()),
                p2 = new Point2D.Double(rect.getMaxX(), rect.getMaxY());
        Point2D.Double
                n1 = new Point2D.Double(),
                n2 = new Point2D.Double();

        t.transform(p1, n1);
        t.transform(p2, n2);
        rect.setFrameFromDiagonal(n1.x, n1.y, n2.x, n2.y);
    }

    @Override
    public Point2D getStart() {
        return new Point2D.Double(rect.getMinX(), rect.getMinY());
    }

    @Override
    public Point2D getEnd() {
        return new Point2D.Double(rect.getMaxX(), rect.getMaxY());
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Stores four doubles with no version byte and no colour.
        dos.writeDouble(rect.x);
        dos.writeDouble(rect.y);
        dos.writeDouble(rect.width);
        dos.writeDouble(rect.height);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        rect.setFrame(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    }

    @Override
    public short getStencilCode() {
        return 402;
    }
}
