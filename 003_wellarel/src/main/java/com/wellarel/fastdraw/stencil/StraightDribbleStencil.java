/*
 * Straight dribble route with code 156, drawn with sinusoidStroke and ARROW; the two-argument form
 * ends defaultLength × 5/4 right of its start.
 */
package com.wellarel.fastdraw.stencil;

public class StraightDribbleStencil extends StraightStencil
{
	private StraightDribbleStencil(){ this( 0, 0, 0, 0 ); }
	public StraightDribbleStencil( double x, double y )
	{
		this( x, y, x + defaultLength * 5f / 4f, y );
	}

	public StraightDribbleStencil( double x1, double y1, double x2, double y2 )
	{
		super( x1, y1, x2, y2, sinusoidStroke, ARROW );
	}
	public short getStencilCode() { return 156; }
}
