package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class from which all text stencils are derived, numbers, matchup, stats, etc.  This class supports rendering
 * and interaction with text on the court.
 */
public abstract class TextStencil extends Stencil
{
    /**
     * This single static ellipse is reused by every text stencil on each render, so rendering must
     * stay on one thread.
     */
    protected static Ellipse2D.Double circleDrawer = new Ellipse2D.Double();

    /**
     * The base size of the circle, in court units
     */
    public static final double CIRCLE_DIAMETER = 4.5;

    /**
     * The text height of what is on the court.
     */
    public static final double TEXT_HEIGHT = 2.6;
    /**
     * Holds the first part of a two-part label; when text2 is set, the two parts are drawn on
     * either side of a "/" slash.
     */
    protected String text;
    protected String text2;
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;
    protected boolean inCircle;
    protected boolean inverted;
    protected Font unscaledFont;

    /**
     * Create a text stencil.
     *
     * @param text    The string representation of the stencil
     * @param x       The location of the anchor point
     * @param y       The location of the anchor point
     * @param theta   The rotation angle from straight up, in radians
     * @param inCircle Should the text be in a circle?
     * @param inverted Should the circle be filled in with the text being in white?
     */
    public TextStencil(String text, double x, double y, double theta, boolean inCircle, boolean inverted)
    {
        this(text, null, x, y, theta, inCircle, inverted);
    }

    /**
     * Create a text stencil.
     *
     * @param text    The string representation of the stencil
     * @param text2   The string representation of the stencil, as a "/" separated value.  This is what appears on the
     *                court if it is not null.
     * @param x       The location of the anchor point
     * @param y       The location of the anchor point
     * @param theta   The rotation angle from straight up, in radians
     * @param inCircle Should the text be in a circle?
     * @param inverted Should the circle be filled in with the text in white?
     */
    public TextStencil(String text, String text2, double x, double y, double theta, boolean inCircle, boolean inverted)
    {
        // Text must be non-null; render calls text.length() and toString returns it unchanged.
        assert text != null;

        point.setLocation(x, y);
        this.text = text;
        this.text2 = text2;
        this.theta = theta;
        this.inCircle = inCircle;
        this.inverted = inverted;
    }

    /**
     * Creates a new stencil that contains all parameters that are provided by this base class.
     *
     * @return A new stencil containing copies of the necessary parameters.
     */
    public Stencil copy()
    {
        // Only the fields declared here are copied; unscaledFont is left for the next render to
        // fill in.
        TextStencil copy = (TextStencil) copyTypeOnly();
        copy.text = text;
        copy.text2 = text2;
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        copy.inCircle = inCircle;
        copy.inverted = inverted;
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
        if ((o instanceof TextStencil) == false)
            return false;

        final TextStencil that = (TextStencil) o;

        if (inCircle != that.inCircle) return false;
        if (inverted != that.inverted) return false;
        if (Double.compare(that.theta, theta) != 0) return false;
        if (point.equals(that.point) == false) return false;
        if (text != null ? text.equals(that.text) == false : that.text != null) return false;
        if (text2 != null ? text2.equals(that.text2) == false : that.text2 != null) return false;

        return true;
    }

