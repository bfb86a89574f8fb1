/*
 * Curved route using sinusoidStroke, an ARROW cap and stencil code 112.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedDribbleStencil extends CurveStencil {
	private CurvedDribbleStencil() {
		this(0, 0, 0, 0, 0, 0);
	}

	public CurvedDribbleStencil(double x, double y) {
		// With L = defaultLength and x = y = 0, the values (-L/2, -4L/3) reach CurveStencil as the
		// control point and (L, -L) as the end.
		this(x, y, x - defaultLength / 2f,
				y - defaultLength * 4f / 3f, x + defaultLength, y - defaultLength);
	}

	public CurvedDribbleStencil(double x1, double y1, double x2, double y2, double xC, double yC) {
		super(x1, y1, x2, y2, xC, yC, sinusoidStroke, StraightStencil.ARROW);
	}

	@Override
	public short getStencilCode() {
		return 112;
	}
}
