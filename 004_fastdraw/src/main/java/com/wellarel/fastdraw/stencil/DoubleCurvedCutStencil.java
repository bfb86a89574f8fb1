/*
 * Cut route on a single cubic curve, created either from explicit points or from one starting
 * point with a fixed default shape.
 */
package com.wellarel.fastdraw.stencil;

/**
 * A cut stencil using 2 Bezier cubic curves to define the piecewise path
 */
public class DoubleCurvedCutStencil extends DoubleCurveStencil {

    private DoubleCurvedCutStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * From (x, y) the controls are (x+12, y+4) and (x-3, y-10) and the end is (x+10, y-6), so
     * (0,0) ends at (10,-6).
     */
    public DoubleCurvedCutStencil(double x, double y) {
        this(x, y, x + 12, y + 4, x - 3, y - 10, x + 10, y - 6);
    }

    public DoubleCurvedCutStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2) {
        super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, RouteType.CUT);
    }

    @Override
    public short getStencilCode() {
        return 116;
    }
}
