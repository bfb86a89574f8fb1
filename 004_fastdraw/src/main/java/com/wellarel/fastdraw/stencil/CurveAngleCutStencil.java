package com.wellarel.fastdraw.stencil;

/**
 * Curve angle cut route stencil: a curve followed by a line
 *
 */

public class CurveAngleCutStencil
        extends CurveAngleStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The curve angle cut, dribble, pass and screen stencils differ only in this code (168,
        // 169, 173, 170) and their route type.
        return 168;
    }

    /**
     * Private no-argument constructor
     */
    private CurveAngleCutStencil() {
        // Not callable from other classes. All four points lie at the origin.
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Create a curve angle cut stencil
     *
     * @param x_1 the starting x coordinate
     * @param y_1 the starting y coordinate
     * @param x_c the curve control x coordinate
     * @param y_c the curve control y coordinate
     * @param x_l the curve end x coordinate
     * @param y_l the curve end y coordinate
     * @param x_2 the ending x coordinate
     * @param y_2 the ending y coordinate
     */
    public CurveAngleCutStencil(double x_1, double y_1, double x_c, double y_c, double x_l, double y_l, double x_2, double y_2) {
        // Unlike the angle curve stencils, the curve control comes before the curve end x_l, y_l
        // here.
        super(x_1, y_1, x_c, y_c, x_l, y_l, x_2, y_2, RouteType.CUT);
    }

    /**
     * Create a curve angle cut stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public CurveAngleCutStencil(double x_1, double y_1) {
        // The default route curves to (+3, -6) relative to the start, then goes down to (+6, -2).
        this(x_1, y_1, x_1 - 2, y_1 - 6, x_1 + 3, y_1 - 6, x_1 + 6, y_1 - 2);
    }

}
