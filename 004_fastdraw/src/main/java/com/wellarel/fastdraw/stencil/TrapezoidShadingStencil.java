package com.wellarel.fastdraw.stencil;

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

/**
 * A polygon drawn on top of the court to indicate shading.
 */
public class TrapezoidShadingStencil extends ShadingStencil
{
    /**
     * not used, for reflection only
     */
    private TrapezoidShadingStencil()
    {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Create a new trapezoid stencil.
     *
     * @param x     The x coordinates of the stencil
     * @param y     The y coordinates of the stencil
     */
    public TrapezoidShadingStencil(double x, double y)
    {
        // Places the default shape with its 6-unit top edge starting at the given point and a
        // wider bottom edge 24 units up, running from x-4.2 to x+12.
        this(x, y, x + 6.0, y, x + 12.0, y - 24.0, x - 4.199999999999999, y - 24.0);
    }

    /**
     * Create a new trapezoid stencil.
     *
     * @param x1 The x and y coordinates of the first vertex
     * @param y1 The x and y coordinates of the first vertex
     * @param x2 The x and y coordinates of the second vertex
     * @param y2 The x and y coordinates of the second vertex
     * @param x3 The x and y coordinates of the third vertex
     * @param y3 The x and y coordinates of the third vertex
     * @param x4 The x and y coordinates of the fourth vertex
     * @param y4 The x and y coordinates of the fourth vertex
     */
    public TrapezoidShadingStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {
        // Field initialisers run before the constructor body, so points already has its 4 slots
        // here even though the field is declared below.
        points[0] = new Point2D.Double(x1, y1);
        points[1] = new Point2D.Double(x2, y2);
        points[2] = new Point2D.Double(x3, y3);
        points[3] = new Point2D.Double(x4, y4);
    }

    private GeneralPath area = new GeneralPath();
    private Point2D.Double[] points = new Point2D.Double[4];

    /**
     * Creates a new stencil that contains all parameters that are provided by this base class.
     *
     * @return A new stencil containing copies of the necessary parameters.
     */
    public Stencil copy()
    {
        TrapezoidShadingStencil copy = (TrapezoidShadingStencil) copyTypeOnly();
        
        // Each vertex is copied into a new point, so moving the copy never changes the original's
        // vertices.
        for (int i = 0; i < points.length; i++)
            copy.points[i] = new Point2D.Double(points[i].x, points[i].y);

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
        if ((o instanceof TrapezoidShadingStencil) == false)
            return false;

        final TrapezoidShadingStencil that = (TrapezoidShadingStencil) o;

        // The vertices are compared in order, so the same four corners in a different order are
        // not equal.
        for (int i = 0; i < points.length; i++)
        {
            if (points[i].equals(that.points[i]) == false)
                return false;
        }

        return true;
    }


    /**
     * Translucent yellow colour
     */
    public static final Color TRANSPARENT_YELLOW = new Color(0x55f4eb00, true);

    /**
     * Render the stencil to the given court.
     *
     * @param g   The g2d graphics object that is used to render capped outlined shapes.  The origin is set to (0,0)
     *            of the court, and scaling and transformation properties are set to those contained in the transform.
     * @param prop The properties to render with.
     */
    public void render(Graphics2D g, RenderProperties prop)
    {
        // The path is rebuilt from the points on every render, and intersects and
        // getBoundingRectangle read this cached path. Before the first render, or after a move and
        // before the next one, those answers are out of date.
        area.reset();
        area.moveTo((float) points[0].x, (float) points[0].y);
        for (int i = 1; i < points.length; i++)
        {
            area.lineTo((float) points[i].x, (float) points[i].y);
        }
        area.closePath();

        Color c = getColor();
        if (c == null)
        {
            g.setColor(TRANSPARENT_YELLOW);
        } else
        {
            // A custom colour keeps its RGB but is forced to alpha 100 of 255, so the stencil's
            // own alpha is ignored.
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
        }
        g.fill(area);
    }


    /**
     * Returns true if there is an intersection between this stencil and the rectangle provided.
     *
     * @param rect        The rectangle in court units.
     * @param orientation The court orientation to use.
     * @return true if there is an intersection, false otherwise.
     */
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return area.intersects(rect);
    }

