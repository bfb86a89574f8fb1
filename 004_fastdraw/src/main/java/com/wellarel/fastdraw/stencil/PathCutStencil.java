/*
 * Cut route made of path segments: it passes RouteType.CUT to PathStencil and reports code 159.
 */
package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

public class PathCutStencil extends PathStencil {
    private PathCutStencil() {
        this(null, null);
    }

    public PathCutStencil(double x, double y) {
        // x and y are ignored; with null points, no path exists until read or copyGeometry fills
        // it.
        this(null, null);
    }

    public PathCutStencil(Point2D.Float[] points, int[] segments) {
        super(points, segments, RouteStencil.RouteType.CUT);
    }

    @Override
    public short getStencilCode() {
        return 159;
    }
}
