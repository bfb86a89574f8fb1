/*
 * Straight hash-pass stencil with the hash count fixed at 1 and its own stencil code.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass1Stencil extends HashPassStencil
{
    private HashPass1Stencil()
    {
        this(0,0,0,0);
    }

    public HashPass1Stencil(double x, double y)
    {
        this(x, y, x + 7.5, y);
    }

    public HashPass1Stencil(double x1, double y1, double x2, double y2)
    {
        super(x1, y1, x2, y2, 1);
    }

    public short getStencilCode()
    {
        return 164;
    }
}
