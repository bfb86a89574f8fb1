package com.wellarel.fastdraw.stencil;

/**
 * Angle curve screen route stencil: a line followed by a curve
 *
 */

public class AngleCurveScreenStencil
        extends AngleCurveStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The cut, dribble, pass and screen angle curve stencils differ only in this code (101,
        // 102, 172, 103) and their route type.
        return 103;
    }

    /**
     * Private no-argument constructor
     */
    private AngleCurveScreenStencil() {
        // Not callable from other classes. Every point of this route lies at the origin.
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Create an angle curve screen stencil
     *
     * @param x_1 the starting x coordinate
     * @param y_1 the starting y coordinate
     * @param x_l the line end x coordinate
     * @param y_l the line end y coordinate
     * @param x_c the curve control x coordinate
     * @param y_c the curve control y coordinate
     * @param x_2 the ending x coordinate
     * @param y_2 the ending y coordinate
     */
    public AngleCurveScreenStencil(double x_1, double y_1, double x_l, double y_l, double x_c, double y_c, double x_2, double y_2) {
        // The points run in drawing order: start, end of the line, curve control, end of the
        // curve.
        super(x_1, y_1, x_l, y_l, x_c, y_c, x_2, y_2, RouteType.SCREEN);
    }

    /**
     * Create an angle curve screen stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public AngleCurveScreenStencil(double x_1, double y_1) {
        // The default route goes up 4, then curves to (+6, -8) relative to the start.
        this(x_1, y_1, x_1, y_1 - 4, x_1 + 1, y_1 - 8, x_1 + 6, y_1 - 8);
    }

}
