/*
 * Draws a cone-shaped outline at a single point on the court. A fixed set of shapes, defined
 * around the origin, is translated to the point and rotated by theta, with a further quarter turn
 * when the court is horizontal. The bounding box and the single handle are worked out from the
 * point and the court orientation. The state is serialized as theta, then x, then y.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConeStencil extends Stencil {
    protected static BasicStroke coneStroke = new BasicStroke(ConversionToFeet.in(2),
        BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
    /**
     * Outline in local coordinates with the point at the origin: an ellipse near y = -3, an open
     * lower half-arc of width 2 around y = 0, and two side lines joining the arc ends to the
     * ellipse. render places and turns it, so these shapes are shared by all cones and never
     * change.
     */
    private final static Shape shapes[] = {
        new Ellipse2D.Double(-ConversionToFeet.in(4), -3, ConversionToFeet.in(8), ConversionToFeet.in(4)),
        new Arc2D.Double(-1, -0.5, 2, 1, 180, 180, Arc2D.OPEN),
        new Line2D.Double(-1, 0, -ConversionToFeet.in(4), -3 + ConversionToFeet.in(2)),
        new Line2D.Double(1, 0, ConversionToFeet.in(4), -3 + ConversionToFeet.in(2))
    };

    protected Point2D.Double point;
    protected double theta;

    private ConeStencil() {
        this(0, 0, 0);
    }

    public ConeStencil(double x, double y) {
        this(x, y, 0);
    }

    public ConeStencil(double x, double y, double theta) {
        point = new Point2D.Double();
        point.setLocation(x, y);
        this.theta = theta;
    }

    @Override
    public Stencil copy() {
        // Coordinates are assigned into the copy's own point object rather than making both
        // stencils share this one.
        ConeStencil copy = (ConeStencil) copyTypeOnly();
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
      return copy;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ConeStencil)) return false;

      ConeStencil that = (ConeStencil) o;

      // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
      if (Double.compare(that.theta, theta) != 0) return false;
      if (!point.equals(that.point)) return false;

      return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        g.setStroke(coneStroke);
        // The transform is saved here and restored after drawing so that the translation and
        // rotations do not carry over to later drawing. The stroke set above is not restored.
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        // Any exception from the orientation lookup, such as a missing court, only skips the extra
        // quarter turn, so the cone is still drawn.
        try {
            if (props.court.getOrientation() == Court.Orientation.Horizontal) {
                g.rotate(Math.PI / 2);
            }
        } catch (Exception e) {
        }

        for (Shape s : shapes) g.draw(s);

        g.setTransform(transform);
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return this.getBoundingRectangle(orientation).intersects(rect);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(
            autorangeX(point.getX() + dx, bounds),
            autorangeY(point.getY() + dy, bounds)
        );
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The single handle sits 3 units from the point along the cone's axis. With theta = 0 it
        // lands at (x + 3, y) on a horizontal court and at (x, y - 3) otherwise, which is where
        // the ellipse is drawn. Its move does nothing, so dragging it never changes the cone.
        if (orientation == Court.Orientation.Horizontal) {
            return new ControlPoint[]{
                new ControlPoint(this,
                    point.getX() - 3 * Math.sin(theta - Math.PI / 2),
                    point.getY() + 3 * Math.cos(theta - Math.PI / 2),
                    java.awt.Color.yellow, true) {
                    // anchor
                    public void move(double x, double y, Rectangle2D bounds) {
                    }
                }
            };
        } else {
            return new ControlPoint[]{
                new ControlPoint(this,
                    point.getX() + 3 * Math.cos(theta - Math.PI / 2),
                    point.getY() + 3 * Math.sin(theta - Math.PI / 2),
                    java.awt.Color.yellow, true) {
                    // anchor
                    public void move(double x, double y, Rectangle2D bounds) {
                    }
                }
            };

        }
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Axis-aligned box that ignores theta. Unrotated, the shapes span x from -1 to 1 and y
        // from -3 to 0.5, which gives the vertical box. The quarter turn maps that to x from -0.5
        // to 3 and y from -1 to 1.
        if (orientation == Court.Orientation.Horizontal) {
            return new Rectangle2D.Double(point.getX() - 0.5, point.getY() - 1, 3.5, 2);
        } else {
            return new Rectangle2D.Double(point.getX() - 1, point.getY() - 3, 2, 3.5);
        }
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Only the point is mapped, and the field is replaced by a new object. Theta is left as it
        // is, so any rotation in t does not turn the cone.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);

        point = npoint;
    }

    @Override
    public Point2D getStart() {
        // Returns the internal point itself, so changing it moves the cone. Start and end are the
        // same object.
        return point;
    }

    @Override
    public Point2D getEnd() {
        return point;
    }

    public double getTheta() {
        return theta;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The field order theta, x, y must match the order that read expects.
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        theta = dis.readDouble();
        point.setLocation(
            dis.readDouble(),
            dis.readDouble()
        );
    }

    @Override
    public short getStencilCode() {
        return 108;
    }
}
