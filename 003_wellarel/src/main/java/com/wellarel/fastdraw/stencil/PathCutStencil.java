package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * A path stencil with an arrow cap, that represents a cut in player route.
 */
public class PathCutStencil extends PathStencil {

    private PathCutStencil() {
        // Points and segments stay null until read or assignment; path-dependent methods fail
        // before then.
        this(null, null);
    }

    /**
     * The coordinates are ignored; the path comes only from persisted data.
     */
    public PathCutStencil(double x, double y) {
        this(null, null);
    }

    /**
     * Constructor.
     *
     * @param points   a list of points
     * @param segments a list with segment types (relationships between the points in the list)
     */
    public PathCutStencil(Point2D.Float[] points, int[] segments) {
        // Cut routes use the plain stroke ending in an arrow cap.
        super(points, segments, defaultStroke, StraightStencil.ARROW);
    }


    public short getStencilCode() {
        return 159;
    }
}
