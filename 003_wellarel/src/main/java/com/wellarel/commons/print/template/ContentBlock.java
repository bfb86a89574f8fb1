/*
 * Keeps its content in an inner PrimitiveSet field, primitives, which hides the inherited list:
 * the XML reader fills the inherited list and the commit hook moves those children into the inner
 * set. Width comes from widthSpec or width, and a value below 1 is counted back from the
 * container's right edge. Height follows the content through recomputeBounds. validate measures
 * the content whole and then tests it against the container height. splitImpl splits the inner set
 * and wraps each part in a shallow copy of this block.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.core.Commit;

/**
 * A block that receives content: on a page the area the content is laid out in, in a topic the
 * place the topic's elements go. Its content is the set primitives.
 */
public class ContentBlock extends PrimitiveSet
{
	/**
	 * All content methods here go through this inner set; the inherited list holds children only
	 * until moveReadPrimitives runs.
	 */
	public PrimitiveSet primitives = new PrimitiveSet ();

	/**
	 * When set, this is run through processWidth against the container width and replaces width.
	 */
	@Attribute (required = false, name = "width")
	public String widthSpec;

	/**
	 * Below 1 means a margin from the container's right edge: with container width 500, x 40 and
	 * width -20, fitWidth gives 500 - 40 - 20 = 440.
	 */
	public int width;

	@Attribute (required = false)
	public int height;

	public ContentBlock ()
	{
	}

	public ContentBlock (String widthSpec)
	{
		this.widthSpec = widthSpec;
	}

	public ContentBlock (int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public ContentBlock (int x, int y, int width, int height)
	{
		this (x, y);
		this.width = width;
		this.height = height;
	}

	/** The children read from the template XML become the content. */
	@Commit
	private void moveReadPrimitives ()
	{
		// The cast reaches the inherited list the reader filled; clearing it afterwards keeps the
		// children from being held twice.
		primitives.primitives.addAll (((PrimitiveSet) this).primitives);
		((PrimitiveSet) this).primitives.clear ();
	}

	@Override
	public java.util.List<Primitive> getPrimitives ()
	{
		return primitives.getPrimitives ();
	}

	@Override
	public ContentBlock copy ()
	{
		return (ContentBlock) super.copy ();
	}

	@Override
	public ContentBlock shallowCopy ()
	{
		ContentBlock c = (ContentBlock) super.shallowCopy ();
		// The copy gets its own shallow copy of the inner set rather than this block's.
		c.primitives = primitives.shallowCopy ();
		return c;
	}

	/** Takes over the content of another block (a part of this one after a split). */
	public void copyContentsFrom (ContentBlock other)
	{
		// The inner set is taken over by reference, so both blocks then share it.
		primitives = other.primitives;
		height = other.height;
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
		width = w;
	}

	@Override
	public void setHeight (int h)
	{
		height = h;
	}

	@Override
	public int getMaxX ()
	{
		return x + width;
	}

	@Override
	public int getMaxY ()
	{
		return y + height;
	}

	@Override
	public void recomputeBounds ()
	{
		primitives.recomputeBounds ();
		// Height becomes the content's lower edge, so any height set before is replaced after each
		// layout.
		height = primitives.getMaxY ();
	}

	private void fitWidth (int containerWidth)
	{
		if (widthSpec != null)
			width = processWidth (widthSpec, containerWidth);
		if (width < 1)
			width = containerWidth - x + width;
	}

	@Override
	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		fitWidth (remainingWidth);
		primitives.validate (template, resolver, width);
		recomputeBounds ();
	}

	@Override
	public Validation<? extends ContentBlock> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		fitWidth (containerWidth);
		// The content is laid out with an all but unbounded height and no splitting, so it is
		// measured whole; the fit test against containerHeight comes afterwards.
		Validation<? extends PrimitiveSet> v =
			primitives.validate (width, Integer.MAX_VALUE / 2, atTop, false);
		if (v.getResult () != null)
			primitives = v.getResult ();
		recomputeBounds ();
		validated = true;
		// A null result tells the caller the block is taller than the container.
		return new Validation<ContentBlock> (getMaxY () <= containerHeight ? this : null);
	}

	@Override
	protected SplitResult<? extends ContentBlock> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		// splitY is in the container's coordinates; subtracting y makes it relative to the block's
		// content.
		SplitResult<PrimitiveSet> s = primitives.split (splitY - y, template, atTop);
		ContentBlock part1 = null, part2 = null;
		if (s.getPart1 () != null)
		{
			part1 = shallowCopy ();
			part1.primitives = s.getPart1 ();
			part1.height = part1.primitives.getMaxY ();
		}
		if (s.getPart2 () != null)
		{
			part2 = shallowCopy ();
			part2.primitives = s.getPart2 ();
			// The second part's content starts at the top of its block.
			part2.primitives.setY (0);
			part2.height = part2.primitives.getMaxY ();
		}
		return new SplitResult<ContentBlock> (part1, part2);
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
		g.translate (x, y);
		// Draws with the block's own width rather than the width passed in; the translation is
		// undone afterwards so later siblings draw at their own positions.
		primitives.render (g, template, this.width);
		g.translate (-x, -y);
	}
}
