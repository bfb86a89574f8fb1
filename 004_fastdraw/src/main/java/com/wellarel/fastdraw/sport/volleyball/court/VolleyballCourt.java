/*
 * An abstract volleyball court that lays out its field rectangles from sizes supplied by
 * subclasses and draws its background, grid and markings with Java2D. The sizes are the zone
 * widths, line width, attack-line distance and post offset. Eight boolean options choose which
 * markings and zones appear. copyFields carries the options to a copy, and write packs them into
 * one int after the pitch, subcourt, orientation and scale. Strokes are built from getLineSize on
 * first use and then cached. x runs across the court with a side zone on each side, and y runs
 * along it with a service zone at each end.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public abstract class VolleyballCourt extends CommonCourt
{
	/**
	 * One factory shared by every instance and returned by getFactory.
	 */
	private static final VolleyballCourtFactory factory = new VolleyballCourtFactory();
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.sport.volleyball.Volleyball");

	/**
	 * toString looks each key up in the Volleyball bundle, so getName and the editor's combo box
	 * show localized text. write stores ordinal(), so reordering these constants changes what
	 * stored bytes mean.
	 */
	public static enum Pitch implements CourtType
	{
		Standard("fivb.standard"), Beach("beach.standard");

		private String key;

		Pitch(String key)
		{
			this.key = key;
		}

		@Override
		public String toString()
		{
			return resourceBundle.getString(key);
		}
	}

	/**
	 * Backs the pitch combo box in the editor through toVector.
	 */
	public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

	public static final Color WHITE = new Color(0xffffff);
	public static final Color YELLOW = new Color(0xf4eb00);
	/**
	 * The alpha byte is 0x55 and hasalpha is true, so the subcourt highlight is translucent over
	 * the field.
	 */
	public static final Color TRANSPARENT_YELLOW = new Color(0x55f4eb00, true);
	public static final Color GRAY = new Color(0x888888);
	public static final Color BLACK = new Color(0);
	/**
	 * Post sizes are given in centimetres and run through ConversionToFeet.cm, like the service
	 * marks below.
	 */
	private static final float postStrokeWidth = ConversionToFeet.cm(4);
	private static final float postDiameter = ConversionToFeet.cm(30);

	/**
	 * Holds the last fillColorBackground seen by renderBackground, so setColorScheme runs only
	 * when that flag changes. Because it starts false, the first render with fill off never calls
	 * setColorScheme.
	 */
	private boolean fillColorBackgroundUpdateCheck = false;
	private boolean includeCenterLine = true;
	private boolean hashedCenterLine = true;
	private boolean includeAttackLine = true;
	private boolean includeExtensions = true;
	private boolean includeServiceZone = true;
	private boolean includeNetPosts = true;
	private boolean includeSideZones = true;
	private boolean includeServiceZoneMarks = true;

	/**
	 * These strokes are created lazily from getLineSize and kept, so a line size that changes
	 * after first use does not reach them.
	 */
	private Stroke courtLineStroke;
	private Stroke postStroke;
	private Stroke courtDashedStroke;

	public VolleyballCourt()
	{
		loadImages();
	}

	public boolean isHashedCenterLine()
	{
		return hashedCenterLine;
	}

	public void setHashedCenterLine(boolean hashedCenterLine)
	{
		this.hashedCenterLine = hashedCenterLine;
	}

	public boolean isIncludeAttackLine()
	{
		return includeAttackLine;
	}

	public void setIncludeAttackLine(boolean includeAttackLine)
	{
		this.includeAttackLine = includeAttackLine;
	}

	public boolean isIncludeCenterLine()
	{
		return includeCenterLine;
	}

	public void setIncludeCenterLine(boolean includeCenterLine)
	{
		this.includeCenterLine = includeCenterLine;
	}

	public boolean isIncludeExtensions()
	{
		return includeExtensions;
	}

	public void setIncludeExtensions(boolean includeExtensions)
	{
		this.includeExtensions = includeExtensions;
	}

	public boolean isIncludeServiceZone()
	{
		return includeServiceZone;
	}

	public void setIncludeServiceZone(boolean includeServiceZone)
	{
		this.includeServiceZone = includeServiceZone;
	}

	public boolean isIncludeNetPosts()
	{
		return includeNetPosts;
	}

	public void setIncludeNetPosts(boolean includeNetPosts)
	{
		this.includeNetPosts = includeNetPosts;
	}

	public boolean isIncludeSideZones()
	{
		return includeSideZones;
	}

	public void setIncludeSideZones(boolean includeSideZones)
	{
		this.includeSideZones = includeSideZones;
	}

	public boolean isIncludeServiceZoneMarks()
	{
		return includeServiceZoneMarks;
	}

	public void setIncludeServiceZoneMarks(boolean includeServiceZoneMarks)
	{
		this.includeServiceZoneMarks = includeServiceZoneMarks;
	}

	@Override
	public CourtFactory getFactory()
	{
		return factory;
	}

	@Override
	public String getName()
	{
		// The name is the pitch's localized text, not a fixed string.
		return getPitch().toString();
	}

	@Override
	protected void copyFields(CommonCourt c)
	{
		super.copyFields(c);
		// The cast throws ClassCastException unless c is a VolleyballCourt. The fill check flag
		// and the cached strokes are not copied, so the copy applies its own color scheme and
		// builds its own strokes on first render.
		VolleyballCourt court = (VolleyballCourt) c;

		court.includeCenterLine = includeCenterLine;
		court.hashedCenterLine = hashedCenterLine;
		court.includeAttackLine = includeAttackLine;
		court.includeExtensions = includeExtensions;
		court.includeServiceZone = includeServiceZone;
		court.includeNetPosts = includeNetPosts;
		court.includeSideZones = includeSideZones;
		court.includeServiceZoneMarks = includeServiceZoneMarks;
	}

	/**
	 * Draws nothing; the court outline is drawn by renderLines.
	 */
	@Override
	public void renderBoundingBox(Graphics2D g, RenderProperties props)
	{}

	@Override
	public void renderBackground(Graphics2D g, RenderProperties props)
	{
		// Example: the flag goes from false to true, so setColorScheme(true) runs once and later
		// renders with true skip it.
		if (fillColorBackgroundUpdateCheck != props.fillColorBackground)
		{
			fillColorBackgroundUpdateCheck = props.fillColorBackground;
			setColorScheme(fillColorBackgroundUpdateCheck);
		}

		if (props.fillColorBackground)
		{
			g.setPaint(getCourtTexture());
		}
		else
		{
			g.setColor(Color.WHITE);
		}
		// The filled area follows includeSideZones and includeServiceZone through
		// getFieldRectangle.
		g.fill(getFieldRectangle());

		if (props.highlightVisibleRectangle)
		{
			g.setColor(TRANSPARENT_YELLOW);
			g.fill(subcourt);
		}
	}

	@Override
	public void renderGrid(Graphics2D g2d, RenderProperties props)
	{
		g2d.setColor(Color.gray);
		g2d.setStroke(gridLines);

		double maxX = getSubCourtRectangle().getMaxX();
		double maxY = getSubCourtRectangle().getMaxY();

		// Grid lines start at the field-of-play corner and step by gridSpacing up to the
		// subcourt's far edge. Lines run from 0, so none fall between 0 and the origin.
		for (double x = getSideZoneSize(); x < maxX; x += gridSpacing)
		{
			props.util.drawLine(g2d, x, 0, x, maxY);
		}

		for (double y = getServiceZoneSize(); y < maxY; y += gridSpacing)
		{
			props.util.drawLine(g2d, 0, y, maxX, y);
		}
	}

	@Override
	public void renderLines(Graphics2D g, RenderProperties props)
	{
		g.setColor(BLACK);

		g.setStroke(getCourtLineStroke());
		Rectangle2D.Double courtRect = getFieldOfPlayRectangle();
		// The stroke is centred on the path, so the rectangle is inset by half a line on each side
		// to keep the painted line inside the field of play. Example: with a line size of 0.2, x
		// grows by 0.1 and the width shrinks by 0.2.
		courtRect.setFrame(courtRect.getX() + getLineSize() / 2, courtRect.getY() + getLineSize() / 2,
				courtRect.getWidth() - getLineSize(), courtRect.getHeight() - getLineSize());
		g.draw(courtRect);

		// center is the y of the net. Example: with a service zone of 10 and a length of 60, it is
		// 40.
		double center = getServiceZoneSize() + getCourtLength() / 2;
		if (includeCenterLine)
		{
			g.setStroke(hashedCenterLine ? getCourtDashedStroke() : getCourtLineStroke());
			// The line spans between the inner edges of the two sidelines and is shifted half a
			// line toward the near end.
			props.util.drawLine(g, getSideZoneSize() + getLineSize(), center - getLineSize() / 2, getSideZoneSize() + getCourtWidth()
					- getLineSize(), center - getLineSize() / 2);
		}

		if (includeNetPosts)
		{
			g.setStroke(getPostStroke());
			Ellipse2D ellipse = props.util.getEllipse();
			// Each post is centred on the net line, getPostOffset beyond a sideline. It is filled
			// on a coloured background and only outlined on white.
			ellipse.setFrame(getSideZoneSize() - getPostOffset() - postDiameter / 2, center - postDiameter / 2, postDiameter,
					postDiameter);
			if (props.fillColorBackground)
			{
				g.fill(ellipse);
			}
			else
			{
				g.draw(ellipse);
			}
			ellipse.setFrame(getSideZoneSize() + getCourtWidth() + getPostOffset() - postDiameter / 2, center - postDiameter / 2,
					postDiameter, postDiameter);
			if (props.fillColorBackground)
			{
				g.fill(ellipse);
			}
			else
			{
				g.draw(ellipse);
			}
		}

		// An attack-line distance of zero marks a pitch with no attack line, so nothing is drawn
		// even when the option is on. Otherwise the lines sit that far on either side of the net.
		if (includeAttackLine && getAttackLine() != 0)
		{
			g.setStroke(getCourtLineStroke());
			props.util.drawLine(g, getSideZoneSize() + getLineSize(), center - getAttackLine(), getSideZoneSize() + getCourtWidth()
					- getLineSize(), center - getAttackLine());
			props.util.drawLine(g, getSideZoneSize() + getLineSize(), center + getAttackLine(), getSideZoneSize() + getCourtWidth()
					- getLineSize(), center + getAttackLine());

			if (includeExtensions)
			{
				// The dashed extensions run from just outside each sideline to the outer edge of
				// the full court, that is to 0 and to 2 × side zone + width.
				g.setStroke(getCourtDashedStroke());
				props.util.drawLine(g, getSideZoneSize() - getLineSize(), center - getAttackLine(), 0, center - getAttackLine());
				props.util.drawLine(g, getSideZoneSize() + getCourtWidth() + getLineSize(), center - getAttackLine(), getSideZoneSize()
						* 2 + getCourtWidth(), center - getAttackLine());
				props.util.drawLine(g, getSideZoneSize() - getLineSize(), center + getAttackLine(), 0, center + getAttackLine());
				props.util.drawLine(g, getSideZoneSize() + getCourtWidth() + getLineSize(), center + getAttackLine(), getSideZoneSize()
						* 2 + getCourtWidth(), center + getAttackLine());
			}
		}

		if (includeServiceZoneMarks)
		{
			g.setStroke(getCourtLineStroke());
			// Four short marks run from 20 to 35 cm beyond each end line, in line with each
			// sideline.
			props.util.drawLine(g, getSideZoneSize() + getLineSize() / 2, getServiceZoneSize() - ConversionToFeet.cm(20),
					getSideZoneSize() + getLineSize() / 2, getServiceZoneSize() - ConversionToFeet.cm(35));
			props.util.drawLine(g, getSideZoneSize() + getCourtWidth() - getLineSize() / 2, getServiceZoneSize()
					- ConversionToFeet.cm(20), getSideZoneSize() + getCourtWidth() - getLineSize() / 2, getServiceZoneSize()
					- ConversionToFeet.cm(35));
			props.util.drawLine(g, getSideZoneSize() + getLineSize() / 2, getServiceZoneSize() + getCourtLength()
					+ ConversionToFeet.cm(20), getSideZoneSize() + getLineSize() / 2, getServiceZoneSize() + getCourtLength()
					+ ConversionToFeet.cm(35));
			props.util.drawLine(g, getSideZoneSize() + getCourtWidth() - getLineSize() / 2, getServiceZoneSize() + getCourtLength()
					+ ConversionToFeet.cm(20), getSideZoneSize() + getCourtWidth() - getLineSize() / 2, getServiceZoneSize()
					+ getCourtLength() + ConversionToFeet.cm(35));
		}
	}

	/**
	 * The origin is the field-of-play corner where renderGrid starts: the side zone on x and the
	 * service zone on y, as the rectangles have them.
	 */
	@Override
	public double getOriginX()
	{
		return getSideZoneSize();
	}

	@Override
	public double getOriginY()
	{
		return getServiceZoneSize();
	}

	@Override
	public Rectangle2D.Double getFullCourtRectangle()
	{
		// Unlike getFieldRectangle, this rectangle always includes both zones, whatever the
		// options say.
		return new Rectangle2D.Double(0, 0, getCourtWidth() + getSideZoneSize() * 2, getCourtLength() + getServiceZoneSize() * 2);
	}

	@Override
	public Rectangle2D.Double getFieldRectangle()
	{
		// A zone that is left out moves the origin in by that zone's size and drops two zone
		// widths from that dimension.
		return new Rectangle2D.Double(includeSideZones ? 0 : getSideZoneSize(), includeServiceZone ? 0 : getServiceZoneSize(),
				getCourtWidth() + (includeSideZones ? getSideZoneSize() * 2 : 0), getCourtLength()
						+ (includeServiceZone ? getServiceZoneSize() * 2 : 0));
	}

	@Override
	public Rectangle2D.Double getHalfFieldRectangle()
	{
		// This is the far half, from the net to the far end. When posts are shown it starts half a
		// post diameter before the net so the posts stay fully inside.
		return new Rectangle2D.Double(includeSideZones ? 0 : getSideZoneSize(), getCourtLength() / 2 + getServiceZoneSize()
				- (includeNetPosts ? postDiameter / 2 : 0), getCourtWidth() + (includeSideZones ? getSideZoneSize() * 2 : 0),
				getCourtLength() / 2 + (includeServiceZone ? getServiceZoneSize() : 0) + (includeNetPosts ? postDiameter / 2 : 0));
	}

	public Rectangle2D.Double getBackHalfFieldRectangle()
	{
		// This is the near half, from the near end (or the end line) to the net plus half a post
		// when posts are shown. It mirrors getHalfFieldRectangle.
		return new Rectangle2D.Double(includeSideZones ? 0 : getSideZoneSize(), includeServiceZone ? 0 : getServiceZoneSize(),
				getCourtWidth() + (includeSideZones ? getSideZoneSize() * 2 : 0), getCourtLength() / 2
						+ (includeServiceZone ? getServiceZoneSize() : 0) + (includeNetPosts ? postDiameter / 2 : 0));
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle()
	{
		return new Rectangle2D.Double(getSideZoneSize(), getServiceZoneSize(), getCourtWidth(), getCourtLength());
	}
	@Override
	public void write(DataOutputStream dos) throws IOException
	{
		// The fields are written in a fixed order: byte 1, the pitch ordinal as a short, subcourt
		// x, y, width and height, byte 0, the orientation ordinal, positionScale, then the options
		// as one int. Anything reading the bytes must follow the same order.
		dos.writeByte(1);
		dos.writeShort(getPitch().ordinal());
		dos.writeDouble(subcourt.x);
		dos.writeDouble(subcourt.y);
		dos.writeDouble(subcourt.width);
		dos.writeDouble(subcourt.height);
		dos.writeByte(0);
		dos.writeByte(orientation.ordinal());
		dos.writeDouble(positionScale);
		// The order of this array fixes which bit holds each option, so new options belong at the
		// end.
		BitInteger bi = new BitInteger(new boolean[]
		{ includeCenterLine, hashedCenterLine, includeAttackLine, includeExtensions, includeServiceZone, includeNetPosts,
				includeSideZones, includeServiceZoneMarks });
		dos.writeInt(bi.getValue());
	}

	protected Stroke getCourtLineStroke()
	{
		if (courtLineStroke == null)
		{
			// Square caps with miter joins give the outline rectangle sharp corners.
			courtLineStroke = new BasicStroke(getLineSize(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		}
		return courtLineStroke;
	}

	private Stroke getPostStroke()
	{
		if (postStroke == null)
		{
			postStroke = new BasicStroke(postStrokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		return postStroke;
	}

	protected Stroke getCourtDashedStroke()
	{
		if (courtDashedStroke == null)
		{
			// The dashes are two line widths on and one and a half off, with a miter limit of 10
			// and phase 0. Example: a line size of 0.2 gives dashes of 0.4 and gaps of 0.3.
			courtDashedStroke = new BasicStroke(getLineSize(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
					new float[]
					{ getLineSize() * 2, getLineSize() * 1.5f }, 0);
		}
		return courtDashedStroke;
	}

	protected abstract double getServiceZoneSize();

	protected abstract double getSideZoneSize();

	protected abstract float getLineSize();

	/**
	 * Zero means the pitch has no attack line. renderLines and the editor both test for it.
	 */
	protected abstract double getAttackLine();

	protected abstract double getCourtLength();

	protected abstract double getCourtWidth();

	/**
	 * The distance from a sideline to a post centre, measured outward.
	 */
	protected abstract double getPostOffset();

	protected abstract Paint getCourtTexture();

	/**
	 * Called by renderBackground only when the fill flag differs from the last call.
	 */
	protected abstract void setColorScheme(boolean fillColorBackground);
}
