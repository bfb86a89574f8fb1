/*
 * Dribble route on a single cubic curve, created either from explicit points or from one starting
 * point with a fixed default shape.
 */
package com.wellarel.fastdraw.stencil;

/**
 * A dribble stencil using 2 Bezier cubic curves to define the piecewise path
 */
public class DoubleCurvedDribbleStencil extends DoubleCurveStencil {

    private DoubleCurvedDribbleStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Same default shape as the cut variant: from (2, 3) the controls are (14, 7) and (-1, -7),
     * and the end is (12, -3).
     */
    public DoubleCurvedDribbleStencil(double x, double y) {
        this(x, y, x + 12, y + 4, x - 3, y - 10, x + 10, y - 6);
    }

    public DoubleCurvedDribbleStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2) {
        super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, RouteType.DRIBBLE);
    }

    @Override
    public short getStencilCode() {
        return 117;
    }
}
