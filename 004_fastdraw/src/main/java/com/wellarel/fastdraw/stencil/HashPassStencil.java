/*
 * Draws a straight CUT line with an optional end cap, then stacks hashCount filled tees centred on
 * the line's midpoint, 1 unit apart along the line. Subclasses fix the count and stencil code.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

public abstract class HashPassStencil extends StraightStencil
{
    private int hashCount;

    public HashPassStencil(double x1, double y1, double x2, double y2, int hashCount)
    {
        super(x1, y1, x2, y2, RouteStencil.RouteType.CUT);
        this.hashCount = hashCount;
    }

    public Stencil copy()
    {
        // The private hashCount is set here, since the cast result from super.copy() only carries
        // the superclass state.
        HashPassStencil copy = (HashPassStencil) super.copy();
        copy.hashCount = this.hashCount;
        return copy;
    }

    public boolean equals(Object o)
    {
        boolean equal = super.equals(o);
        if (equal)
        {
            // The cast relies on super.equals being true only for a HashPassStencil.
            return (((HashPassStencil) o).hashCount == this.hashCount);
        }
        else
        {
            return equal;
        }
    }

    public void render(Graphics2D g, RenderProperties props)
    {
        g.setStroke(getStroke(props.stencilConfig));

        g.draw(line);

        // After rotating by π/2 plus the end-to-start angle, local y runs from start toward end
        // and local x runs across the line.
        double theta = Math.PI / 2 + Math.atan2(line.getY1() - line.getY2(), line.getX1() - line.getX2());

        AffineTransform transform = g.getTransform();
        g.translate(line.getX2(), line.getY2());
        g.rotate(theta);

        // The cap is drawn at the end point (x2, y2) only when getHead() returns 0.
        if (this.getHead() == 0)
        {
            // A Line2D encloses no area, so filling it would paint nothing. Line caps are stroked,
            // and any other cap shape is filled.
            if (getCap(props.stencilConfig) instanceof Line2D)
            {
                g.draw(getCap(props.stencilConfig));
            }
            else
            {
                g.fill(getCap(props.stencilConfig));
            }
        }

        double dist = Math.hypot(line.getY1() - line.getY2(), line.getX1() - line.getX2());

        // From the end, -dist/2 reaches the midpoint and -(n-1)/2 centres the stack. A 7.5-long
        // line with n = 2 moves back 4.25, placing the tees 4.25 and 3.25 from the end, around the
        // midpoint at 3.75.
        g.translate(0, -dist / 2 - ((double) (hashCount - 1)) / 2);
        for (int i = 0; i < hashCount; i++)
        {
            g.fill(props.stencilConfig.getTee());
            g.translate(0, 1);
        }
        g.setTransform(transform);
    }

    public int getHashCount()
    {
        return hashCount;
    }
}
