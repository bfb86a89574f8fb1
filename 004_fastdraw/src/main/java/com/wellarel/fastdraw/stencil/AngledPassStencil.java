package com.wellarel.fastdraw.stencil;

/**
 * Angled pass route stencil: line then line
 *
 */

public class AngledPassStencil
        extends AngleStencil {
    /**
     * Get stencil code
     *
     * @return the stencil code
     */
    public short getStencilCode() {
        // The angled cut, dribble, pass and screen stencils differ only in this code (104, 105,
        // 163, 106) and their route type.
        return 163;
    }

    /**
     * Private no-argument constructor
     */
    private AngledPassStencil() {
        // Not callable from other classes. Start, corner and end all lie at the origin.
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * Create an angled pass stencil
     *
     * @param x_1 the starting x coordinate
     * @param y_1 the starting y coordinate
     * @param x_c the corner x coordinate
     * @param y_c the corner y coordinate
     * @param x_2 the ending x coordinate
     * @param y_2 the ending y coordinate
     */
    public AngledPassStencil(double x_1, double y_1, double x_c, double y_c, double x_2, double y_2) {
        super(x_1, y_1, x_c, y_c, x_2, y_2, RouteType.PASS);
    }

    /**
     * Create an angled pass stencil
     *
     * @param x_1 the x coordinate
     * @param y_1 the y coordinate
     */
    public AngledPassStencil(double x_1, double y_1) {
        // The default route goes up 6, then across 6.
        this(x_1, y_1, x_1, y_1 - 6, x_1 + 6, y_1 - 6);
    }

}