    /**
     * Renders the text, optionally inside an outlined or filled circle.
     *
     * @param g     The graphics object to render to
     * @param props The properties to render with
     */
    public void render(Graphics2D g, RenderProperties props)
    {
        // Pushed hints must be popped at the end of this method; Rendering.pop below restores
        // them.
        Rendering.push(g, Rendering.fractionalRenderingHints);

        // An inverted stencil fills the circle in the current colour first, then draws the text in
        // white on top of it.
        if (inverted)
        {
            circleDrawer.setFrame(point.getX() - CIRCLE_DIAMETER / 2.0, point.getY() - CIRCLE_DIAMETER / 2.0, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
            g.fill(circleDrawer);
            g.setColor(Color.white);
        }

        // The transform is saved before the translate and rotate so the circle outline drawn later
        // stays unrotated and centred on the point.
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);

        if (text2 == null)
        {
            double height = TEXT_HEIGHT;
            try
            {
                // A single digit keeps the full 2.6 height, while any other text is drawn at 0.7
                // of it, about 1.82 units. Empty text makes charAt throw, which the catch turns
                // into keeping the full height.
                if (text.length() > 1 || Character.isDigit(text.charAt(0)) == false)
                {
                    height *= 0.7; // shrink anything other than a single digit
                }
            } catch (Exception e)
            {
                // empty text keeps the default height
            }

            GraphicsUtil.setFontHeight(g, height, 1);
            GraphicsUtil.drawCenteredString(g, text, 0, 0);
            // Converts the court height into a pixel font size at 96 dpi, so 2.6 units at scale 10
            // gives 2.6*10*96/72, about 34.7 points.
            unscaledFont = g.getFont().deriveFont((float) (height * props.scale * 96.0 / 72.0));

        } else
        {
            // For the split form both halves are drawn smaller, with the first half up and to the
            // left of the centre and the second half down and to the right, and a taller "/"
            // between them.
            GraphicsUtil.setFontHeight(g, 2.08, 1);
            g.drawString(text, -1.8f, (g.getFontMetrics().getAscent() / 2) - 0.3f);
            g.drawString(text2, 0.15f, (g.getFontMetrics().getAscent() / 2) + 0.3f);
            GraphicsUtil.setFontHeight(g, 2.6, 1);
            GraphicsUtil.drawCenteredString(g, "/", 0, 0);
        }

        // The unrotated transform is restored before drawing the circle outline, as noted above.
        g.setTransform(transform);

        if (inverted)
        {
            // The colour goes back to black after the white text so the shapes drawn next are not
            // white.
            g.setColor(Color.black);
        } else if (inCircle)
        {
            circleDrawer.setFrame(point.getX() - CIRCLE_DIAMETER / 2.0, point.getY() - CIRCLE_DIAMETER / 2.0, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
            g.draw(circleDrawer);
        }

        Rendering.pop(g);
    }

    /**
     * Returns true if there is an intersection between this stencil and the rectangle provided.
     *
     * @param rect        The rectangle in court units.
     * @param orientation    The current court orientation
     * @return true if the bounding box overlaps the rectangle, false otherwise.
     */
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    /**
     * Move the text.
     *
     * @param dX How much to move the stencil, horizontally, in court standardized units.
     * @param dY How much to move the stencil, vertically, in court standardized units.
     * @param bounds The bounds of the court, for autorange protection
     */
    public void move(double dX, double dY, Rectangle2D bounds)
    {
        // The anchor point is clamped to the bounds, and the rotation angle is left unchanged.
        point.setLocation(autorangeX(point.getX() + dX, bounds), autorangeY(point.getY() + dY, bounds));
    }

    /**
     * Provide a rotation control point above the text.
     *
     * @param orientation The court orientation
     * @return An array of control points.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // The handle sits 2.5 units from the point in the direction the text faces; subtracting
        // PI/2 makes an angle of 0 point straight up on the y-down court.
        return new ControlPoint[]{new ControlPoint(this, point.getX() + 2.5 * Math.cos(theta - Math.PI / 2.0), point.getY() + 2.5 * Math.sin(theta - Math.PI / 2.0), Color.yellow, true)
        {
            public void move(double x, double y, Rectangle2D bounds)
            {
                // This is the inverse of the handle position above, so dragging the handle sets
                // the angle the text faces; adding PI/2 puts an angle of 0 straight up.
                TextStencil.this.theta = Math.atan2(y - TextStencil.this.point.getY(), x - TextStencil.this.point.getX()) + Math.PI / 2.0;
            }
        }};
    }

    /**
     * Return a rectangle, in court units, that contains the entirety of this stencil.  This value is used for drawing
     * selection and hover boxes.
     *
     * @param orientation The current court orientation
     * @return The rectangle in court units.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        if(inCircle)
        {
            return new Rectangle2D.Double(point.getX()-CIRCLE_DIAMETER/2.0,point.getY()-CIRCLE_DIAMETER/2.0, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
        }
        // Without a circle the hit box is half the circle's size, 2.25 units square, centred on
        // the point, and it does not depend on the length of the text.
        return new Rectangle2D.Double(point.getX() - CIRCLE_DIAMETER / 4.0, point.getY() - CIRCLE_DIAMETER / 4.0, CIRCLE_DIAMETER / 2.0, CIRCLE_DIAMETER / 2.0);
    }

    /**
     * Determine the offset at which a ball can be attached to this text, for animation purposes.  This method is used
     * by the animation logic to offset the beginning and ending positions of the animated ball.
     *
     * @return The offset for ball attachment.
     */
    public Point2D.Double getBallOffset()
    {
        if(inCircle)
        {
            // 0.7071 is roughly the cosine of 45 degrees, so the ball sits diagonally off the
            // circled text, about 3.18 units on each axis.
            return new Point2D.Double(CIRCLE_DIAMETER*0.7071,CIRCLE_DIAMETER*0.7071);
        }
        return new Point2D.Double(CIRCLE_DIAMETER/2.0, CIRCLE_DIAMETER/2.0);
    }

    /**
     * Apply the given affine transform to the stencil.
     *
     * @param t The transform to apply.
     */
    public void applyTransform(AffineTransform t)
    {
        // The point is replaced with a new object rather than changed in place, so a point
        // returned earlier by getPoint or getStart keeps its old location.
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }


    /**
     * Returns the starting point of the text stencil, which is its location.
     *
     * @return The text stencil location
     */
    public Point2D getStart()
    {
        // The live point is returned, not a copy, so callers can move the stencil through it.
        return point;
    }

    /**
     * Returns the ending point of the text stencil, which is its location.
     *
     * @return The text stencil location
     */
    public Point2D getEnd()
    {
        return point;
    }


    /**
     * Write out the text stencil to a binary file.
     *
     * @param dos        The binary file stream.
     * @throws IOException Trouble writing to the stream.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        // Only theta and the location are written, in that order; text, text2 and the circle flags
        // are not part of this stream.
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
    }

    /**
     * Read in the text stencil from a binary file.
     *
     * @param dis        The binary file stream.
     * @param version The version to use when reading
     * @throws IOException Trouble reading from the stream.
     */
    public void read(DataInputStream dis, short version) throws IOException
    {
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(), dis.readDouble());
    }

