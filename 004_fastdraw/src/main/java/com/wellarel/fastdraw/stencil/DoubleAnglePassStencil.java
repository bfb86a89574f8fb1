package com.wellarel.fastdraw.stencil;

/**
 * Double angle pass route stencil
 *
 */

public class DoubleAnglePassStencil
    extends DoubleAngleStencil
{
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode()
    {
        // The stencil code 175 is this class's persisted identifier and must stay distinct from
        // the other stencils' codes.
        return 175;
    }

    /**
     * Private no-argument constructor
     */
    private DoubleAnglePassStencil()
    {
        // The no-argument constructor places all four points at the origin.
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Create a double angle pass stencil
     *
     * @param x_1  the starting x coordinate
     * @param y_1  the starting y coordinate
     * @param x_c1 the first control stencil x coordinate
     * @param y_c1 the first control stencil y coordinate
     * @param x_c2 the second stencil x coordinate
     * @param y_c2 the second stencil y coordinate
     * @param x_2  the ending x coordinate
     * @param y_2  the ending y coordinate
     */
    public DoubleAnglePassStencil(double x_1, double y_1,
                                  double x_c1, double y_c1, double x_c2, double y_c2,
                                  double x_2, double y_2)
    {
        super(x_1, y_1, x_c1, y_c1, x_c2, y_c2, x_2, y_2, RouteType.PASS);
    }

    /**
     * Create a double angle pass stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public DoubleAnglePassStencil(double x_1, double y_1)
    {
        // The default path is the same as for the other double angle stencils. Starting at (0, 0),
        // it passes through (0, 2) and (6, 2) and ends at (6, -2).
        this(x_1, y_1, x_1, y_1 + 2, x_1 + 6, y_1 + 2, x_1 + 6, y_1 - 2);
    }

}
