/*
 * Draws an open three-sided outline at a position and rotation: a top bar and two legs that flare
 * outward. An editor can drag it, turn it with one yellow handle, apply an affine transform to it,
 * and write or read it as three doubles. point and theta are its only state, and rendering, the
 * handle, the bounding box and both stream methods all work from them. read must consume the
 * values in the order write emits them: theta, x, y.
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

public class GoalStencil extends Stencil
{
    /**
     * Shared by every instance. render sets it on the Graphics2D and never puts the previous
     * stroke back, so later drawing on that context keeps this stroke.
     */
    protected static final BasicStroke goalStroke = new BasicStroke(ConversionToFeet.in(2), BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER);

    /**
     * Local coordinates around point, before rotation, with h = ConversionToFeet.in(15). The bar
     * runs from (-3,-h) to (3,-h), and each leg runs from a bar end down to (-4,h) or (4,h).
     */
    private static final Shape[] shapes = new Shape[]{
        new Line2D.Double(-3, -ConversionToFeet.in(15), 3, -ConversionToFeet.in(15)),
        new Line2D.Double(-3, -ConversionToFeet.in(15), -4, ConversionToFeet.in(15)),
        new Line2D.Double(4, ConversionToFeet.in(15), 3, -ConversionToFeet.in(15)),
    };

    protected double theta;
    protected Point2D.Double point = new Point2D.Double();

    /**
     * Private, so only code inside this class or reflection can call it; it yields a stencil at
     * the origin with theta 0.
     */
    private GoalStencil()
    {
        this(0, 0, 0);
    }

    public GoalStencil(double x, double y)
    {
        this(x, y, 0);
    }

    public GoalStencil(double x, double y, double theta)
    {
        point.setLocation(x, y);
        this.theta = theta;
    }

    public Stencil copy()
    {
        // The cast requires copyTypeOnly to return a GoalStencil. Coordinates are copied into the
        // copy's own point, so the two stencils never share one Point2D.
        GoalStencil copy = (GoalStencil) copyTypeOnly();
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
        if (!(o instanceof GoalStencil))
        {
            return false;
        }
        GoalStencil that = (GoalStencil) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which == does
        // not.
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
        g.setStroke(goalStroke);
        // The transform is saved before translate and rotate, so theta turns the shapes about
        // point. Restoring it afterwards lets later stencils draw in the caller's coordinates.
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
        // The handle sits 2.5 from point at angle theta - π/2. For theta 0 that is (x, y - 2.5),
        // directly above point when y grows downward.
        return new ControlPoint[]{
            new ControlPoint(this,
                             point.getX() + 2.5 * Math.cos(theta - Math.PI / 2),
                             point.getY() + 2.5 * Math.sin(theta - Math.PI / 2),
                             Color.yellow, true)
            {
                public void move(double x, double y, Rectangle2D bounds)
                {
                    // This inverts the handle placement: dragging to (x, y - 2.5) gives
                    // atan2(-2.5, 0) + π/2 = 0. Only theta changes; point stays put and bounds is
                    // ignored.
                    GoalStencil.this.theta = Math.atan2(y - GoalStencil.this.point.getY(), x - GoalStencil.this.point.getX()) + Math.PI / 2;
                }
            }
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // Covers the unrotated shapes, x from -4 to 4 and y within ±ConversionToFeet.in(15) of
        // point. theta and orientation are not used.
        return new Rectangle2D.Double(point.getX() - 4, point.getY() - ConversionToFeet.in(15),
                8, ConversionToFeet.in(30));
    }

    public void applyTransform(AffineTransform t)
    {
        // Only the position is transformed and theta keeps its value. point is replaced by a new
        // object, so a Point2D returned earlier by getStart or getEnd keeps the old location,
        // whereas move updates that object in place.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    public Point2D getStart()
    {
        // Start and end are the same live object, not a copy, so a caller that changes it moves
        // the stencil.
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
        // Always 24 bytes, three doubles of 8 bytes each.
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    public void read(DataInputStream dis, short code)
            throws IOException
    {
        // Java evaluates arguments left to right, so x is read before y. code is not used.
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(), dis.readDouble());
    }

    public short getStencilCode()
    {
        return 181;
    }
}
