package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

/**
 * A stencil with a sinusoidal path, that represents a dribble in player route.
 */
public class PathDribbleStencil extends PathStencil {
    private PathDribbleStencil() {
        // Points and segments stay null until read supplies them.
        this(null, null);
    }

    /**
     * The coordinates are ignored; the path comes only from persisted data.
     */
    public PathDribbleStencil(double x, double y) {
        this(null, null);
    }

    /**
     * Constructor.
     *
     * @param points   a list of points
     * @param segments a list with segment types (relationships between the points in the list)
     */
    public PathDribbleStencil(Point2D.Float[] points, int[] segments) {
        // The sinusoid stroke draws the dribble wave, still ending in an arrow.
        super(points, segments, sinusoidStroke, StraightStencil.ARROW);
    }


    public short getStencilCode() {
        return 160;
    }
}
