package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for all straight lines and curves like cuts, passes, etc. This class support all fun stuff like
 * rendering, serialization, moving, editing, etc.  It provides a basis for all straightline stencils.
 */
public abstract class StraightStencil extends RouteStencil
{
    protected Line2D.Double line = new Line2D.Double();

    /**
     * Creates the proper direct line stencil subclass based on the type
     *
     * @param type The type indicating the proper route stencil subclass
     * @param x1 The starting x coordinate
     * @param y1 The starting y coordinate
     * @param x2 The ending x coordinate
     * @param y2 The ending y coordinate
     * @return The newly created stencil
     */
    public static StraightStencil create(RouteType type, double x1, double y1, double x2, double y2)
    {
        // Only the four straight route types are handled; any other type trips the assertion below
        // and, with assertions off, returns null.
        switch (type)
        {
            case CUT:
                return new StraightCutStencil(x1, y1, x2, y2);
            case PASS:
                return new StraightPassStencil(x1, y1, x2, y2);
            case SCREEN:
                return new StraightScreenStencil(x1, y1, x2, y2);
            case DRIBBLE:
                return new StraightDribbleStencil(x1, y1, x2, y2);
        }

        // Reached only for a route type with no straight subclass, so callers must handle a null
        // result when assertions are disabled.
        assert false;
        return null;
    }

    /**
     * Creates a straight line stencil of the given route type.
     *
     * @param x1 The starting x coordinate
     * @param y1 The starting y coordinate
     * @param x2 The ending x coordinate
     * @param y2 The ending y coordinate
     * @param type The route type of the stencil
     */
    protected StraightStencil(double x1, double y1, double x2, double y2, RouteType type)
    {
        super(type);
        line.setLine(x1, y1, x2, y2);
    }

     /**
     * Creates a new stencil that contains all parameters that are provided by this base class.  For one reason or
     * another, this may in fact be a new copy of an object of a different RouteType.
     *
     * @return A new stencil that mirrors this stencil.
     */
    public Stencil copy()
    {
        // The route-level copy comes first so the subclass instance and its route fields exist
        // before the line coordinates are copied onto it.
        StraightStencil copy = (StraightStencil) copyRoute();
        copyGeometry(copy);
        return copy;
    }

    /**
     * Copy all the underlying geometries needed to make an exact copy of the object.
     *
     * @param targetStencil The stencil to copy geometry to
     */
    public void copyGeometry(StraightStencil targetStencil)
    {
        // The fields are copied one by one so the copy keeps its own Line2D and never shares this
        // stencil's line object.
        targetStencil.line.x1 = line.x1;
        targetStencil.line.y1 = line.y1;
        targetStencil.line.x2 = line.x2;
        targetStencil.line.y2 = line.y2;
    }


    /**
     * Create a copy of the current stencil with new route type, with the same geometry passed on.
     *
     * @param newRouteType The new RouteType of the copy to make. 
     * @return A copy of this stencil with a new RouteType.
     */
    public RouteStencil copyWithNewRouteType(RouteType newRouteType)
    {
        // Stays null when the requested type equals the current one, so asking for the same type
        // returns null rather than a copy.
        StraightStencil newStencil = null;

        if (newRouteType != getMotionType())
        {
            switch (newRouteType)
            {
                case CUT:
                    // The two-argument constructors only seed a placeholder position; copyGeometry
                    // below overwrites both endpoints.
                    newStencil = new StraightCutStencil(0, 0);
                    break;
                case DRIBBLE:
                    newStencil = new StraightDribbleStencil(0, 0);
                    break;
                case PASS:
                    newStencil = new StraightPassStencil(0, 0);
                    break;
                case SCREEN:
                    newStencil = new StraightScreenStencil(0, 0);
                    break;
            }

            // A route type outside the four cases leaves newStencil null, and null is then
            // returned.
            if (newStencil != null)
            {
                copyGeometry(newStencil);
            }
        }

        return newStencil;
    }

    /**
     * Equality test, based on all base class parameters.
     *
     * @param o The object to test against
     * @return true if equal, false otherwise
     */
    public boolean equals(Object o)
    {
        // Equality looks only at the line geometry, so two straight stencils of different route
        // types with the same endpoints compare equal.
        if (this == o) return true;
        if ((o instanceof StraightStencil) == false)
            return false;

        StraightStencil that = (StraightStencil) o;

        if (Geometry.isEqual(line, that.line) == false)
            return false;

        return true;
    }

    /**
     * Returns the shape outline that represents this stencil object.  This shape is typically plotted when a mouse
     * click overlaps or is close to one of the stencils in the collection.
     *
     * @param g     The g2d graphics object that is used to render capped outlined shapes.  The origin is set to (0,0)
     *              of the court, and scaling and transformation properties are set to those contained in the transform.
     * @param prop  The parameters that govern stencil rendering, such as pixel->court scaling and transformations.
     */
    public void render(Graphics2D g, RenderProperties prop)
    {
        g.setStroke(getStroke(prop.stencilConfig));
        g.draw(line);

        // The cap is drawn only when getHead() is 0, from start toward end, so it sits at the end
        // point.
        if (getHead() == 0)
        {
            renderCap(g, prop, line.getP1(), line.getP2());
        }
    }

