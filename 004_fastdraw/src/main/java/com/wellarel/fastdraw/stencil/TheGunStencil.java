package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Gun Stencil is a stencil for a gun.  This stencil provides an example of how to draw vector based art, using
 * SVG programmed and rendered as a path2D.
 */
public class TheGunStencil extends Stencil
{
    /**
     * The location and angle are the only state, and both are written by write.
     */
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;

    /**
     * not used, for reflection only
     */
    private TheGunStencil()
    {
        // Gives the class a no-argument constructor, which is needed to create an instance by
        // reflection before read fills it in.
        this(0, 0, 0);
    }

    /**
     * Create a new gun stencil.
     *
     * @param x The x coordinate of the stencil
     * @param y The y coordinate of the stencil
     */
    public TheGunStencil(double x, double y)
    {
        this(x, y, 0);
    }

    /**
     * Create a new gun stencil.
     *
     * @param x     The x coordinate of the stencil
     * @param y     The y coordinate of the stencil
     * @param theta The rotation angle, in radians.
     */
    public TheGunStencil(double x, double y, double theta)
    {
        point.setLocation(x, y);
        this.theta = theta;
    }

    /**
     * Creates a new stencil that contains all parameters that are provided by this base class.
     *
     * @return A new stencil containing copies of the necessary parameters.
     */
    public Stencil copy()
    {
        TheGunStencil copy = (TheGunStencil) copyTypeOnly();
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        return copy;
    }


    /**
     * Performs a parameter equality comparison on this base class.
     *
     * @param o The object to test against.
     * @return true if equal, false otherwise.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o instanceof TheGunStencil) == false)
            return false;

        final TheGunStencil that = (TheGunStencil) o;

        if (Double.compare(that.theta, theta) != 0) return false;
        if (point.equals(that.point) == false) return false;

        return true;
    }

    /**
     * Render the stencil to the given court.
     *
     * @param g   The g2d graphics object that is used to render capped outlined shapes.  The origin is set to (0,0)
     *            of the court, and scaling and transformation properties are set to those contained in the transform.
     * @param props The properties to render with.
     */
    public void render(Graphics2D g, RenderProperties props)
    {
        AffineTransform transform = g.getTransform();
        // The net is drawn scaled but not rotated, and the rotation and 2-unit offset after it
        // apply only to the gun drawing.
        g.translate(point.getX(), point.getY());

        g.scale( 0.95,  0.95);
        SVG.TheGunNet.paint(g);
        g.rotate(theta);
        g.translate( 0,2  );
        SVG.TheGun.paint(g);

        g.setTransform(transform);
    }


    /**
     * Returns true if there is an intersection between this stencil and the rectangle provided.
     *
     * @param rect        The rectangle in court units.
     * @param orientation The court orientation to use.
     * @return true if the bounding box overlaps the rectangle, false otherwise.
     */
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    /**
     * Move the gun
     *
     * @param dX How much to move the stencil, horizontally, in court standardized units.
     * @param dY How much to move the stencil, vertically, in court standardized units.
     * @param bounds The bounds of the court, for autorange protection
     */
    public void move(double dX, double dY, Rectangle2D bounds)
    {
        point.setLocation(autorangeX(point.getX() + dX, bounds), autorangeY(point.getY() + dY, bounds));
    }

    /**
     * Provide a list of control points that may be plotted on top of this object to facilitate editing.
     *
     * @param orientation The court orientation
     * @return An array of control points.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // The handle sits 6.5 units on the side opposite the facing direction, which is why the
        // move below subtracts PI/2 where TextStencil adds it.
        return new ControlPoint[]{new ControlPoint(this, point.getX() - 6.5 * Math.cos(theta - Math.PI / 2.0), point.getY() - 6.5 * Math.sin(theta - Math.PI / 2.0), Color.yellow, true)
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                // Here dx and dy are the absolute handle position; the angle is taken from the
                // stencil's centre to that position.
                theta = Math.atan2(dy - point.getY(), dx - point.getX()) - Math.PI / 2.0;
            }
        }};
    }


    /**
     * Determine the bounding rectangle of this stencil.
     *
     * @param orientation The court orientation
     * @return Bounding box for the stencil
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        // The hit box is a fixed 8 by 8 square around the point and does not follow the rotation.
        return new Rectangle2D.Double(point.getX() - 4.0, point.getY() - 4.0, 8.0, 8.0);
    }

    /**
     * Returns the center of this stencil
     *
     * @return The point where this stencil is located
     */
    public Point2D getStart()
    {
        return point;
    }

    /**
     * Returns the center of this stencil
     *
     * @return The point where this stencil is located
     */
    public Point2D getEnd()
    {
        return point;
    }

    /**
     * Apply the given transform to this stencil
     *
     * @param t The transform to apply to the stencil.
     */
    public void applyTransform(AffineTransform t)
    {
        // The point is replaced with a new object, so a point returned earlier by getStart or
        // getEnd keeps its old location.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    /**
     * @return the angle of the stencil.
     */
    public double getTheta()
    {
        return theta;
    }

    /**
     * Write out the gun to a binary file.
     *
     * @param dos        The binary file stream.
     * @throws java.io.IOException Trouble writing to the stream.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        // Order x, y, theta must match read, and it differs from TextStencil, which writes theta
        // first.
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        dos.writeDouble(theta);
    }

    /**
     * Read in the gun from a binary file.
     *
     * @param dis        The binary file stream.
     * @param version The version to use when reading
     * @throws java.io.IOException Trouble reading from the stream.
     */
    public void read(DataInputStream dis, short version) throws IOException
    {
        point.setLocation(dis.readDouble(), dis.readDouble());
        theta = dis.readDouble();
    }

    /**
     * Returns the stenciltype code used to identify this stencil in a binary stream.
     *
     * @return The code
     * @see com.wellarel.fastdraw.stencil.StencilTypes
     */
    public short getStencilCode()
    {
        // This code identifies the stencil in a binary stream, so it must stay unique and
        // unchanged for saved files to load.
        return 319;
    }

        /**
     * Mirroring is left to the base class.
     *
     * @param center   The horizontal center line from which the mirror should occur
     * @param orientation The orientation
     */
    public void mirrorLeftRight(double center, Court.Orientation orientation)
    {
        super.mirrorLeftRight(center, orientation);
    }

    /**
     * Mirroring is left to the base class.
     *
     * @param center   The vertical center line from which the mirror should occur
     * @param orientation The orientation
     */
    public void mirrorTopBottom(double center, Court.Orientation orientation)
    {
        super.mirrorTopBottom(center, orientation);
    }
}
