/*
 * Defines the base for every diagram element: subclasses supply geometry, hit-testing, transforms
 * and their own binary payload, while this class holds the shared color, head and temporary
 * offset. Drawing goes through renderImpl, which prepares the Graphics2D with the Config default
 * stroke and the color and applies any temporary translation before calling the subclass render.
 * Serialization writes optional color and head metacodes, then a short stencil code, then the
 * subclass payload. readStencil reverses this by building an empty instance from the
 * constructStencil code table and letting it read its own payload. The same codes drive the pass,
 * cut, screen, dribble, player and shading checks.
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

public abstract class Stencil implements Comparable
{
	/**
	 * Bundle of strokes and shapes derived from one integer line width; getInstance builds a new
	 * one on every call, and renderImpl reads the default stroke from props.stencilConfig.
	 */
	public static class Config
	{
		private final float lineThickness;
		private final BasicStroke defaultStroke;
		private final BasicStroke passStroke;
		private final SinusoidStroke sinusoidStroke;
		private final Rectangle2D.Double tee;
		private final GeneralPath arrow;
		private final float arrowScale;

		private Config(int lineWidth)
		{
			// Base thickness comes from ConversionToFeet.in(lineWidth); the strokes below all
			// share this width.
			lineThickness = ConversionToFeet.in(lineWidth);
			defaultStroke = new BasicStroke(lineThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
			// Copies every attribute of the default stroke and adds a dash pattern of 0.6 drawn
			// and 0.6 gap, starting at phase 0.
			passStroke = new BasicStroke(defaultStroke.getLineWidth(), defaultStroke.getEndCap(), defaultStroke.getLineJoin(), defaultStroke.getMiterLimit(), new float[]{ 0.6F, 0.6F }, 0F);
			// Amplitude grows linearly with lineWidth: at width 4 it equals SINUSOID_AMPLITUDE and
			// at width 8 twice that, while the wavelength does not depend on width.
			sinusoidStroke = new SinusoidStroke(defaultStroke, SINUSOID_AMPLITUDE * lineWidth / 4.0, SINUSOID_WAVELENGTH);
			// Rectangle centred on the origin, ten thicknesses wide and one thick: thickness t
			// gives x from -5t to 5t and y from -t/2 to t/2.
			tee = new Rectangle2D.Double(-ConversionToFeet.in(lineWidth) * 5, -ConversionToFeet.in(lineWidth) / 2, ConversionToFeet.in(lineWidth) * 10, ConversionToFeet.in(lineWidth));
			arrow = new GeneralPath();
			// Integer arithmetic: width 4 gives 3, width 2 gives 1 and width 1 gives 0, which is
			// replaced by 0.75 so a thin line still gets a visible arrow.
			int tmpScale = lineWidth * 3 / 4;
			arrowScale = tmpScale == 0 ? 0.75F : tmpScale;
			// Arrowhead pointing along +y: tip at (0, 7s/8), wings at (±s/2, -s/5), notch at the
			// origin, then back to the tip; with s = 3 the tip is at (0, 2.625) and the wings at
			// (±1.5, -0.6).
			arrow.moveTo(0, arrowScale * 7 / 8);
			arrow.lineTo(-0.5F * arrowScale, -arrowScale / 5);
			arrow.lineTo(0, 0);
			arrow.lineTo(0.5F * arrowScale, -arrowScale / 5);
			arrow.lineTo(0, arrowScale * 7 / 8);
		}

		public BasicStroke getDefaultStroke()
		{
			return defaultStroke;
		}

		public float getLineThickness()
		{
			return lineThickness;
		}

		public BasicStroke getPassStroke()
		{
			return passStroke;
		}

		public SinusoidStroke getSinusoidStroke()
		{
			return sinusoidStroke;
		}

		public Rectangle2D.Double getTee()
		{
			return tee;
		}

		public GeneralPath getArrow()
		{
			return arrow;
		}

		public float getArrowScale()
		{
			return arrowScale;
		}

		public static Config getInstance(int lineWidth)
		{
			return new Config(lineWidth);
		}
	}

	/**
	 * Default drawing layer; compareTo orders stencils by this value, so a subclass returning a
	 * smaller number sorts first in an ascending sort.
	 */
	public int getRenderLevel()
	{
		return 100;
	}

	/**
	 * Negative, zero or positive as this render level is below, equal to or above the other's; a
	 * non-Stencil argument throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return getRenderLevel() - ((Stencil)o).getRenderLevel();
	}

	/**
	 * Only positive heads are copied by copyAttributes or written by writeStencil, so zero or
	 * negative values are not kept.
	 */
	private short head = 0;

	protected static final float defaultLength = 6.0F;
	protected static final double SINUSOID_AMPLITUDE;
	protected static final double SINUSOID_WAVELENGTH;

	/**
	 * Picks the sinusoid constants once at class load: a licensee name equal to one fixed string
	 * selects amplitude 0.6 and wavelength 3.0, while any other name, or any Throwable from the
	 * license lookup, selects 0.55 and 1.485.
	 */
	static
	{
		boolean bulls;
		try
		{
			bulls = "Chicago Bulls".equals(License.getInstance().getLicenseeName());
		}
		catch(Throwable ignore)
		{
			bulls = false;
		}
		CHICAGO_BULLS = bulls;
		SINUSOID_AMPLITUDE = bulls ? 0.6D : 0.55D;
		SINUSOID_WAVELENGTH = bulls ? 3.0D : 1.485D;
	}

	public static boolean CHICAGO_BULLS;
	public static final Color BLACK = new Color(0, 0, 0);

	/**
	 * Temporary offset used only by renderImpl and getTranslatedBoundingRectangle; writeStencil
	 * never stores it, and it stays in effect until set back to (0, 0).
	 */
	private double tx, ty;
	/**
	 * Null means unset: rendering falls back to BLACK and writeStencil leaves out the color
	 * metacode.
	 */
	private Color color;

	public Color getColor()
	{
		return color;
	}

	public Stencil setColor(Color color)
	{
		this.color = color;
		return this;
	}

	public short getHead()
	{
		return head;
	}

	public Stencil setHead(short head)
	{
		this.head = head;
		return this;
	}

	/**
	 * Stroke and color are reset before every subclass render, so settings left by a previously
	 * drawn stencil do not carry over; a non-zero offset is applied around render and then
	 * reversed, restoring the transform when render returns normally.
	 */
	public final void renderImpl(Graphics2D g, RenderProperties props)
	{
		g.setStroke(props.stencilConfig.getDefaultStroke());
		g.setColor(color != null ? color : BLACK);
		if(tx != 0 || ty != 0)
		{
			g.translate(tx, ty);
			render(g, props);
			g.translate(-tx, -ty);
		}
		else
			render(g, props);
	}

	public void setTemporaryTranslation(double tx, double ty)
	{
		this.tx = tx;
		this.ty = ty;
	}

	public abstract void render(Graphics2D g, RenderProperties props);

	public abstract boolean intersects(Rectangle2D pickBox, Court.Orientation orientation);

	// If a bounds rectangle is passed in, no point of the move may violate the bounds
	public abstract void move(double dx, double dy, Rectangle2D bounds);

	public abstract ControlPoint[] getControlPoints(Court.Orientation orientation);

	public void startEditMode(FrameEditor fe, int ex, int ey)
	{
		// Do nothing by default
	}

	/**
	 * Composes translate(center), scale(-1, 1), translate(-center), which maps x to 2·center − x
	 * and leaves y alone: center 10 sends x = 3 to 17. The orientation argument is not used here.
	 */
	public void mirrorLeftRight(double center, Court.Orientation orientation)
	{
		AffineTransform t = new AffineTransform();
		t.setToIdentity();
		t.translate(center, 0);
		t.scale(-1, 1);
		t.translate(-center, 0);
		applyTransform(t);
	}

	/**
	 * Same construction on the y axis: y becomes 2·center − y, so center 25 sends y = 5 to 45.
	 */
	public void mirrorTopBottom(double center, Court.Orientation orientation)
	{
		AffineTransform t = new AffineTransform();
		t.setToIdentity();
		t.translate(0, center);
		t.scale(1, -1);
		t.translate(0, -center);
		applyTransform(t);
	}

	public abstract Rectangle2D getBoundingRectangle(Court.Orientation orientation);

	/**
	 * Shifts the rectangle returned by getBoundingRectangle by the stored offset, changing that
	 * returned object in place.
	 */
	public Rectangle2D getTranslatedBoundingRectangle(Court.Orientation orientation)
	{
		Rectangle2D r = getBoundingRectangle(orientation);
		r.setRect(r.getX() + tx, r.getY() + ty, r.getWidth(), r.getHeight());
		return r;
	}

	/**
	 * Uses the caller's offsets, which shadow the fields, instead of the stored ones.
	 */
	public Rectangle2D getTranslatedBoundingRectangle(Court.Orientation orientation, double tx, double ty)
	{
		Rectangle2D r = getBoundingRectangle(orientation);
		r.setRect(r.getX() + tx, r.getY() + ty, r.getWidth(), r.getHeight());
		return r;
	}

	public abstract boolean equals(Object o);

	public abstract Stencil copy();

	/**
	 * Builds a blank instance of the same runtime class through a public (double, double)
	 * constructor called with (0, 0), then copies color and head; returns null if that constructor
	 * is absent or construction fails.
	 */
	public Stencil copyTypeOnly()
	{
		try
		{
			Stencil s = (Stencil)getClass().getConstructor(double.class, double.class).newInstance(0, 0);
			copyAttributes(s);
			return s;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Copies only set values, so a null color or a non-positive head leaves the target's own value
	 * as it was.
	 */
	protected void copyAttributes(Stencil into)
	{
		if(color != null) into.setColor(color);
		if(head > 0) into.setHead(head);
	}

	public boolean containsText(String s)
	{
		return false;
	}

	/**
	 * Clamps x into [minX, maxX] of autoBounds, with null meaning no limit: for bounds from 0 to
	 * 50, -2 becomes 0 and 60 becomes 50.
	 */
	protected double autorangeX(double x, Rectangle2D autoBounds)
	{
		if(autoBounds == null) return x;
		if(x < autoBounds.getMinX()) return autoBounds.getMinX();
		if(x > autoBounds.getMaxX()) return autoBounds.getMaxX();
		return x;
	}

	protected double autorangeY(double y, Rectangle2D autoBounds)
	{
		if(autoBounds == null) return y;
		if(y < autoBounds.getMinY()) return autoBounds.getMinY();
		if(y > autoBounds.getMaxY()) return autoBounds.getMaxY();
		return y;
	}

	public abstract Point2D getStart();

	public abstract Point2D getEnd();

	public abstract void applyTransform(AffineTransform t);

	public abstract void write(DataOutputStream dos) throws IOException;

	public abstract void read(DataInputStream dis, short code) throws IOException;

	public abstract short getStencilCode();

	/**
	 * Factory behind readStencil: maps a code to a new instance at a default position so its read
	 * method can fill in the stored data. Codes 1 and 2 are the color and head metacodes of the
	 * stream format, both 167 and 318 give FreeTextStencil, and every unlisted code throws.
	 */
	public static Stencil constructStencil(short code)
	{
		switch(code)
		{
		case 101:
			return new AngleCurveCutStencil(0, 0);
		case 102:
			return new AngleCurveDribbleStencil(0, 0);
		case 103:
			return new AngleCurveScreenStencil(0, 0);
		case 104:
			return new AngledCutStencil(0, 0);
		case 105:
			return new AngledDribbleStencil(0, 0);
		case 106:
			return new AngledScreenStencil(0, 0);
		case 107:
			return new BallStencil(0, 0);
		case 108:
			return new ConeStencil(0, 0);
		case 109:
			return new FlagStencil(0, 0);
		case 110:
			return new HoopStencil(0, 0);
		case 111:
			return new CurvedCutStencil(0, 0);
		case 112:
			return new CurvedDribbleStencil(0, 0);
		case 113:
			return new CurvedPassStencil(0, 0);
		case 114:
			return new CurvedScreenStencil(0, 0);
		case 115:
			// Codes 115 and 119–154 build players that differ in label and two flags; the player
			// checks below test these numbers in hex.
			return new BasketballPlayerStencil("X", false, false);
		case 116:
			return new DoubleCurvedCutStencil(0, 0);
		case 117:
			return new DoubleCurvedDribbleStencil(0, 0);
		case 118:
			return new DoubleCurvedScreenStencil(0, 0);
		case 119:
			return new BasketballPlayerStencil("1/2", true, false);
		case 120:
			return new BasketballPlayerStencil("1/2", false, true);
		case 121:
			return new BasketballPlayerStencil("1/2", false, false);
		case 122:
			return new BasketballPlayerStencil("1", true, false);
		case 123:
			return new BasketballPlayerStencil("1", false, true);
		case 124:
			return new BasketballPlayerStencil("1", false, false);
		case 125:
			return new BasketballPlayerStencil("x1", false, false);
		case 126:
			return new BasketballPlayerStencil("2/3", true, false);
		case 127:
			return new BasketballPlayerStencil("2/3", false, true);
		case 128:
			return new BasketballPlayerStencil("2/3", false, false);
		case 129:
			return new BasketballPlayerStencil("2", true, false);
		case 130:
			return new BasketballPlayerStencil("2", false, true);
		case 131:
			return new BasketballPlayerStencil("2", false, false);
		case 132:
			return new BasketballPlayerStencil("x2", false, false);
		case 133:
			return new BasketballPlayerStencil("3/4", true, false);
		case 134:
			return new BasketballPlayerStencil("3/4", false, true);
		case 135:
			return new BasketballPlayerStencil("3/4", false, false);
		case 136:
			return new BasketballPlayerStencil("3", true, false);
		case 137:
			return new BasketballPlayerStencil("3", false, true);
		case 138:
			return new BasketballPlayerStencil("3", false, false);
		case 139:
			return new BasketballPlayerStencil("x3", false, false);
		case 140:
			return new BasketballPlayerStencil("4/5", true, false);
		case 141:
			return new BasketballPlayerStencil("4/5", false, true);
		case 142:
			return new BasketballPlayerStencil("4/5", false, false);
		case 143:
			return new BasketballPlayerStencil("4", true, false);
		case 144:
			return new BasketballPlayerStencil("4", false, true);
		case 145:
			return new BasketballPlayerStencil("4", false, false);
		case 146:
			return new BasketballPlayerStencil("x4", false, false);
		case 147:
			return new BasketballPlayerStencil("5", true, false);
		case 148:
			return new BasketballPlayerStencil("5", false, true);
		case 149:
			return new BasketballPlayerStencil("5", false, false);
		case 150:
			return new BasketballPlayerStencil("x5", false, false);
		case 151:
			return new BasketballPlayerStencil("XX", true, false);
		case 152:
			return new BasketballPlayerStencil("XX", false, true);
		case 153:
			return new BasketballPlayerStencil("XX", false, false);
		case 154:
			return new BasketballPlayerStencil("x", false, false);
		case 155:
			return new StraightCutStencil(0, 0);
		case 156:
			return new StraightDribbleStencil(0, 0);
		case 157:
			return new StraightPassStencil(0, 0);
		case 158:
			return new StraightScreenStencil(0, 0);
		case 159:
			return new PathCutStencil(0, 0);
		case 160:
			return new PathDribbleStencil(0, 0);
		case 161:
			return new PathPassStencil(0, 0);
		case 162:
			return new PathScreenStencil(0, 0);
		case 163:
			return new AngledPassStencil(0, 0);
		case 164:
			return new HashPass1Stencil(0, 0);
		case 165:
			return new HashPass2Stencil(0, 0);
		case 166:
			return new HashPass3Stencil(0, 0);
		case 167:
			return new FreeTextStencil(0, 0);
		case 168:
			return new CurveAngleCutStencil(0, 0);
		case 169:
			return new CurveAngleDribbleStencil(0, 0);
		case 170:
			return new CurveAngleScreenStencil(0, 0);
		case 171:
			return new HandoffStencil(0, 0);
		case 172:
			return new AngleCurvePassStencil(0, 0);
		case 173:
			return new CurveAnglePassStencil(0, 0);
		case 174:
			return new DoubleCurvedPassStencil(0, 0);
		case 175:
			return new DoubleAnglePassStencil(0, 0);
		case 176:
			return new DoubleAngleCutStencil(0, 0);
		case 177:
			return new DoubleAngleDribbleStencil(0, 0);
		case 178:
			return new DoubleAngleScreenStencil(0, 0);
		case 179:
			return new HashPass4Stencil(0, 0);
		case 180:
			return new HashPass5Stencil(0, 0);
		case 181:
			return new GoalStencil(0, 0);
		case 182:
			return new HashPass1CurveStencil(0, 0);
		case 183:
			return new HashPass2CurveStencil(0, 0);
		case 184:
			return new HashPass3CurveStencil(0, 0);
		case 185:
			return new HashPass4CurveStencil(0, 0);
		case 186:
			return new HashPass5CurveStencil(0, 0);
		case 187:
			return new AngleDoubleCurveCutStencil(0, 0);
		case 188:
			return new AngleDoubleCurveDribbleStencil(0, 0);
		case 189:
			return new AngleDoubleCurvePassStencil(0, 0);
		case 190:
			return new AngleDoubleCurveScreenStencil(0, 0);
		case 191:
			// Codes 191–194 share one class and differ only in the route type passed in.
			return new MultiSegmentStencil(RouteStencil.RouteType.CUT);
		case 192:
			return new MultiSegmentStencil(RouteStencil.RouteType.PASS);
		case 193:
			return new MultiSegmentStencil(RouteStencil.RouteType.SCREEN);
		case 194:
			return new MultiSegmentStencil(RouteStencil.RouteType.DRIBBLE);
		case 315:
			return new PositionStencil(0, 0);
		case 316:
			return new YardLineStencil(0, 0);
		case 317:
			return new SVGStencil(0,0,0,0);
		case 318:
			return new FreeTextStencil(0,0);
        case 319:
            return new TheGunStencil(0,0);
		case 320:
			return new BasketballPlayerStencil(0,0);
		case 321:
			return new DrDishStencil(0,0);
		case 322:
			return new BoxStencil(0,0);
		case 323:
			return new MarkerStencil(0,0);
		case 401:
			return new TrapezoidShadingStencil(0, 0);
		case 402:
			return new RectangleShadingStencil(0, 0);
		case 403:
			return new OvalShadingStencil(0, 0);
		case 1:
			throw new UnsupportedOperationException("Reserved for color codes");
		case 2:
			throw new UnsupportedOperationException("Reserved for head codes");
		default:
			throw new UnsupportedOperationException("Unknown Stencil Code " + code);
		}
	}

	public boolean isBall()
	{
		return false;
	}

	public boolean isPlayer()
	{
		// Matches 315 or 0x77–0x9A, which is decimal 119–154.
		int code = getStencilCode();
		return code == 315 || (code >= 0x77 && code <= 0x9A);
	}

	public boolean isPlayerWithoutBall()
	{
		// Matches 315 and the ten factory codes whose player has both flags false and a label
		// without an x prefix: 121, 124, 128, 131, 135, 138, 142, 145, 149 and 153.
		int code = getStencilCode();
		return code == 0x7C || code == 0x83 || code == 0x8A || code == 0x91 || code == 0x95 || code == 0x79 ||
				code == 0x80 || code == 0x87 || code == 0x8E || code == 0x99 || code == 315;

	}

	public boolean isPlayerWithBall()
	{
		// Matches the ten factory codes whose player has the first flag true: 119, 122, 126, 129,
		// 133, 136, 140, 143, 147 and 151.
		int code = getStencilCode();
		return code == 0x7A || code == 0x81 || code == 0x88 || code == 0x8F || code == 0x93 || code == 0x77 ||
				code == 0x7E || code == 0x85 || code == 0x8C || code == 0x97;
	}

	public boolean isBallSource()
	{
		return false;
	}

	public boolean isPass()
	{
		// Hex forms of the pass codes 113, 157, 161, 163–166, 172–175, 179, 180, 182–186 and 189.
		int code = getStencilCode();
		return code == 0x71 || code == 0x9D || code == 0xA1 || code == 0xA3 || code == 0xA4 || code == 0xA5 ||
				code == 0xA6 || code == 0xAC || code == 0xAD || code == 0xAE || code == 0xAF || code == 0xB3 ||
				code == 0xB4 || code == 0xBD || code == 0xB6 || code == 0xB7 || code == 0xB8 || code == 0xB9 || code == 0xBA;
	}

	public boolean isCut()
	{
		// Cut codes 101, 104, 111, 116, 155, 159, 168, 176 and 187.
		int code = getStencilCode();
		return code == 0x65 || code == 0x68 || code == 0x6F || code == 0x74 || code == 0x9B || code == 0x9F ||
				code == 0xA8 || code == 0xB0 || code == 0xBB;
	}

	public boolean isScreen()
	{
		// Screen codes 103, 106, 114, 118, 158, 162, 170, 178 and 190.
		int code = getStencilCode();
		return code == 0x67 || code == 0x6A || code == 0x72 || code == 0x76 || code == 0x9E || code == 0xA2 ||
				code == 0xAA || code == 0xB2 || code == 0xBE;
	}

	public boolean isDribble()
	{
		// Dribble codes 102, 105, 112, 117, 156, 160, 169, 177 and 188.
		int code = getStencilCode();
		return code == 0x66 || code == 0x69 || code == 0x70 || code == 0x75 || code == 0x9C || code == 0xA0 ||
				code == 0xA9 || code == 0xB1 || code == 0xBC;
	}

	public boolean isRoute()
	{
		return isPass() || isCut() || isScreen() || isDribble();
	}

	public boolean isMisc()
	{
		// Ball, cone, flag, hoop and goal codes: 107–110 and 181.
		int code = getStencilCode();
		return code == 0x6B || code == 0x6C || code == 0x6D || code == 0x6E || code == 0xB5;
	}

	public boolean isShading()
	{
		// Shading codes 401–403: trapezoid, rectangle and oval.
		int code = getStencilCode();
		return code == 0x191 || code == 0x192 || code == 0x193;
	}

	public RouteStencil.RouteType getMotionType()
	{
		// Tests cut, screen, pass and dribble in that order and returns the first match, or NONE;
		// the four code sets share no member.
		if(isCut()) return RouteStencil.RouteType.CUT;
		if(isScreen()) return RouteStencil.RouteType.SCREEN;
		if(isPass()) return RouteStencil.RouteType.PASS;
		if(isDribble()) return RouteStencil.RouteType.DRIBBLE;
		return RouteStencil.RouteType.NONE;
	}

	/**
	 * Reads the layout writeStencil produces: an optional metacode 1 with an int color, then an
	 * optional metacode 2 with a short head, then the stencil code and the subclass payload. The
	 * metacodes are recognized only in that order, a stored color of 0 leaves the color unset, and
	 * an unknown code throws before any payload is read.
	 */
	public static Stencil readStencil(DataInputStream dis) throws IOException
	{
		int color = 0;
		short head = 0;

		short code = dis.readShort();
		if(code == 1)
		{
			color = dis.readInt();
			code = dis.readShort();
		}
		if(code == 2)
		{
			head = dis.readShort();
			code = dis.readShort();
		}
		final Stencil s = constructStencil(code);
		if(color != 0)
			s.setColor(new Color(color));
		if(head > 0)
			s.setHead(head);
		// The code read from the stream is passed on to the subclass read.
		s.read(dis, code);
		return s;
	}

	/**
	 * Writes metacode 1 with the getRGB int when a color is set, metacode 2 with the head only
	 * when it is positive, then getStencilCode() and the subclass payload, the order readStencil
	 * expects.
	 */
	public void writeStencil(DataOutputStream dos) throws IOException
	{
		final Color c = getColor();
		final short head = getHead();

		if(c != null)
		{
			dos.writeShort(1); // metacode 1: color
			dos.writeInt(c.getRGB());
		}
		if(head > 0)
		{
			dos.writeShort(2);
			dos.writeShort(head);
		}
		dos.writeShort(getStencilCode());
		write(dos);
	}

	/**
	 * Serializes through writeStencil into a new byte array, returning null on any exception.
	 */
	public byte[] getBytes()
	{
		ByteArrayOutputStream baos = null;
		try
		{
			writeStencil(new DataOutputStream(baos = new ByteArrayOutputStream()));
			return baos.toByteArray();
		}
		catch(Exception ignore)
		{
			return null;
		}
		finally
		{
			try
			{
				baos.close();
			}
			catch(Exception ignore)
			{
			}
		}
	}

	/**
	 * Inverse of getBytes: any failure, including truncated data or an unknown code, gives null
	 * instead of an exception.
	 */
	public static Stencil read(byte[] bytes)
	{
		ByteArrayInputStream bais = null;
		try
		{
			return readStencil(new DataInputStream(bais = new ByteArrayInputStream(bytes)));
		}
		catch(Exception ignore)
		{
			return null;
		}
		finally
		{
			try
			{
				bais.close();
			}
			catch(Exception ignore)
			{
			}
		}
	}
}
