/*
 * Curved route using defaultStroke, an ARROW cap and stencil code 111.
 */
package com.wellarel.fastdraw.stencil;

public class CurvedCutStencil extends CurveStencil {
	private CurvedCutStencil() {
		this(0, 0, 0, 0, 0, 0);
	}

	public CurvedCutStencil(double x, double y) {
		// With L = defaultLength and x = y = 0, the third and fourth values, (-L/2, -4L/3), become
		// the control point and (L, -L) the end.
		this(x, y, x - defaultLength / 2f, y - defaultLength * 4f / 3f, x + defaultLength, y - defaultLength);
	}

	public CurvedCutStencil(double x1, double y1, double x2, double y2, double xC, double yC) {
		super(x1, y1, x2, y2, xC, yC, defaultStroke, StraightStencil.ARROW);
	}

	@Override
	public short getStencilCode() {
		return 111;
	}
}
