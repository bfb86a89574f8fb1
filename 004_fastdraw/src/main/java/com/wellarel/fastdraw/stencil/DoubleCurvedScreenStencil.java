/*
 * Screen route stencil drawn as a double curve through three control points; the whole drawing
 * behaviour comes from the parent class, and this class only supplies the screen route type and
 * stencil code 118.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleCurvedScreenStencil extends DoubleCurveStencil {
    @SuppressWarnings({"UnusedDeclaration"})
    private DoubleCurvedScreenStencil() {
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DoubleCurvedScreenStencil(double x, double y) {
        // Places the control points at fixed offsets from the start; for example, a start of (0,0)
        // gives control points (12,4), (-3,-10) and (10,-6).
        this(x, y, x + 12, y + 4, x - 3, y - 10, x + 10, y - 6);
    }

    public DoubleCurvedScreenStencil(double x, double y, double cx1, double cy1, double cx2, double cy2, double cx3, double cy3) {
        super(x, y, cx1, cy1, cx2, cy2, cx3, cy3, RouteStencil.RouteType.SCREEN);
    }

    public short getStencilCode() {
        return 118;
    }
}
