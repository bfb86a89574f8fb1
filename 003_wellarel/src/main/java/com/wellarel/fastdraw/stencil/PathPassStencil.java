package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * A path stencil drawn with the pass stroke, that represents a pass in player route.
 */
public class PathPassStencil extends PathStencil {
    private PathPassStencil() {
        // Points and segments stay null until read supplies them.
        this(null, null);
    }

    /**
     * The coordinates are ignored; the path comes only from persisted data.
     */
    public PathPassStencil(double x, double y) {
        this(null, null);
    }

    /**
     * Constructor.
     *
     * @param points   a list of points
     * @param segments a list with segment types (relationships between the points in the list)
     */
    public PathPassStencil(Point2D.Float[] points, int[] segments) {
        // Pass routes use the pass stroke ending in an arrow cap.
        super(points, segments, passStroke, StraightStencil.ARROW);
    }


    public short getStencilCode() {
        return 161;
    }
}
