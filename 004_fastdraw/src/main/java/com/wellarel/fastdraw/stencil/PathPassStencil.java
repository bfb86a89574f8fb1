/*
 * Pass route made of path segments: it passes RouteType.PASS to PathStencil and reports code 161.
 */
package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

public class PathPassStencil extends PathStencil {
	private PathPassStencil() {
		this(null, null);
	}

    public PathPassStencil(double x, double y) {
        // x and y are ignored, so the points stay null until read or copyGeometry sets them.
        this(null, null);
    }

    public PathPassStencil(Point2D.Float[] points, int[] segments) {
		super(points, segments, RouteStencil.RouteType.PASS);
	}

    @Override
	public short getStencilCode() {
		return 161;
	}
}
