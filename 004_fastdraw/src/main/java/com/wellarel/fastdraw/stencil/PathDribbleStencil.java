/*
 * Dribble route made of path segments: it passes RouteType.DRIBBLE to PathStencil and reports code
 * 160.
 */
package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

public class PathDribbleStencil extends PathStencil {
	private PathDribbleStencil() {
		this(null, null);
	}
	
	public PathDribbleStencil(double x, double y) {
		// x and y are ignored, so the points stay null until read or copyGeometry sets them.
		this(null, null);
	}

	public PathDribbleStencil(Point2D.Float[] points, int[] segments) {
		super(points, segments, RouteStencil.RouteType.DRIBBLE);
	}

    @Override
	public short getStencilCode() {
		return 160;
	}
}