    /** @return is this text in a circle? */
    public boolean isInCircle()
    {
        return inCircle;
    }

    /**
     * Draw the text in a circle?
     *
     * @param inCircle Put this text in a cicle.
     */
    public void setInCircle(boolean inCircle)
    {
        this.inCircle = inCircle;
    }

    /** @return the gravity point of the stencil. */
    public Point2D.Double getPoint()
    {
        return point;
    }

    /**
     * Sets the location stencil string
     *
     * @param p Center point of the text
     */
    public void setPoint(Point2D p)
    {
        point.setLocation(p);
    }

    /**
     * Sets the location stencil string
     *
     * @param x The x coordinate of the center point
     * @param y The y coordinate of the center point
     */
    public void setPoint(double x, double y)
    {
        point.setLocation(x, y);
    }

    /** @return the rotation angle of the stencil, from straight up. */
    public double getTheta()
    {
        return theta;
    }

    /**
     * Sets the rotation angle of the stencil, from straight up.
     *
     * @param theta Rotation angle, in radians
     */
    public void setTheta(double theta)
    {
        this.theta = theta;
    }

    /** @return the text string. */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the text string.
     *
     * @param text The string
     */
    public void setText(String text)
    {
        this.text = text;
    }

    /** @return the second part of the text string if any. */
    public String getText2()
    {
        return text2;
    }

    /**
     * Sets the second part of the text string.
     *
     * @param text2 The second part of the string
     */
    public void setText2(String text2)
    {
        this.text2 = text2;
    }

  /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return text;
    }
}
