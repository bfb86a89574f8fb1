/*
 * Draws a bar crossed by two parallel bars at a position and rotation. It can be dragged, turned
 * with one yellow handle, moved by an affine transform, and streamed as three doubles. point and
 * theta hold all of its state, and every other method computes from them. write and read use the
 * same order: theta, then x, then y.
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
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandoffStencil extends Stencil
{
    /**
     * Shared by all instances. render sets it and does not put the previous stroke back on the
     * Graphics2D.
     */
    protected static final BasicStroke coneStroke = new BasicStroke(ConversionToFeet.in(2), BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER);

    /**
     * Local coordinates before rotation: a bar from (-2,0) to (2,0), crossed at x = -0.75 and x =
     * 0.75 by bars running from y -1.5 to 1.5.
     */
    private static final Shape[] shapes = new Shape[]{
        new Line2D.Double(-2, 0, 2, 0),
        new Line2D.Double(-.75, -1.5, -.75, 1.5),
        new Line2D.Double(0.75, -1.5, .75, 1.5),
    };

    protected double theta;
    protected Point2D.Double point = new Point2D.Double();

    private HandoffStencil()
    {
        this(0, 0, 0);
    }

    public HandoffStencil(double x, double y)
    {
        this(x, y, 0);
    }

    public HandoffStencil(double x, double y, double theta)
    {
        point.setLocation(x, y);
        this.theta = theta;
    }

    public Stencil copy()
    {
        // The cast needs copyTypeOnly to return a HandoffStencil. The copy gets its own Point2D
        // holding these coordinates.
        HandoffStencil copy = (HandoffStencil) copyTypeOnly();
        copy.point.x = this.point.x;
        copy.point.y = this.point.y;
        copy.theta = this.theta;
        return copy;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof HandoffStencil))
        {
            return false;
        }
        HandoffStencil that = (HandoffStencil) o;
        // Double.compare makes NaN equal to NaN and separates 0.0 from -0.0.
        if (Double.compare(that.theta, theta) != 0)
        {
            return false;
        }
        if (!point.equals(that.point))
        {
            return false;
        }
        return true;
    }

    public void render(Graphics2D g, RenderProperties props)
    {
        g.setStroke(coneStroke);
        // Saved so the translate and rotate only affect these shapes. Restoring it afterwards
        // gives later stencils the caller's coordinates again.
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        for (Shape s : shapes)
        {
            g.draw(s);
        }
        g.setTransform(transform);
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds)
    {
        point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // The handle is 3 from point at angle theta - π/2. theta 0 puts it at (x, y - 3), and
        // theta π/2 puts it at (x + 3, y).
        return new ControlPoint[]{
            new ControlPoint(this,
                             point.getX() + 3 * Math.cos(theta - Math.PI / 2),
                             point.getY() + 3 * Math.sin(theta - Math.PI / 2),
                             Color.yellow, true)
            {
                public void move(double x, double y, Rectangle2D bounds)
                {
                    // Dragging the handle to (x + 3, y) gives atan2(0, 3) + π/2 = π/2, matching
                    // the placement above. The position and bounds are not touched.
                    HandoffStencil.this.theta = Math.atan2(y - HandoffStencil.this.point.getY(), x - HandoffStencil.this.point.getX()) + Math.PI / 2;
                }
            }
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // Matches the unrotated shapes, x -2 to 2 and y -1.5 to 1.5 around point. Neither theta
        // nor orientation affects it.
        return new Rectangle2D.Double(point.getX() - 2, point.getY() - (1.5),
                4, 3);
    }

    public void applyTransform(AffineTransform t)
    {
        // A new Point2D replaces point, so objects handed out earlier by getStart or getEnd keep
        // the old location. theta is not transformed.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    public Point2D getStart()
    {
        return point;
    }

    public Point2D getEnd()
    {
        return point;
    }

    public double getTheta()
    {
        return theta;
    }

    public void write(DataOutputStream dos)
            throws IOException
    {
        // 24 bytes in all. read below depends on this exact order.
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    public void read(DataInputStream dis, short code)
            throws IOException
    {
        // Arguments are evaluated left to right, so x comes off the stream before y. code is
        // ignored.
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(), dis.readDouble());
    }

    public short getStencilCode()
    {
        // Stencil code of this type, distinct from every other code returned in these files.
        return 171;
    }
}
