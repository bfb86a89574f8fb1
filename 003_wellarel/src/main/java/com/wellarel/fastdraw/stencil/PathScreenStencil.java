package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * A path stencil with a tee cap, that represents a screen in player route.
 */
public class PathScreenStencil extends PathStencil {
    private PathScreenStencil() {
        // Points and segments stay null until read supplies them.
        this(null, null);
    }

    /**
     * The coordinates are ignored; the path comes only from persisted data.
     */
    public PathScreenStencil(double x, double y) {
        this(null, null);
    }

    /**
     * Constructor.
     *
     * @param points   a list of points
     * @param segments a list with segment types (relationships between the points in the list)
     */
    public PathScreenStencil(Point2D.Float[] points, int[] segments) {
        // Screen routes end in a tee cap instead of an arrow.
        super(points, segments, defaultStroke, StraightStencil.TEE);
    }


    public short getStencilCode() {
        return 162;
    }
}
