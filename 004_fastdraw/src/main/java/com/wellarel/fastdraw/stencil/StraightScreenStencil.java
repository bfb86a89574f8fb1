/*
 * Straight screen route with stencil code 0x9E (158); the point constructor ends 7.5 units to the
 * right of (x, y).
 */
package com.wellarel.fastdraw.stencil;

public class StraightScreenStencil extends StraightStencil
{
	private StraightScreenStencil()
	{
		this(0, 0, 0, 0);
	}

	public StraightScreenStencil(double x, double y)
	{
		this(x, y, x + 7.5, y);
	}

	public StraightScreenStencil(double x1, double y1, double x2, double y2)
	{
		super(x1, y1, x2, y2, RouteStencil.RouteType.SCREEN);
	}

	public short getStencilCode()
	{
		return 0x9E;
	}
}
