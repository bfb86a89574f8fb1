/*
 * A PrimitiveSet drawn as a box. validate turns the width spec into a pixel width and sizes the
 * children to that width. splitImpl keeps the box whole unless the canSplit attribute is set.
 * render fills the box white when it is opaque, draws the children, then frames the box in the
 * template color.
 */
package com.wellarel.commons.print.template;

import java.awt.Graphics2D;

import org.simpleframework.xml.Attribute;

/** A box around its children: opaque boxes are filled white, a color draws the frame. */
public class Rectangle extends PrimitiveSet
{
	@Attribute (required = false, name = "width")
	public String widthSpec;

	@Attribute (required = false)
	public boolean opaque;

	@Attribute (required = false)
	public boolean canSplit;

	@Attribute (required = false)
	public String valign;

	/** The color id of the frame; none is drawn without one. */
	@Attribute (required = false)
	public String color;

	private int width;

	@Override
	public int getWidth ()
	{
		return width;
	}

	@Override
	public int getMaxX ()
	{
		return x + width;
	}

	@Override
	public Validation<? extends PrimitiveSet> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		width = processWidth (widthSpec, containerWidth);
		// A result below 1 counts back from the right edge. With containerWidth 500, x 20 and
		// width "-10", the width is 500 - 20 - 10 = 470; a width of "0" fills the rest.
		if (width < 1)
			width = containerWidth - x + width;
		return super.validate (width, containerHeight, atTop, canSplit);
	}

	@Override
	protected SplitResult<? extends PrimitiveSet> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		if (canSplit)
			return super.splitImpl (splitY, template, atTop);
		// The canSplit field here is the attribute, not the validate parameter. An unsplittable
		// box stays whole at the top of a page, so even one taller than the page is placed;
		// elsewhere the whole box moves on.
		return atTop ? new SplitResult<Rectangle> (this, null) : new SplitResult<Rectangle> (this);
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int w)
	{
		java.awt.Color save = g.getColor ();
		if (opaque)
		{
			g.setColor (java.awt.Color.white);
			g.fillRect (x, y, width, getHeight ());
		}
		// Children get the box width rather than w as their available width.
		super.render (g, template, width);
		if (color != null)
		{
			g.setColor (template.getColor (color, null));
			g.drawRect (x, y, width, getHeight ());
		}
		g.setColor (save);
	}
}