    /**
     * Moves each vertex by the given difference.
     *
     * @param dX How much to move the stencil, horizontally, in court standardized units.
     * @param dY How much to move the stencil, vertically, in court standardized units.
     * @param bounds The bounds of the court, for autorange protection
     */
    public void move(double dX, double dY, Rectangle2D bounds)
    {
        for (int i = 0; i < points.length; i++)
        {
            // Each vertex is clamped on its own, so a move against the bounds can change the
            // shape.
            points[i].setLocation(autorangeX(points[i].getX() + dX, bounds), autorangeY(points[i].getY() + dY, bounds));
        }
    }

    /**
     * Provide a list of control points that may be plotted on top of this object to facilitate editing.
     *
     * @param orientation The court orientation
     * @return An array of control points.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[]{new ControlPoint(this, points[0].getX(), points[0].getY(), Color.yellow, false)
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                // These handles take absolute coordinates, with no clamping to the bounds.
                points[0].setLocation(dx, dy);
            }
        },
        new ControlPoint(this, points[1].getX(), points[1].getY(), Color.yellow, false)
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                points[1].setLocation(dx, dy);
            }
        },
        new ControlPoint(this, points[2].getX(), points[2].getY(), Color.yellow, false)
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                points[2].setLocation(dx, dy);
            }
        },
        new ControlPoint(this, points[3].getX(), points[3].getY(), Color.yellow, false)
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                points[3].setLocation(dx, dy);
            }
        }};
    }


    /**
     * Determine the bounding rectangle of this stencil, from the last rendered polygon.
     *
     * @return Bounding box for the stencil
     * @param orientation The court orientation
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        return area.getBounds2D();
    }

    /**
     * Apply the given transform to this stencil
     *
     * @param t The transform to apply to the stencil.
     */
    public void applyTransform(AffineTransform t)
    {
        for (int i = 0; i < points.length; i++)
        {
            Point2D.Double npoint = new Point2D.Double();
            t.transform(points[i], npoint);
            // The vertices are replaced with new objects, so the array returned earlier by
            // getPoints now holds these new points.
            points[i] = npoint;
        }
    }

    /**
     * Returns the beginning point associated with this stencil.
     *
     * @return The beginning point of the animation associated with the stencil
     */
    public Point2D getStart()
    {
        return points[0];
    }

    /**
     * Returns the ending point associated with this stencil.
     *
     * @return The ending point of the animation associated with the stencil
     */
    public Point2D getEnd()
    {
        // The fourth vertex is treated as the end of the shape.
        return points[3];
    }

    /**
     * @return The points array.
     */
    public Point2D.Double[] getPoints()
    {
        return points;
    }

    /**
     * Write out the trapezoid to a binary file.
     *
     * @param dos        The binary file stream.
     * @throws java.io.IOException Trouble writing to the stream.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        // The eight doubles are written vertex by vertex as x then y, which is the order read
        // expects.
        for (int i = 0; i < points.length; i++)
        {
            dos.writeDouble(points[i].getX());
            dos.writeDouble(points[i].getY());
        }
    }

    /**
     * Read in the trapezoid from a binary file.
     *
     * @param dis        The binary file stream.
     * @param version The version to use when reading
     * @throws java.io.IOException Trouble reading from the stream.
     */
    public void read(DataInputStream dis, short version) throws IOException
    {
        for (int i = 0; i < points.length; i++)
        {
            // Java evaluates arguments left to right, so each pair is read as x then y. The
            // existing point objects are updated in place.
            points[i].setLocation(dis.readDouble(), dis.readDouble());
        }
    }

    /**
     * Returns the stenciltype code used to identify this stencil in a binary stream.
     *
     * @return The code
     * @see StencilTypes
     */
    public short getStencilCode()
    {
        // This code identifies the stencil in a binary stream, so it must stay unique and
        // unchanged for saved files to load.
        return 401;
    }
}
