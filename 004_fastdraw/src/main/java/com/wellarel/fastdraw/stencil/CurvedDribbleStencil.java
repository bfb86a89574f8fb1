package com.wellarel.fastdraw.stencil;

/**
 * Curved dribble stencil
 *
 */

public class CurvedDribbleStencil extends CurveStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The stencil code 112 is this class's persisted identifier and must stay distinct from
        // the other stencils' codes.
        return 112;
    }

    /**
     * Private no-argument constructor
     */
    private CurvedDribbleStencil() {
        // The no-argument constructor builds a degenerate curve with all points at the origin.
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * Create a curved dribble stencil
     *
     * @param x1 the starting x coordinate
     * @param y1 the starting y coordinate
     * @param xC the control stencil x coordinate
     * @param yC the control stencil y coordinate
     * @param x2 the ending x coordinate
     * @param y2 the ending y coordinate
     */
    public CurvedDribbleStencil(double x1, double y1, double xC, double yC, double x2, double y2) {
        super(x1, y1, xC, yC, x2, y2, RouteType.DRIBBLE);
    }

    /**
     * Create a curved dribble stencil
     *
     * @param x1 the x coordinate
     * @param y1 the y coordinate
     */
    public CurvedDribbleStencil(double x1, double y1) {
        // The default shape matches the other curved stencils: the control point is at (-3, -8)
        // and the end at (+6, -6) from the start.
        this(x1, y1, x1 - 3, y1 - 8, x1 + 6, y1 - 6);
    }

}
