/*
 * Straight hash-pass stencil with the hash count fixed at 2 and its own stencil code.
 */
package com.wellarel.fastdraw.stencil;

public class HashPass2Stencil extends HashPassStencil
{
    private HashPass2Stencil()
    {
        this(0,0,0,0);
    }

    public HashPass2Stencil(double x, double y)
    {
        this(x, y, x + 7.5, y);
    }

    public HashPass2Stencil(double x1, double y1, double x2, double y2)
    {
        super(x1, y1, x2, y2, 2);
    }

    public short getStencilCode()
    {
        return 165;
    }
}
