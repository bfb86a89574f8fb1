/*
 * Straight cut route with stencil code 0x9B (155); the point constructor ends 7.5 units to the
 * right of (x, y).
 */
package com.wellarel.fastdraw.stencil;

public class StraightCutStencil extends StraightStencil
{
	private StraightCutStencil()
	{
		this(0, 0, 0, 0);
	}

	public StraightCutStencil(double x, double y)
	{
		this(x, y, x + 7.5, y);
	}

	public StraightCutStencil(double x1, double y1, double x2, double y2)
	{
		super(x1, y1, x2, y2, RouteStencil.RouteType.CUT);
	}

	public short getStencilCode()
	{
		return 0x9B;
	}
}
