/*
 * Straight cut route with code 155, drawn with solid defaultStroke and ARROW; the two-argument
 * form ends defaultLength × 5/4 right of its start.
 */
package com.wellarel.fastdraw.stencil;

public class StraightCutStencil extends StraightStencil
{
	private StraightCutStencil(){ this( 0, 0, 0, 0 ); }
	public StraightCutStencil( double x, double y )
	{
		this( x, y, x + defaultLength * 5f / 4f, y );
	}

	public StraightCutStencil( double x1, double y1, double x2, double y2 )
	{
		super( x1, y1, x2, y2, defaultStroke, ARROW );
	}
	public short getStencilCode() { return 155; }
}
