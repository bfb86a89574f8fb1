/*
 * Shades a four-cornered area on the court with a translucent fill. The corners sit in a fixed
 * four-element array that every operation walks in index order. Rendering joins them into a closed
 * path, dragging and moving change them in place, transforms replace them, and the stream methods
 * write and read them as x,y pairs. Hit-testing and the bounding box use the path built by the
 * last render, so they show the corners as they stood at that render and not any later change.
 */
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

public class TrapezoidShadingStencil extends ShadingStencil
{
    /**
     * Rebuilt from the corners on each render, then read by intersects and getBoundingRectangle.
     */
    private GeneralPath area = new GeneralPath();

    /** coordinate of the 4 points */
    private Point2D.Double[] points = new Point2D.Double[4];

    /**
     * Default+cloning constructor. Sets all points to the origin.
     */
    private TrapezoidShadingStencil()
    {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * For creating trapezoid from zone point location. x,y should be the court coordinate of the center point of the zone
     * 
     * @param x
     * @param y
     */
    public TrapezoidShadingStencil(double x, double y)
    {
        // Builds a default shape anchored at (x,y) with defaultLength L: corners (x,y), (x+L,y),
        // (x+2L,y-4L) and (x-0.7L,y-4L); with L of 1 at the origin these are (0,0), (1,0), (2,-4)
        // and (-0.7,-4).
        this(x, y, x + defaultLength, y, x + 2 * defaultLength, y - 4 * defaultLength, x - 0.7 * defaultLength, y - 4 * defaultLength);
    }

    public TrapezoidShadingStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {
        points[0] = new Point2D.Double(x1, y1);
        points[1] = new Point2D.Double(x2, y2);
        points[2] = new Point2D.Double(x3, y3);
        points[3] = new Point2D.Double(x4, y4);
    }

    @Override
    public Stencil copy()
    {
        // Each corner is copied into a new point, so the copy and the original can be edited
        // independently.
        TrapezoidShadingStencil copy = (TrapezoidShadingStencil) copyTypeOnly();
        for (int i = 0; i < points.length; i++) {
            copy.points[i] = new Point2D.Double(points[i].x, points[i].y);
        }
        return copy;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof TrapezoidShadingStencil)) return false;
        TrapezoidShadingStencil that = (TrapezoidShadingStencil) o;

        for (int i = 0; i < points.length; i++) {
            // Corners are compared pairwise by index with exact coordinate equality, so the same
            // corners listed in another order are not equal.
            if (!points[i].equals(that.points[i])) return false;
        }
        
        return true;
    }

    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);
    
    @Override
    public void render(Graphics2D g, RenderProperties props)
    {
        // Fill the trapezoid
        area.reset();
        // Corners are joined in index order and the path closes back to the first, so the order of
        // the array decides the outline.
        area.moveTo((float) points[0].x, (float) points[0].y);
        for (int i = 1; i < points.length; i++) {
            area.lineTo((float) points[i].x, (float) points[i].y);
        }
        area.closePath();
        
        Color c = getColor();
        // Without a colour the fixed translucent constant is used; otherwise the colour's red,
        // green and blue are kept and alpha is set to 100 out of 255.
        if (c == null) {
            g.setColor(TRANSPARENT_YELLOW);
        } else {
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
        }
        
        g.fill(area);
        
    }

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return area.intersects(rect);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds)
    {
        for (int i = 0; i < points.length; i++) {
            // Every corner is shifted by the same delta, with each coordinate passed through
            // autorangeX or autorangeY.
            points[i].setLocation(autorangeX(points[i].getX() + dx, bounds), autorangeY(points[i].getY() + dy, bounds));
        }
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        // Gives one handle per corner; each moves only its own corner to the given position and
        // does not use the bounds.
        return new ControlPoint[] { new ControlPoint(this, points[0].getX(), points[0].getY(), Color.yellow, false) {
            @Override
            public void move(double x, double y, Rectangle2D bounds)
            {
                points[0].setLocation(x, y);
            }
        }, new ControlPoint(this, points[1].getX(), points[1].getY(), Color.yellow, false) {
            @Override
            public void move(double x, double y, Rectangle2D bounds)
            {
                points[1].setLocation(x, y);
            }
        }, new ControlPoint(this, points[2].getX(), points[2].getY(), Color.yellow, false) {
            @Override
            public void move(double x, double y, Rectangle2D bounds)
            {
                points[2].setLocation(x, y);
            }
        }, new ControlPoint(this, points[3].getX(), points[3].getY(), Color.yellow, false) {
            @Override
            public void move(double x, double y, Rectangle2D bounds)
            {
                points[3].setLocation(x, y);
            }
        } };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        return area.getBounds2D();
    }

    @Override
    public void applyTransform(AffineTransform t)
    {
        for (int i = 0; i < points.length; i++) {
            Point2D.Double npoint = new Point2D.Double();
            t.transform(points[i], npoint);
            // The array slot receives a new point object, so points obtained earlier from
            // getPoints entries, getStart or getEnd keep their untransformed positions.
            points[i] = npoint;
        }
    }

    @Override
    public Point2D getStart()
    {
        // The first and last corners serve as the start and end.
        return points[0];
    }

    @Override
    public Point2D getEnd()
    {
        return points[3];
    }

    public Point2D.Double[] getPoints()
    {
        // Returns the live array, so changes made through it alter this stencil's corners.
        return points;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException
    {
        // Writes eight doubles, x then y for each corner in index order.
        for (int i = 0; i < points.length; i++) {
            dos.writeDouble(points[i].getX());
            dos.writeDouble(points[i].getY());
        }
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException
    {
        for (int i = 0; i < points.length; i++) {
            // Updates the existing point objects in place, which relies on the constructor having
            // filled every slot.
            points[i].setLocation(dis.readDouble(), dis.readDouble());
        }
    }

    @Override
    public short getStencilCode()
    {
        return 401;
    }

}
