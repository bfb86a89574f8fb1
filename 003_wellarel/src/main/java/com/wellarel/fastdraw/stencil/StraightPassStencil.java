/*
 * Straight pass route with code 157, drawn with the dashed passStroke and ARROW; the two-argument
 * form ends defaultLength × 5/4 right of its start.
 */
package com.wellarel.fastdraw.stencil;

public class StraightPassStencil extends StraightStencil
{
	private StraightPassStencil(){ this( 0, 0, 0, 0 ); }
	public StraightPassStencil( double x, double y )
	{
		this( x, y, x + defaultLength * 5f / 4f, y );
	}

	public StraightPassStencil( double x1, double y1, double x2, double y2 )
	{
		super( x1, y1, x2, y2, passStroke, ARROW );
	}
	public short getStencilCode() { return 157; }
}
