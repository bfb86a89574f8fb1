/*
 * Route handed to DoubleAngleStencil as a start, two inner points and an end, with sinusoidStroke,
 * an ARROW cap and stencil code 177.
 */
package com.wellarel.fastdraw.stencil;

public class DoubleAngleDribbleStencil extends DoubleAngleStencil {
	private DoubleAngleDribbleStencil() {
		this(0, 0, 0, 0, 0, 0, 0, 0);
	}

	public DoubleAngleDribbleStencil(double x, double y) {
		// With L = defaultLength and x = y = 0 the four points are (0, 0), (0, L/3), (L, L/3) and
		// (L, -L/3).
		this(x, y, x, y + defaultLength / 3f, x + defaultLength, y + defaultLength / 3f, x + defaultLength, y - defaultLength / 3f);
	}

	public DoubleAngleDribbleStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2) {
		super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, sinusoidStroke, StraightStencil.ARROW);
	}

	@Override
	public short getStencilCode() {
		return 177;
	}
}
