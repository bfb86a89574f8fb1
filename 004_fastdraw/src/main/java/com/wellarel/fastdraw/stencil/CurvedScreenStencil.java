package com.wellarel.fastdraw.stencil;

/**
 * Curved screen stencil
 *
 */

public class CurvedScreenStencil extends CurveStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The stencil code 114 is this class's persisted identifier and must stay distinct from
        // the other stencils' codes.
        return 114;
    }

    /**
     * Private no-argument constructor
     */
    private CurvedScreenStencil() {
        // The no-argument constructor builds a degenerate curve with all points at the origin.
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * Create a curved screen stencil
     *
     * @param x_1 the starting x coordinate
     * @param y_1 the starting y coordinate
     * @param x_c the control stencil x coordinate
     * @param y_c the control stencil y coordinate
     * @param x_2 the ending x coordinate
     * @param y_2 the ending y coordinate
     */
    public CurvedScreenStencil(double x_1, double y_1, double x_c, double y_c, double x_2, double y_2) {
        super(x_1, y_1, x_c, y_c, x_2, y_2, RouteType.SCREEN);
    }

    /**
     * Create a curved screen stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public CurvedScreenStencil(double x_1, double y_1) {
        // The default shape puts the control point at (-3, -8) and the end at (+6, -6) relative to
        // the start, as in the other curved stencils.
        this(x_1, y_1, x_1 - 3, y_1 - 8, x_1 + 6, y_1 - 6);
    }

}
