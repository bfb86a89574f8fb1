/*
 * Base class for drawable court items. Each subclass supplies rendering, hit testing, moving,
 * transforms and a numeric stencil code, while this class holds color, head, a temporary drag
 * offset and the shared strokes and shapes. Within this class, setLineThickness is the only place
 * that builds the strokes, TEE and ARROW, so it must run before subclass constructors read them.
 * Saving goes through writeStencil and readStencil: an optional color record, an optional head
 * record, then the code, which constructStencil turns into a blank instance whose read fills in
 * the rest. The is... predicates classify a stencil only by that code.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.license.License;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.util.SinusoidStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class Stencil implements Comparable
{
	public static boolean CHICAGO_BULLS = false;
	public static final Color BLACK = new Color(0, 0, 0);

	/**
	 * Base length for subclass two-point constructors; the straight stencils place their end point
	 * defaultLength × 5/4 from the start, 7.5 with the initial 6.
	 */
	protected static float defaultLength = 6;
	/**
	 * Starts at the conversion of 1 and is replaced by every setLineThickness call;
	 * getLineThickness returns the current value.
	 */
	private static float lineThickness = ConversionToFeet.in(1f);

	/**
	 * Within this class these stroke and shape fields are assigned only in setLineThickness, so
	 * they stay null until it has been called.
	 */
	protected static BasicStroke defaultStroke;
	protected static BasicStroke passStroke;

	protected static SinusoidStroke sinusoidStroke;
	
	/**
	 * Both are final, so each is assigned exactly once in the static block; the amplitude is later
	 * scaled by line width in setLineThickness.
	 */
	protected static final double SINUSOID_AMPLITUDE;
	protected static final double SINUSOID_WAVELENGTH;
	
	protected static Rectangle2D.Double TEE;
	protected static GeneralPath ARROW;
	protected static float ARROWSCALE;
	/** A temporary x translation for dynamic rendering -- not saved */
	private double tx;

	/** A temporary y translation for dynamic rendering -- not saved */
	private double ty;
	
	public static BasicStroke getDefaultStroke()
	{
		return defaultStroke;
	}
	/**
	 * Subclasses override this to set drawing order; compareTo sorts by it.
	 */
	public int getRenderLevel()
	{
		return 100; // Default
	}
	/**
	 * Sorts ascending by render level: level 100 against 200 gives -100, so the lower level comes
	 * first. A non-Stencil argument throws ClassCastException from the cast.
	 */
	public int compareTo(Object o)
	{
		return getRenderLevel() - ((Stencil)o).getRenderLevel();
	}
	/**
	 * Runs after the field initializers above and sets the flag from the license's licensee name.
	 * The two sinusoid constants depend on the flag, so they are assigned here. Catching Throwable
	 * keeps class loading from failing when the license lookup fails, leaving the flag false.
	 */
	static
	{
		try
		{
			CHICAGO_BULLS = "Chicago Bulls".equals( License.getInstance().getLicenseeName() );
		}
		catch (Throwable t)
		{
			CHICAGO_BULLS = false;
		}
		
		SINUSOID_AMPLITUDE = CHICAGO_BULLS ? 0.6 : 0.55;
		SINUSOID_WAVELENGTH = CHICAGO_BULLS ? 3 : 1.485;
		
	}
	
	/**
	 * Rebuilds every shared stroke and shape from one width in the units ConversionToFeet.in
	 * takes. The straight subclasses read these fields in their constructors, so stencils built
	 * before this call get the values current at that time.
	 */
	public static void setLineThickness( int lineWidth )
	{
		lineThickness = ConversionToFeet.in( lineWidth );
		defaultStroke = new BasicStroke( lineThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER );
		// Same width, cap, join and miter limit as defaultStroke, dashed with equal 0.6 dash and
		// gap lengths starting at phase 0.
		passStroke = new BasicStroke( defaultStroke.getLineWidth(), defaultStroke.getEndCap(), defaultStroke.getLineJoin(), defaultStroke.getMiterLimit(), new float[]{0.6f, 0.6f}, 0f );
		// Amplitude grows linearly with width: at the 0.55 base, width 4 gives 0.55 and width 8
		// gives 1.1. The wavelength does not depend on width.
		sinusoidStroke = new SinusoidStroke( defaultStroke, SINUSOID_AMPLITUDE * lineWidth / 4.0, SINUSOID_WAVELENGTH );
		// A bar centred on the origin, ten line widths long and one thick: with w =
		// ConversionToFeet.in(lineWidth) it spans x from -5w to 5w and y from -w/2 to w/2.
		TEE = new Rectangle2D.Double( -ConversionToFeet.in( lineWidth ) * 5, -ConversionToFeet.in( lineWidth ) / 2, ConversionToFeet.in( lineWidth ) * 10, ConversionToFeet.in( lineWidth ) );
		ARROW = new GeneralPath();
		
		// This is integer arithmetic done before widening to float: width 5 gives 15 / 4 = 3, not
		// 3.75. Width 1 gives 0, which falls back to 0.75 so the arrowhead is still drawn.
		ARROWSCALE = lineWidth * 3 / 4;
		if (ARROWSCALE == 0) ARROWSCALE = 0.75f;
		// The closed outline runs from a tip at (0, 7s/8) to barbs at (±s/2, -s/5), with a notch
		// at the origin. For s = 3 the tip is at y 2.625 and the barbs are at (±1.5, -0.6). Unlike
		// TEE, s is not passed through ConversionToFeet.
		ARROW.moveTo( 0, ARROWSCALE * 7f / 8f );
		ARROW.lineTo( -0.5f * ARROWSCALE, - ARROWSCALE / 5f );
		ARROW.lineTo( 0, 0 );
		ARROW.lineTo( 0.5f * ARROWSCALE, - ARROWSCALE / 5f );
		ARROW.lineTo( 0, ARROWSCALE * 7f / 8f );
	    
	}

	
	public static float getLineThickness()
	{
		return lineThickness;
	}


	/** The Color of the Stencil */
	private Color color;

	/**
	 * Set the color of the Stencil
	 * @param c
	 * @return this item (can be chained)
	 */
	public Stencil setColor( Color c )
	{
		this.color = c;
		return this;
	}

	/**
	 * Get the color of the Stencil
	 * @return the color, or null if not set
	 */
	public Color getColor()
	{
		return this.color;
	}
	
	/** The type of head to attach to an object */
	private short head = 0;
	
	/**
	 * Set the type of head
	 * @param h
	 * @return this item (can be chained)
	 */
	public Stencil setHead( short h )
	{
		this.head = h;
		return this;
	}

	/**
	 * Get the head. 0 = none
	 * @return the head id
	 */
	public short getHead()
	{
		return this.head;
	}
	

	
	/**
	 * Render the Stencil -- resets the stroke and sets the Color
	 * @param g2d
	 */
	public final void renderImpl( Graphics2D g2d, RenderProperties properties )
	{
		// Each call starts from defaultStroke and this stencil's color, or black when none is set,
		// so stroke and color left by the previous stencil do not carry over. Subclasses may
		// change the stroke inside render.
		g2d.setStroke( defaultStroke );
		g2d.setColor( this.color != null ? this.color : BLACK );
		// With no offset the transform is left untouched; otherwise the opposite translate
		// afterwards returns the Graphics2D to its earlier position for the next stencil.
		if ( tx == 0 && ty == 0 )
		{
			render( g2d, properties );
		}
		else
		{
			g2d.translate( tx, ty );
			render( g2d, properties );
			g2d.translate( -tx, -ty );
		}
	}
	
	/**
	 * Render the stencil
	 * @param g2d
	 */
	public abstract void render( final Graphics2D g2d, RenderProperties properties );
	
	/**
	 * Check if the stencil intersects the given rectangle
	 * @param rect
	 * @return
	 */
	public abstract boolean intersects( Rectangle2D rect, Court.Orientation orientation );

	/**
	 * Set the temporary translation
	 * @param tx
	 * @param ty
	 */
	public void setTemporaryTranslation( double tx, double ty )
	{
		// Only renderImpl and the one-argument getTranslatedBoundingRectangle read these; setting
		// both back to 0 removes the offset.
		this.tx = tx;
		this.ty = ty;
	}

	/**
	 * Move the stencil.
	 * @param tx
	 * @param ty
	 * @param boundingRectangle a rectangle which indicates the region to clamp the stencil to, or null to not clamp
	 */
	public abstract void move( double tx, double ty, Rectangle2D boundingRectangle );
	
	/**
	 * Mirror the frame left right around the axis at the given center x offset
	 * @param mirrorCenter The center of the mirror operation
	 * @param orientation
	 */
	public void mirrorLeftRight( double mirrorCenter, Court.Orientation orientation )
	{
		// Applied right to left, the steps map x to 2c - x and leave y alone: with c = 10, x = 12
		// becomes 8 and x = 10 stays put. The subclass's applyTransform changes the geometry.
		final AffineTransform t = new AffineTransform();
		t.setToIdentity();
		t.translate( mirrorCenter, 0 );
		t.scale( -1, 1 );
		t.translate( -mirrorCenter, 0 );
		
		this.applyTransform( t );
	}

	/**
	 * Mirror the frame top bottom around the axis at the given center y offset
	 * @param mirrorCenter The center of the mirror operation
	 * @param orientation
	 */
	public void mirrorTopBottom( double mirrorCenter, Court.Orientation orientation )
	{
		// Same construction on the y axis: y maps to 2c - y, so with c = 5, y = 7 becomes 3.
		final AffineTransform t = new AffineTransform();
		t.setToIdentity();
		t.translate( 0, mirrorCenter );
		t.scale( 1, -1 );
		t.translate( 0, -mirrorCenter );
		
		this.applyTransform( t );
	}

	/**
	 * Get all the control points for the stencil
	 * @param orientation
	 * @return
	 */
	public abstract ControlPoint[] getControlPoints( Court.Orientation orientation );
	
	/**
	 * Get the bounding rectangle of the stencil. The returned value may change this object
	 * @param orientation
	 * @return
	 */
	public abstract Rectangle2D getBoundingRectangle( Court.Orientation orientation );

	public void startEditMode( FrameEditor editor, int x, int y )
	{
		// Nothing
	}

	public Rectangle2D getTranslatedBoundingRectangle( Court.Orientation orientation )
	{
		// The offset is added in place to the rectangle object that getBoundingRectangle returned.
		// If a subclass returns a rectangle it keeps, that stored rectangle is shifted as well.
		final Rectangle2D r = this.getBoundingRectangle( orientation );
		r.setRect( r.getX() + this.tx, r.getY() + this.ty, r.getWidth(), r.getHeight() );
		return r;
	}
	public Rectangle2D getTranslatedBoundingRectangle( Court.Orientation orientation, double tx, double ty )
	{
		// Same in-place shift as the overload above, but with offsets from the caller instead of
		// the stored temporary translation.
		final Rectangle2D r = this.getBoundingRectangle( orientation );
		r.setRect( r.getX() + tx, r.getY() + ty, r.getWidth(), r.getHeight() );
		return r;
	}

	/**
	 * Make a copy of this Stencil.
	 * @return
	 */
	public abstract Stencil copy();

	/**
	 * Make a copy of the same type at the origin, keeping only color and head.
	 * @return the copy, or null if it cannot be constructed
	 */
	public Stencil copyTypeOnly()
	{
		// getConstructor finds only a public (double, double) constructor. A type without one, or
		// any failure while constructing, ends in the catch and yields null. Reflection unboxes
		// the int arguments 0, 0 and widens them to double.
		try
		{
			final Stencil s = this.getClass().getConstructor( double.class, double.class ).newInstance( 0, 0 );
			copyAttributes( s );
			return s;
		}
		catch ( Exception e )
		{
			return null;
		}
	}
	
	protected void copyAttributes( Stencil into )
	{
		// Only a set color and a positive head are copied. Otherwise the target keeps its own
		// values, and a head of 0 or less is never copied.
		if ( this.color != null )
		{
			into.setColor( this.color );
		}
		if ( this.head > 0 )
		{
			into.setHead( this.head );
		}
	}

	/**
	 * Check if the stencil contains text
	 * @param text
	 * @return
	 */
	public boolean containsText( String text )
	{
		return false;
	}

	@Override
	public abstract boolean equals( Object o );
	
	protected double autorangeX( double x, Rectangle2D bounds )
	{
		// A null bounds means no clamping. Otherwise x is pinned to the closed range: with bounds
		// from 0 to 50, -3 becomes 0 and 60 becomes 50.
		if ( bounds == null ) return x;
		if ( x < bounds.getMinX() ) return bounds.getMinX();
		if ( x > bounds.getMaxX() ) return bounds.getMaxX();
		return x;
	}
	
	protected double autorangeY( double y, Rectangle2D bounds )
	{
		// Same clamping as autorangeX, using the rectangle's min and max y.
		if ( bounds == null ) return y;
		if ( y < bounds.getMinY() ) return bounds.getMinY();
		if ( y > bounds.getMaxY() ) return bounds.getMaxY();
		return y;
	}

	/**
	 * Get the starting point of a route
	 * @return
	 */
	public abstract Point2D getStart(); 
	
	/**
	 * Get the ending point of a route
	 * @return
	 */
	public abstract Point2D getEnd(); 
	
	/** 
	 * Apply the affine transformation to the stencil
	 * @param tx
	 */
	public abstract void applyTransform( AffineTransform tx );
	
	public abstract void write( DataOutputStream dos ) throws IOException;
	public abstract void read( DataInputStream dis, short code ) throws IOException;
	
	public abstract short getStencilCode();
	
	public static Stencil constructStencil( short stencilCode )
	{
		// Each known code yields a new blank instance with placeholder arguments, which read then
		// fills. Codes 1 and 2 are the color and head markers that writeStencil writes, so they
		// never name a type. Some codes share a class; for example, 167 and 318 both give
		// FreeTextStencil.
		switch( stencilCode )
		{
			case 1 : throw new UnsupportedOperationException( "Reserved for color codes" );
			case 2 : throw new UnsupportedOperationException( "Reserved for head codes" );
			case 101 : return new AngleCurveCutStencil( 0, 0 );
			case 102 : return new AngleCurveDribbleStencil( 0, 0 );
			case 103 : return new AngleCurveScreenStencil( 0, 0 );
			case 104 : return new AngledCutStencil( 0, 0 );
			case 105 : return new AngledDribbleStencil( 0, 0 );
			case 106 : return new AngledScreenStencil( 0, 0 );
			case 107 : return new BallStencil( 0, 0 );
			case 108 : return new ConeStencil( 0, 0 );
			case 109 : return new FlagStencil( 0, 0 );
			case 110 : return new HoopStencil( 0, 0 );
			case 111 : return new CurvedCutStencil( 0, 0 );
			case 112 : return new CurvedDribbleStencil( 0, 0 );
			case 113 : return new CurvedPassStencil( 0, 0 );
			case 114 : return new CurvedScreenStencil( 0, 0 );
			case 115 : return new BasketballPlayerStencil( "X", false, false );
			case 116 : return new DoubleCurvedCutStencil( 0, 0 );
			case 117 : return new DoubleCurvedDribbleStencil( 0, 0 );
			case 118 : return new DoubleCurvedScreenStencil( 0, 0 );
			case 119 : return new BasketballPlayerStencil( "1/2", true, false );
			case 120 : return new BasketballPlayerStencil( "1/2", false, true );
			case 121 : return new BasketballPlayerStencil( "1/2", false, false );
			case 122 : return new BasketballPlayerStencil( "1", true, false );
			case 123 : return new BasketballPlayerStencil( "1", false, true );
			case 124 : return new BasketballPlayerStencil( "1", false, false );
			case 125 : return new BasketballPlayerStencil( "x1", false, false );
			case 126 : return new BasketballPlayerStencil( "2/3", true, false );
			case 127 : return new BasketballPlayerStencil( "2/3", false, true );
			case 128 : return new BasketballPlayerStencil( "2/3", false, false );
			case 129 : return new BasketballPlayerStencil( "2", true, false );
			case 130 : return new BasketballPlayerStencil( "2", false, true );
			case 131 : return new BasketballPlayerStencil( "2", false, false );
			case 132 : return new BasketballPlayerStencil( "x2", false, false );
			case 133 : return new BasketballPlayerStencil( "3/4", true, false );
			case 134 : return new BasketballPlayerStencil( "3/4", false, true );
			case 135 : return new BasketballPlayerStencil( "3/4", false, false );
			case 136 : return new BasketballPlayerStencil( "3", true, false );
			case 137 : return new BasketballPlayerStencil( "3", false, true );
			case 138 : return new BasketballPlayerStencil( "3", false, false );
			case 139 : return new BasketballPlayerStencil( "x3", false, false );
			case 140 : return new BasketballPlayerStencil( "4/5", true, false );
			case 141 : return new BasketballPlayerStencil( "4/5", false, true );
			case 142 : return new BasketballPlayerStencil( "4/5", false, false );
			case 143 : return new BasketballPlayerStencil( "4", true, false );
			case 144 : return new BasketballPlayerStencil( "4", false, true );
			case 145 : return new BasketballPlayerStencil( "4", false, false );
			case 146 : return new BasketballPlayerStencil( "x4", false, false );
			case 147 : return new BasketballPlayerStencil( "5", true, false );
			case 148 : return new BasketballPlayerStencil( "5", false, true );
			case 149 : return new BasketballPlayerStencil( "5", false, false );
			case 150 : return new BasketballPlayerStencil( "x5", false, false );
			case 151 : return new BasketballPlayerStencil( "XX", true, false );
			case 152 : return new BasketballPlayerStencil( "XX", false, true );
			case 153 : return new BasketballPlayerStencil( "XX", false, false );
			case 154 : return new BasketballPlayerStencil( "x", false, false );
			case 155 : return new StraightCutStencil( 0, 0 );
			case 156 : return new StraightDribbleStencil( 0, 0 );
			case 157 : return new StraightPassStencil( 0, 0 );
			case 158 : return new StraightScreenStencil( 0, 0 );
			case 159 : return new PathCutStencil( 0, 0 );
			case 160 : return new PathDribbleStencil( 0, 0 );
			case 161 : return new PathPassStencil( 0, 0 );
			case 162 : return new PathScreenStencil( 0, 0 );
			case 163 : return new AngledPassStencil( 0, 0 );
			case 164 : return new HashPass1Stencil( 0, 0 );
			case 165 : return new HashPass2Stencil( 0, 0 );
			case 166 : return new HashPass3Stencil( 0, 0 );
			case 167 : return new FreeTextStencil( 0, 0 );
			case 168 : return new CurveAngleCutStencil( 0, 0 );
			case 169 : return new CurveAngleDribbleStencil( 0, 0 );
			case 170 : return new CurveAngleScreenStencil( 0, 0 );
			case 171 : return new HandoffStencil( 0, 0 );
			case 172 : return new AngleCurvePassStencil( 0, 0 );
			case 173 : return new CurveAnglePassStencil( 0, 0 );
			case 174 : return new DoubleCurvedPassStencil( 0, 0 );
			case 175 : return new DoubleAnglePassStencil( 0, 0 );
			case 176 : return new DoubleAngleCutStencil( 0, 0 );
			case 177 : return new DoubleAngleDribbleStencil( 0, 0 );
			case 178 : return new DoubleAngleScreenStencil( 0, 0 );
			case 179 : return new HashPass4Stencil( 0, 0 );
			case 180 : return new HashPass5Stencil( 0, 0 );
			case 181 : return new GoalStencil( 0, 0 );		
			case 182 : return new HashPass1CurveStencil( 0, 0 );
			case 183 : return new HashPass2CurveStencil( 0, 0 );
			case 184 : return new HashPass3CurveStencil( 0, 0 );
			case 185 : return new HashPass4CurveStencil( 0, 0 );
			case 186 : return new HashPass5CurveStencil( 0, 0 );
			case 187 : return new AngleDoubleCurveCutStencil( 0, 0 );
			case 188 : return new AngleDoubleCurveDribbleStencil( 0, 0 );
			case 189 : return new AngleDoubleCurvePassStencil( 0, 0 );
			case 190 : return new AngleDoubleCurveScreenStencil( 0, 0 );
			// Codes 191 to 194 share one class and differ only in the route type passed in.
			case 191 : return new MultiSegmentStencil( RouteStencil.RouteType.CUT );		
			case 192 : return new MultiSegmentStencil( RouteStencil.RouteType.PASS );
			case 193 : return new MultiSegmentStencil( RouteStencil.RouteType.SCREEN );
			case 194 : return new MultiSegmentStencil( RouteStencil.RouteType.DRIBBLE );
			case 315 : return new PositionStencil( 0, 0 );		
			case 316 : return new YardLineStencil( 0, 0 );
			case 317 : return new SVGStencil( 0, 0, 0, 0.0 );
			case 318 : return new FreeTextStencil( 0, 0 );
			case 319 : return new TheGunStencil( 0, 0 );
			case 320 : return new BasketballPlayerStencil( 0, 0 );
			
			case 401 : return new TrapezoidShadingStencil( 0, 0 );
			case 402 : return new RectangleShadingStencil( 0, 0 );
			case 403 : return new OvalShadingStencil( 0, 0 );
		}
		// Any code without a case ends here, including the gaps from 195 to 314 and from 321 to
		// 400.
		throw new UnsupportedOperationException( "Unknown Stencil Code " + stencilCode );
	}
	
	public boolean isPlayer()
	{
		// Counts code 315 and every code from 119 to 154. Other codes that construct player
		// stencils, such as 115 and 320, are not counted.
		int code = this.getStencilCode();
		return code == 315 || ( code >= 119 && code <= 154 );
	}

	public boolean isPlayerWithoutBall()
	{
		// Matches 315 and, from 119 to 153, exactly the codes that constructStencil builds with
		// false, false and a label without the x prefix, for example 124 for "1".
		int code = this.getStencilCode();
		return code == 124 || code == 131 || code == 138 || code == 145 || code == 149 || code == 121 || code == 128 || code == 135 || code == 142 || code == 153 || code == 315;
	}

	public boolean isPlayerWithBall()
	{
		// Exactly the codes from 119 to 151 that constructStencil builds with true as the second
		// argument, for example 122 for "1". Codes built with true as the third argument are in
		// neither this set nor the without-ball set.
		int code = this.getStencilCode();
		return code == 122 || code == 129 || code == 136 || code == 143 || code == 147 || code == 119 || code == 126 || code == 133 || code == 140 || code == 151;
	}

	public boolean isPass()
	{
		int code = this.getStencilCode();
		// A fixed list rather than a range; codes 191 to 194 appear in none of the four route
		// lists.
		return code == 113 || code == 157 || code == 161 || code == 163 || code == 164 || code == 165 || code == 166 || code == 172 || code == 173 || code == 174 || code == 175 || code == 179 || code == 180 || code == 189 || code == 182 || code == 183 || code == 184 || code == 185 || code == 186;
	}

	public boolean isCut()
	{
		int code = this.getStencilCode();
		return code == 101 || code == 104 || code == 111 || code == 116 || code == 155 || code == 159 || code == 168 || code == 176 || code == 187;
	}

	public boolean isScreen()
	{
		int code = this.getStencilCode();
		return code == 103 || code == 106 || code == 114 || code == 118 || code == 158 || code == 162 || code == 170 || code == 178 || code == 190;
	}

	public boolean isDribble()
	{
		int code = this.getStencilCode();
		return code == 102 || code == 105 || code == 112 || code == 117 || code == 156 || code == 160 || code == 169 || code == 177 || code == 188;
	}

	public boolean isRoute()
	{
		// The four lists share no code, so a route code belongs to exactly one motion kind.
		return this.isPass() || this.isCut() || this.isScreen() || this.isDribble();
	}

	public boolean isMisc()
	{
		int code = this.getStencilCode();
		// Codes 107 to 110 and 181, which constructStencil maps to the ball, cone, flag, hoop and
		// goal classes.
		return code == 107 || code == 108 || code == 109 || code == 110 || code == 181;
	}
	public boolean isShading()
	{
		int code = this.getStencilCode();
		return code == 401 || code == 402 || code == 403;
	}

	public RouteStencil.RouteType getMotionType()
	{
		// Because the lists are disjoint, the order of the checks does not change the answer; any
		// other code, such as a player, gives NONE.
		if ( this.isCut() ) return RouteStencil.RouteType.CUT;
		if ( this.isScreen() ) return RouteStencil.RouteType.SCREEN;
		if ( this.isPass() ) return RouteStencil.RouteType.PASS;
		if ( this.isDribble() ) return RouteStencil.RouteType.DRIBBLE;
		return RouteStencil.RouteType.NONE;
	}
	
	public static Stencil readStencil( DataInputStream dis ) throws IOException
	{
		int color = 0;
		short head = 0;
		
		// Expects the layout writeStencil produces: an optional short 1 with an int RGB, an
		// optional short 2 with a short head, then the short code and the subclass payload. The
		// color record is checked only before the head record, so the two must come in that order.
		short code = dis.readShort();
		if ( code == 1 )
		{
			color = dis.readInt();
			code = dis.readShort();
		}
		if ( code == 2 )
		{
			head = dis.readShort();
			code = dis.readShort();
		}
		Stencil s = constructStencil( code );
		// new Color(int) ignores the alpha byte, so the color comes back opaque; a stored value of
		// 0 is treated as no color.
		if ( color != 0 ) s.setColor( new Color( color ) );
		if ( head > 0 ) s.setHead( head );
		// read also receives the code, so one class that serves several codes can tell them apart.
		s.read( dis, code );
		return s;
	}
	
	public void writeStencil( DataOutputStream dos ) throws IOException
	{
		final Color c = this.getColor();
		final short head = this.getHead();

		// A record is written only when its value is present: a null color or a head of 0 or less
		// adds nothing, and readStencil then keeps the defaults.
		if ( c != null )
		{
			dos.writeShort( 1 );
			dos.writeInt( c.getRGB() );
		}
		if ( head > 0 )
		{
			dos.writeShort( 2 );
			dos.writeShort( head );
		}
		dos.writeShort( this.getStencilCode() );
		this.write( dos );
	}
	
	/**
	 * Any exception while writing, including one from a subclass write, yields null instead of
	 * propagating.
	 */
	public byte[] getBytes()
	{
		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			this.writeStencil( new DataOutputStream( baos ) );
			return baos.toByteArray();
		}
		catch ( Exception e )
		{
			return null;
		}
		finally 
		{
		    if (baos != null) try { baos.close(); } catch ( Exception e ) { /* ignore */ }
		}
	}

	/**
	 * Any failure yields null: a null array, a stream that ends early, an unknown code or a
	 * subclass read error.
	 */
	public static Stencil read( byte[] bytes )
	{
		InputStream bais = null;
		try
		{
			bais = new ByteArrayInputStream( bytes );
			return readStencil( new DataInputStream( bais ) );
		}
		catch ( Exception e )
		{
			return null;
		}
		finally 
		{
		    if (bais != null) try { bais.close(); } catch ( Exception e ) { /* ignore */ }
		}
	}

}
