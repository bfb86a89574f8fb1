package com.wellarel.fastdraw.stencil;

/**
 * Angle double curve cut route stencil: a line followed by a double curve
 *
 */

public class AngleDoubleCurveCutStencil
        extends AngleDoubleCurveStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The cut, dribble, pass and screen double curve stencils differ only in this code (187 to
        // 190) and their route type.
        return 187;
    }

    /**
     * Private no-argument constructor
     */
    private AngleDoubleCurveCutStencil() {
        // Not callable from other classes. All ten coordinates are zero, so every point lies at
        // the origin.
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Create an angle double curve cut stencil
     *
     * @param x_1 the starting x coordinate
     * @param y_1 the starting y coordinate
     * @param x_l the line end x coordinate
     * @param y_l the line end y coordinate
     * @param x_c1 the first control x coordinate
     * @param y_c1 the first control y coordinate
     * @param x_c2 the second control x coordinate
     * @param y_c2 the second control y coordinate
     * @param x_2 the ending x coordinate
     * @param y_2 the ending y coordinate
     */
    public AngleDoubleCurveCutStencil(double x_1, double y_1, double x_l, double y_l, double x_c1, double y_c1, double x_c2, double y_c2, double x_2, double y_2) {
        // The points run in drawing order: start, end of the line, first curve control, second
        // curve control, then the end.
        super(x_1, y_1, x_l, y_l, x_c1, y_c1, x_c2, y_c2, x_2, y_2, RouteType.CUT);
    }

    /**
     * Create an angle double curve cut stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public AngleDoubleCurveCutStencil(double x_1, double y_1) {
        // The default route goes up 4, then loops over to (+6, -4) relative to the start.
        this(x_1, y_1, x_1, y_1 - 4, x_1 - 3, y_1 - 10, x_1 + 6, y_1 - 10, x_1 + 6, y_1 - 4);
    }

}
