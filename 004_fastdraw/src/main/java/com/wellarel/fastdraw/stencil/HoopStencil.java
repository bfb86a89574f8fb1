/*
 * Draws a bar with a circle outline at a position and rotation. It supports dragging, turning with
 * one yellow handle, affine transforms, and writing or reading three doubles. point and theta are
 * its only state. Rendering, hit testing and the handle all read them, and write and read share
 * the order theta, x, y.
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HoopStencil extends Stencil
{
    /**
     * A single stroke for all instances, left set on the Graphics2D after render returns.
     */
    protected static final BasicStroke hoopStroke = new BasicStroke(ConversionToFeet.in(2), BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER);

    /**
     * Local coordinates before rotation: a bar from x -3 to 3 at y = -ConversionToFeet.in(15), and
     * a circle of diameter ConversionToFeet.in(18) centred on point. draw outlines the circle
     * rather than filling it.
     */
    private static final Shape[] shapes = new Shape[]{
        new Line2D.Double(-3, -ConversionToFeet.in(15), 3, -ConversionToFeet.in(15)),
        new Ellipse2D.Double(-ConversionToFeet.in(9), -ConversionToFeet.in(9), ConversionToFeet.in(18), ConversionToFeet.in(18)),
    };

    protected double theta;
    protected Point2D.Double point = new Point2D.Double();

    private HoopStencil()
    {
        this(0, 0, 0);
    }

    public HoopStencil(double x, double y)
    {
        this(x, y, 0);
    }

    public HoopStencil(double x, double y, double theta)
    {
        point.setLocation(x, y);
        this.theta = theta;
    }

    public Stencil copy()
    {
        // The cast requires copyTypeOnly to return a HoopStencil. The copy receives its own
        // Point2D, not this one.
        HoopStencil copy = (HoopStencil) copyTypeOnly();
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
        if (!(o instanceof HoopStencil))
        {
            return false;
        }
        HoopStencil that = (HoopStencil) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0.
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
        g.setStroke(hoopStroke);
        // Saving and restoring the transform keeps the translation and theta rotation local to
        // these shapes.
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
        // The handle lies 2.5 from point at angle theta - π/2. With theta π it is at (x, y + 2.5).
        return new ControlPoint[]{
            new ControlPoint(this,
                             point.getX() + 2.5 * Math.cos(theta - Math.PI / 2),
                             point.getY() + 2.5 * Math.sin(theta - Math.PI / 2),
                             Color.yellow, true)
            {
                public void move(double x, double y, Rectangle2D bounds)
                {
                    // Dragging to (x, y + 2.5) yields atan2(2.5, 0) + π/2 = π, reversing the
                    // placement. point and bounds are left alone.
                    HoopStencil.this.theta = Math.atan2(y - HoopStencil.this.point.getY(), x - HoopStencil.this.point.getX()) + Math.PI / 2;
                }
            }
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // A fixed 2 by 2 square centred on point, so intersects only reports rectangles that come
        // within 1 of point on both axes. theta and orientation are not used.
        return new Rectangle2D.Double(point.getX() - 1, point.getY() - 1,
                2, 2);
    }

    public void applyTransform(AffineTransform t)
    {
        // Only the location is transformed. Assigning a fresh object means a Point2D returned
        // earlier by getStart or getEnd keeps the previous location.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    public Point2D getStart()
    {
        // Returns the live field; start and end are the same object.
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
        // Three doubles, 24 bytes, in the order read expects.
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    public void read(DataInputStream dis, short code)
            throws IOException
    {
        // Arguments are evaluated left to right, so x is read first. code is unused.
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(), dis.readDouble());
    }

    public short getStencilCode()
    {
        return 110;
    }
}