    /**
     * Returns true if this stencil intersects or overlaps the provided rectangle.
     *
     * @param rect The rectangle being used for overlap detection.
     * @param orientation    The orientation of the current court
     * @return true if the rectangle is intersected with this stencil.
     */
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return line.intersects(rect);
    }

    /**
     * Moves the line from its existing coordinate by dX, dY.  For the straightline stencils, the motion of the line is
     * simply counting on the animation of the player to convey how the play unfolds.
     *
     * @param dX How much to move the line, horizontally, in court standardized units.
     * @param dY How much to move the line, vertically, in court standardized units.
     * @param bounds The bounds of the court, for autorange protection
     */
    public void move(double dX, double dY, Rectangle2D bounds)
    {
        // Each endpoint is clamped on its own, so a move that pushes one end past the bounds can
        // shorten or tilt the line instead of stopping it.
        line.setLine(autorangeX(line.getX1() + dX, bounds), autorangeY(line.getY1() + dY, bounds), autorangeX(line.getX2() + dX, bounds), autorangeY(line.getY2() + dY, bounds));
    }

    /**
     * Provide a list of control points that may be plotted on top of this object to facilitate editing.
     *
     * @return An array of control points.
     * @param orientation The court orientation
     */
    public ControlPoint [] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[] { new ControlPoint(this, line.getX1(), line.getY1())
        {
            // Here dx and dy are the new absolute position of the start point, not an offset, and
            // no autorange clamp is applied.
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                line.setLine(dx, dy, line.getX2(), line.getY2());
            }
        },
        new ControlPoint(this, line.getX2(), line.getY2())
        {
            public void move(double dx, double dy, Rectangle2D bounds)
            {
                // Same as above for the end point: absolute coordinates, no clamping.
                line.setLine(line.getX1(), line.getY1(), dx, dy);
            }
        }};
    }

    /**
     * Determine the bounding rectangle of this stencil.
     *
     * @param orientation The court orientation
     * @return The rectangle that completely contains this stencil.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(line.getX1(), line.getY1(), 0, 0);
        boundingBox.add(line.getX2(), line.getY2());

        // A vertical line gives zero width; padding by 0.1 court units keeps the box non-empty so
        // rectangle hit tests can still select it.
        if (boundingBox.getWidth() == 0.0)
        {
            // make it so we know it gets selected
            boundingBox.add(line.getX1() + 0.1, line.getY1());
        }
        // Likewise a horizontal line gets 0.1 units of height, and a single point gets both
        // paddings, giving a 0.1 by 0.1 box.
        if (boundingBox.getHeight() == 0.0)
        {
            // make it so we know it gets selected
            boundingBox.add(line.getX1(), line.getY1() + 0.1);
        }

        return boundingBox;
    }

    /**
     * Apply the given affine transform to the stencil.
     *
     * @param t The transform to apply
     */
    public void applyTransform(AffineTransform t)
    {
        Point2D.Double startPoint = new Point2D.Double(line.getX1(), line.getY1());
        Point2D.Double transformedStart = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double(line.getX2(), line.getY2());
        Point2D.Double transformedEnd = new Point2D.Double();
        // Both endpoints are transformed into fresh points before the line is reset, so the start
        // is not moved before the end is read.
        t.transform(startPoint, transformedStart);
        t.transform(endPoint, transformedEnd);
        line.setLine(transformedStart, transformedEnd);
    }

    /**
     * Returns the beginning point associated with this stencil.
     *
     * @return The beginning point of the animation associated with the stencil
     */
    public Point2D getStart()
    {
        return line.getP1();
    }

    /**
     * Returns the ending point associated with this stencil.
     *
     * @return The ending point of the animation associated with the stencil
     */
    public Point2D getEnd()
    {
        return line.getP2();
    }

    /**
     * Return the true ending point of the line.  Typically this is the point of the control point.  But if arrows are
     * corrected, then this would represent the point where base of the arrow starts.
     *
     * @return The true ending point of the line.
     */
    public Point2D getTrueEnd()
    {
        // Moves the end back toward the start by the head offset, so the returned point sits where
        // the arrow head begins rather than at its tip.
        return Geometry.offsetPoint(line.getP2(), -getHeadOffset(), line.getP1());
    }

    /**
     * Sets the starting point of the player motion associated with this stencil.
     *
     * @param point A point in court units.
     */
    public void setStart(Point2D point)
    {
        line.setLine(point, line.getP2());
    }

    /**
     * Sets the ending point of the player motion associated with this stencil.
     *
     * @param point A point in court units.
     */
    public void setEnd(Point2D point)
    {
        line.setLine(line.getP1(), point);
    }

    /**
     * Write out this necesarry data to the binary stream provided.  This method is delegated to from
     * subclasses stencils, so that the RouteStencil parameters, which apply to all the straightline route stencils, can
     * easily be reused between them.
     *
     * @param dos The binary stream being written to.
     * @throws java.io.IOException An IO exception happened.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        // Order x1, y1, x2, y2 must match read exactly, since the stream holds no field tags.
        dos.writeDouble(line.x1);
        dos.writeDouble(line.y1);
        dos.writeDouble(line.x2);
        dos.writeDouble(line.y2);
    }

    /**
     * Initialize this stencil from the binary stream provided.  This method is delegated to from subclasses stencils,
     * so that the RouteStencil parameters, which apply to all the straightline route stencils, can easily be reused
     * between them.
     *
     * @param dis  The binary stream being used to initialize the object.
     * @param version The stencil version being read
     * @throws java.io.IOException An IO exception happened.
     */
    public void read(DataInputStream dis, short version) throws IOException
    {
        // Java evaluates arguments left to right, so the four reads land in the same x1, y1, x2,
        // y2 order that write used.
        line.setLine(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
    }

}
