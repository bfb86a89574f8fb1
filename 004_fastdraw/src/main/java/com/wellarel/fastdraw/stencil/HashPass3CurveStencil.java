/*
 * Curved hash-pass stencil whose hash count is fixed at 3, with its own stencil code.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass3CurveStencil extends HashPassCurveStencil
{
    private HashPass3CurveStencil()
    {
        this(0, 0, 0, 0, 0, 0);
    }

    public HashPass3CurveStencil(double x, double y)
    {
        // From one point, the control point is placed at (x-3, y-8) and the end at (x+6, y-6).
        this(x, y, x - 3, y - 8, x + 6, y - 6);
    }

    public HashPass3CurveStencil(double x1, double y1, double xC, double yC, double x2, double y2)
    {
        super(x1, y1, xC, yC, x2, y2, 3);
    }

    public short getStencilCode()
    {
        return 184;
    }
}
