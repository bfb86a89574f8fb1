/*
 * Screen route made of path segments: it passes RouteType.SCREEN to PathStencil and reports code
 * 162.
 */
package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

public class PathScreenStencil extends PathStencil {
	private PathScreenStencil() {
		this(null, null);
	}
	
	public PathScreenStencil(double x, double y) {
		// x and y are ignored, so the points stay null until read or copyGeometry sets them.
		this(null, null);
	}

	public PathScreenStencil(Point2D.Float[] points, int[] segments) {
		super(points, segments, RouteStencil.RouteType.SCREEN);
	}

	public short getStencilCode() {
		return 162;
	}
}
