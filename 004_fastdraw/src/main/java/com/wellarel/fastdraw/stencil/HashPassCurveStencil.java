/*
 * Draws a CUT curve through CurveStencil, then stacks hashCount filled tees across the middle of
 * the curve, spaced along the direction from start to end. Subclasses fix the count and the
 * stencil code.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public abstract class HashPassCurveStencil extends CurveStencil
{
    private int hashCount;

    public HashPassCurveStencil(double x1, double y1, double xC, double yC, double x2, double y2, int hashCount)
    {
        super(x1, y1, xC, yC, x2, y2, RouteStencil.RouteType.CUT);
        this.hashCount = hashCount;
    }

    public Stencil copy()
    {
        // hashCount is private to this class, so it is set here after super.copy(). The cast needs
        // super.copy() to return an object of this runtime type.
        HashPassCurveStencil copy = (HashPassCurveStencil) super.copy();
        copy.hashCount = this.hashCount;
        return copy;
    }

    public boolean equals(Object o)
    {
        boolean equal = super.equals(o);
        if (equal)
        {
            // The cast assumes super.equals is true only for a HashPassCurveStencil.
            return (((HashPassCurveStencil) o).hashCount == this.hashCount);
        }
        else
        {
            return equal;
        }
    }

    public void render(Graphics2D g, RenderProperties props)
    {
        super.render(g, props);

        // With phi the angle from end to start, rotating by π/2 + phi turns the local y axis to
        // point from start toward end.
        double theta = Math.PI / 2 + Math.atan2(curve.getY1() - curve.getY2(), curve.getX1() - curve.getX2());

        AffineTransform transform = g.getTransform();
        // The average of the control point and the chord midpoint is a quadratic curve's point at
        // t = 0.5. Start (0,0), control (-3,-8) and end (6,-6) give chord midpoint (3,-3) and
        // centre (0,-5.5).
        g.translate((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2) / 2, (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2) / 2);
        g.rotate(theta);

        // Backing up (n-1)/2 centres the stack. For n = 3 the tees land at -1, 0 and 1, and n = 0
        // draws none.
        g.translate(0, -((double) (hashCount - 1)) / 2);
        for (int i = 0; i < hashCount; i++)
        {
            g.fill(props.getStencilConfig().getTee());
            g.translate(0, 1);
        }
        g.setTransform(transform);
    }

    public int getHashCount()
    {
        return hashCount;
    }
}
