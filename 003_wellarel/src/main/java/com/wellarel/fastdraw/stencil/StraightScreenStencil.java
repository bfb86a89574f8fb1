/*
 * Straight screen route with code 158, drawn with solid defaultStroke and ending in the TEE bar;
 * the two-argument form ends defaultLength × 5/4 right of its start.
 */
package com.wellarel.fastdraw.stencil;

public class StraightScreenStencil extends StraightStencil
{
	private StraightScreenStencil(){ this( 0, 0, 0, 0 ); }
	public StraightScreenStencil( double x, double y )
	{
		this( x, y, x + defaultLength * 5f / 4f, y );
	}

	public StraightScreenStencil( double x1, double y1, double x2, double y2 )
	{
		super( x1, y1, x2, y2, defaultStroke, TEE );
	}
	public short getStencilCode() { return 158; }
}
