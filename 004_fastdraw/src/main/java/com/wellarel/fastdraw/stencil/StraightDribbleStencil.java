/*
 * Straight dribble route with stencil code 0x9C (156); the point constructor ends 7.5 units to the
 * right of (x, y).
 */
package com.wellarel.fastdraw.stencil;

public class StraightDribbleStencil extends StraightStencil
{
	private StraightDribbleStencil()
	{
		this(0, 0, 0, 0);
	}

	public StraightDribbleStencil(double x, double y)
	{
		this(x, y, x + 7.5, y);
	}

	public StraightDribbleStencil(double x1, double y1, double x2, double y2)
	{
		super(x1, y1, x2, y2, RouteStencil.RouteType.DRIBBLE);
	}

	public short getStencilCode()
	{
		return 0x9C;
	}
}
