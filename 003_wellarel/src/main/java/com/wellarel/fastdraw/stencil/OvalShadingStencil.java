/*
 * Keeps a shaded oval as one ellipse frame that every method reads and changes in place, so
 * drawing, hit tests and bounds always see the latest shape. Moving and transforming rebuild the
 * frame from two diagonal corners, the four corner handles resize it, and persistence writes and
 * reads the same four doubles.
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
 * Oval shaded region.
 */
public class OvalShadingStencil extends ShadingStencil {
    /**
     * The frame (x, y, width, height) is the oval's whole geometry; copy, equals, write and read
     * all work on these four values.
     */
    private Ellipse2D.Double rect;


    private OvalShadingStencil() {
        this(0, 0, 2 * defaultLength, 3 * defaultLength);
    }

    public OvalShadingStencil(double x, double y) {
        this(x, y, 2 * defaultLength, 3 * defaultLength);
    }

    public OvalShadingStencil(double x, double y, double w, double h) {
        rect = new Ellipse2D.Double();
        rect.setFrame(x, y, w, h);
    }

    public Stencil copy() {
        // The cast needs copyTypeOnly to return an OvalShadingStencil; the frame values are then
        // copied into its own ellipse.
        final OvalShadingStencil copy = (OvalShadingStencil) copyTypeOnly();
        copy.rect.setFrame(rect.x, rect.y, rect.width, rect.height);
        return copy;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OvalShadingStencil)) return false;

        final OvalShadingStencil that = (OvalShadingStencil) o;

        // Compares only the frames by value, so two ovals with different colors are still equal.
        return that.rect.equals(rect);

    }

    public void render(Graphics2D g, RenderProperties props) {

        final Color c = getColor();
        if (c == null) {
            g.setColor(TrapezoidShadingStencil.TRANSPARENT_YELLOW);
        }
        else {
            // Alpha 100 of 255 keeps the chosen hue but lets shapes beneath show through; with no
            // color a fixed translucent yellow is used.
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));

        }
        g.fill(rect);
    }

    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        return rect.intersects(r);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {

        // Each corner is shifted and passed through autorangeX/Y on its own, so if only one corner
        // is adjusted, the size changes instead of the whole oval sliding.
        rect.setFrameFromDiagonal(
                autorangeX(rect.getMinX() + dx, bounds),
                autorangeY(rect.getMinY() + dy, bounds),
                autorangeX(rect.getMaxX() + dx, bounds),
                autorangeY(rect.getMaxY() + dy, bounds)
        );
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {

        // A snapshot of the frame taken when the handles are built; each handle pins the opposite
        // corner from it, so that corner stays put while the drag changes rect. Example: with
        // frame (0,0,20,30), dragging the top-left handle to (5,4) gives frame (5,4,15,26).
        final Rectangle2D copy = rect.getBounds2D();

        return new ControlPoint[]{
                new ControlPoint(this, rect.getMinX(), rect.getMinY(), Color.yellow, false) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        rect.setFrameFromDiagonal(
                                x,
                                y,
                                copy.getMaxX(),
                                copy.getMaxY()
                        );

                    }
                },
                new ControlPoint(this, rect.getMinX(), rect.getMaxY(), Color.yellow, false) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        rect.setFrameFromDiagonal(
                                x,
                                y,
                                copy.getMaxX(),
                                copy.getMinY()
                        );

                    }
                },
                new ControlPoint(this, rect.getMaxX(), rect.getMinY(), Color.yellow, false) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        rect.setFrameFromDiagonal(
                                x,
                                y,
                                copy.getMinX(),
                                copy.getMaxY()
                        );

                    }
                },
                new ControlPoint(this, rect.getMaxX(), rect.getMaxY(), Color.yellow, false) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        rect.setFrameFromDiagonal(
                                x,
                                y,
                                copy.getMinX(),
                                copy.getMinY()
                        );

                    }
                },
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        return rect.getBounds2D();
    }

    public void applyTransform(AffineTransform t) {
        final Point2D p1 = new Point2D.Double(rect.getMinX(), rect.getMinY());
        final Point2D p2 = new Point2D.Double(rect.getMaxX(), rect.getMaxY());
        final Point2D.Double n1 = new Point2D.Double();
        final Point2D.Double n2 = new Point2D.Double();
        t.transform(p1, n1);
        t.transform(p2, n2);
        // Only two corners are mapped, so after a rotation the result is the upright frame
        // spanning them; setFrameFromDiagonal orders the corners, so a flip still gives a positive
        // width and height.
        rect.setFrameFromDiagonal(n1.x, n1.y, n2.x, n2.y);

    }

    public Point2D getStart() {
        return new Point2D.Double(rect.getMinX(), rect.getMinY());
    }

    public Point2D getEnd() {
        return new Point2D.Double(rect.getMaxX(), rect.getMaxY());
    }


    public void write(DataOutputStream dos) throws IOException {

        // read expects this same order: x, y, width, height.
        dos.writeDouble(rect.x);
        dos.writeDouble(rect.y);
        dos.writeDouble(rect.width);
        dos.writeDouble(rect.height);

    }

    public void read(DataInputStream dis, short code) throws IOException {

        rect.setFrame(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    }

    public short getStencilCode() {
        return 403;
    }
}
