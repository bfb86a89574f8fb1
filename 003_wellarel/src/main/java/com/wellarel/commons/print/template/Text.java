/*
 * Holds a text whose ${...} placeholders resolve fills into content. It lays the text out with a
 * Renderer at a width taken from widthSpec, from a fixed width, or from the space left after x.
 * layout keeps its renderer while the width is unchanged; resolve, setText, setWidth and
 * setConstraintScale drop the renderer so the next layout starts over. splitImpl hands the
 * laid-out lines to two copies, each with its own renderer part.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;

import org.simpleframework.xml.Attribute;

/** A block of (simple HTML) text, wrapped to its width. ${...} in it is filled from the data, in place. */
public class Text extends Primitive
{
	@Attribute (required = false)
	public String id;

	@Attribute (required = false)
	public String font;

	@Attribute (required = false)
	public String align = Renderer.LEFT;

	/** A color id of the template; the font's color without one. */
	@Attribute (required = false)
	public String color;

	@Attribute (required = false, name = "width")
	public String widthSpec;

	@Attribute (required = false)
	public float fontScale = 1f;

	@org.simpleframework.xml.Text (required = false)
	public String content;

	private String text;
	private Font fontObj;
	private java.awt.Color colorObj;
	/**
	 * Set only by setWidth, and used only when widthSpec is null and the value is above 0.
	 */
	private int fixedWidth;
	private int width;
	private int height;
	private float constraintScale = 1f;

	/**
	 * A copy starts with no renderer, so it lays out anew unless one is handed to it, as splitImpl
	 * does.
	 */
	@NoCopy
	private Renderer renderer;
	/**
	 * A copy starts at -1, so its first layout never matches the width check.
	 */
	@NoCopy
	private int layoutWidth = -1;
	private int layoutContainerWidth = -1;

	public Text ()
	{
	}

	public Text (String content, int x, int y, String font)
	{
		this.content = content;
		this.x = x;
		this.y = y;
		this.font = font;
	}

	public String getId ()
	{
		return id;
	}

	/** The text as resolved from the data. */
	public String getText ()
	{
		return text != null ? text : content;
	}

	public void setText (String text)
	{
		this.content = this.text = text;
		renderer = null;
	}

	@Override
	public int getWidth ()
	{
		return width;
	}

	@Override
	public int getHeight ()
	{
		return height;
	}

	@Override
	public void setWidth (int w)
	{
		fixedWidth = width = w;
		widthSpec = null;
		renderer = null;
	}

	@Override
	public void setHeight (int h)
	{
		height = h;
	}

	public float getConstraintScale ()
	{
		return constraintScale;
	}

	/** Scales the font on top of fontScale and lays the text out again. */
	public void setConstraintScale (float scale)
	{
		constraintScale = scale;
		if (renderer != null)
		{
			renderer = null;
			// This lays out again at the same container width. With a spec it reuses the stored
			// container width; otherwise layoutWidth + x, which layout turns back into
			// layoutWidth: x 10 and width 200 give layout(210), then 210 - 10 = 200.
			layout (widthSpec != null ? layoutContainerWidth : layoutWidth + x);
		}
	}

	/** Keeps the first lines, ending with an ellipsis. */
	public void truncate (int lines)
	{
		if (renderer != null)
		{
			renderer.truncate (lines);
			height = (int) Math.ceil (renderer.getHeight ());
		}
	}

	@Override
	public Primitive resolve (LayoutTemplate template, Resolver resolver) throws CancelledException
	{
		super.resolve (template, resolver);
		// The result is written back into content, so a later resolve works on the already filled
		// text.
		content = text = resolver == null ? content : resolver.resolveText (content);
		fontObj = template == null ? null : template.getFont (font, resolver);
		colorObj = color == null || template == null ? null : template.getColor (color, resolver);
		renderer = null;
		return this;
	}

	@Override
	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		resolve (template, resolver);
		layout (remainingWidth);
	}

	private void layout (int containerWidth)
	{
		layoutContainerWidth = containerWidth;
		if (widthSpec != null)
		{
			width = processWidth (widthSpec, containerWidth);
			if (width < 1)
				width = containerWidth - x + width;
		}
		else
			width = fixedWidth > 0 ? fixedWidth : containerWidth - x;
		// With a renderer kept and the width unchanged, the earlier line breaks and height stand.
		if (renderer != null && layoutWidth == width)
			return;
		Font f = fontObj;
		if (f == null && getLayout () != null)
			f = fontObj = getLayout ().getFont (font, null);
		// Fonts are tried in order: the resolved font, then the template font looked up without
		// data, then a Font made from the name, "SansSerif" and 10.
		if (f == null)
			f = new Font (font, "SansSerif", 10);
		renderer = new Renderer ();
		renderer.setFont (f, getLayout ());
		if (fontScale * constraintScale != 1f)
			renderer.scaleFonts (fontScale * constraintScale);
		if (colorObj != null)
			renderer.setColor (colorObj);
		renderer.setAlignment (align == null ? Renderer.LEFT : align);
		renderer.setHtml (getText () == null ? "" : getText ());
		renderer.setWidth (width);
		// Layout uses an effectively unbounded height so the whole text is measured, and the
		// height is rounded up to whole pixels.
		renderer.layout (Integer.MAX_VALUE / 2);
		layoutWidth = width;
		height = (int) Math.ceil (renderer.getHeight ());
	}

	@Override
	public Validation<? extends Primitive> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		layout (containerWidth);
		validated = true;
		return new Validation<Text> (getMaxY () <= containerHeight ? this : null);
	}

	/** Splits between lines. */
	@Override
	protected SplitResult<? extends Primitive> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		// Without a layout, or when the text ends at or above splitY, the default keep-or-move
		// rule applies.
		if (renderer == null || getMaxY () <= splitY)
			return super.splitImpl (splitY, template, atTop);
		Renderer first = renderer.copy ();
		Renderer rest = first.split (splitY - y);
		// If no line fits before splitY or nothing is left after it, the text is not divided and
		// the default rule decides.
		if (rest == null || first.isEmptyRender ())
			return super.splitImpl (splitY, template, atTop);
		Text part1 = (Text) shallowCopy ();
		part1.renderer = first;
		part1.layoutWidth = layoutWidth;
		// Part 1 takes all the space down to splitY, not just its lines, so its getMaxY equals
		// splitY.
		part1.height = splitY - y;
		Text part2 = (Text) shallowCopy ();
		part2.renderer = rest;
		part2.layoutWidth = layoutWidth;
		part2.height = (int) Math.ceil (rest.getAdjustedHeight ());
		part2.y = 0;
		return new SplitResult<Text> (part1, part2);
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
		if (renderer == null)
			layout (width);
		renderer.draw (g, x, y);
	}
}
