/*
 * Small flag marker placed at a point with a rotation angle, drawn by filling one shared static
 * path. The path's base is at the origin and it rises 4 units upward. When the court is
 * horizontal, render, getControlPoints and getBoundingRectangle all add the same quarter turn, so
 * the box and the handle stay on the drawn flag. Serialization writes theta first, then x and y.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FlagStencil extends Stencil {
    /**
     * Built once in the static block and shared by every instance; drawing takes its place and
     * angle from the Graphics2D transform, never from edits to the path.
     */
    public static final GeneralPath flag = new GeneralPath();

    static {
        flag.moveTo(0,0);
        flag.lineTo(0,-4);
        flag.lineTo(2,-3);
        // Mixes plain units with a ConversionToFeet inch value, so the path is in the same units
        // as the court coordinates.
        flag.lineTo(ConversionToFeet.in(2f),-3);
        flag.lineTo(ConversionToFeet.in(2f),0);
        flag.lineTo(0,0);
    }

    protected double theta;
    protected Point2D.Double point = new Point2D.Double();

    @SuppressWarnings({"UnusedDeclaration"})
    private FlagStencil() {
        this(0.0, 0.0, 0.0);
    }

    public FlagStencil(double x, double y) {
        this(x, y, 0.0);
    }

    public FlagStencil(double x, double y, double theta) {
        this.point.setLocation(x, y);
        this.theta = theta;
    }

    public Stencil copy() {
        FlagStencil copy = (FlagStencil) copyTypeOnly();
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        return copy;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlagStencil)) return false;

        FlagStencil that = (FlagStencil) o;

        if (Double.compare(that.theta, theta) != 0) return false;
        if (!point.equals(that.point)) return false;

        return true;
    }

    public void render(Graphics2D g, RenderProperties props) {
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        try {
            // If reading the court orientation throws, the exception is swallowed and the flag is
            // drawn without the quarter turn.
            if (props.court.getOrientation()== Court.Orientation.Horizontal) {
                g.rotate(Math.PI/2);
            }
        } catch (Exception thisDoesntExist)
        {
        }

        g.fill(flag);
        // Restores the caller's transform so the translate and rotations do not spread to stencils
        // drawn later.
        g.setTransform(transform);
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(autorangeX(point.getX() + dx, bounds),
                autorangeY(point.getY() + dy, bounds));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        if (orientation== Court.Orientation.Horizontal)
        {
            return new ControlPoint[]
                    {
                            new ControlPoint(this, point.getX() - 4*Math.sin(theta - Math.PI / 2), point.getY() + 4*Math.cos(theta - Math.PI / 2), Color.yellow, true)
                            {
                                public void move(double x, double y, Rectangle2D bounds)
                                {
                                }
                            }
                    };
        }
        return new ControlPoint[]
                {
                        new ControlPoint(this, point.getX() + 4*Math.cos(theta - Math.PI / 2), point.getY() + 4*Math.sin(theta - Math.PI / 2), Color.yellow, true)
                        {
                            public void move(double x, double y, Rectangle2D bounds)
                            {
                            }
                        }
                };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The box ignores theta. The vertical box spans the 4-unit height above the point, and the
        // horizontal box is the same area given a quarter turn, stretching to the right of the
        // point.
        if (orientation == Court.Orientation.Horizontal)
            return new Rectangle2D.Double(point.getX() , point.getY(), 4, 2);
        return new Rectangle2D.Double(point.getX() , point.getY()-4, 2, 4);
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

    public double getTheta() {
        return theta;
    }

    /**
     * The field order differs from DrDishStencil and must match read below.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    public void read(DataInputStream dis, short code) throws IOException {
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(),dis.readDouble());
    }

    public short getStencilCode() {
        return 109;
    }
}
