/*
 * Curved route using passStroke, an ARROW cap and stencil code 113.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedPassStencil extends CurveStencil {
	private CurvedPassStencil() {
		this(0, 0, 0, 0, 0, 0);
	}

	public CurvedPassStencil(double x, double y) {
		// With L = defaultLength and x = y = 0, the third and fourth values, (-L/2, -4L/3), become
		// the control point and (L, -L) the end.
		this(x, y, x - defaultLength / 2f, y - defaultLength * 4f / 3f, x + defaultLength, y - defaultLength);
	}

	public CurvedPassStencil(double x1, double y1, double x2, double y2, double xC, double yC) {
		super(x1, y1, x2, y2, xC, yC, passStroke, StraightStencil.ARROW);
	}

	@Override
	public short getStencilCode() {
		return 113;
	}
}
