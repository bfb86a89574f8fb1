package com.wellarel.commons.print.engine;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * One page: copies of the template's page sets of the page style (allPages, and firstPage or
 * otherPages) or of the given set, filled from the data; their content blocks receive the
 * content in turn.
 */
public class Page
{
	private final int pageNumber;
	private final PrimitiveSet primitives;
	private final ArrayList<ContentBlock> contentBlocks = new ArrayList<ContentBlock> ();
	private int cbIndex = 0;
	private Location location;

	public Page (int pageNumber, LayoutTemplate template, Resolver resolver)
	{
		this (pageNumber, template, resolver, null);
	}

	public Page (int pageNumber, LayoutTemplate template, Resolver resolver, String pageStyle)
	{
		this (pageNumber, template, resolver, pageStyle, null);
	}

	public Page (int pageNumber, LayoutTemplate template, Resolver resolver, String pageStyle,
		PrimitiveSet pageSource)
	{
		this.pageNumber = pageNumber;
		// The number goes into the data tree before resolving, so the page's primitives can show
		// it.
		resolver.getDataTree ("page").put ("number", Integer.valueOf (pageNumber));
		primitives = new PrimitiveSet ();
		// A given set replaces the style's sets. Page 1 gets allPages plus firstPage; other pages
		// get allPages plus otherPages.
		PrimitiveSet[] sets = pageSource != null ? new PrimitiveSet[] {pageSource}
			: new PrimitiveSet[] {template.getAllPagesById (pageStyle), pageNumber == 1
				? template.getFirstPageById (pageStyle) : template.getOtherPagesById (pageStyle)};
		for (PrimitiveSet set : sets)
			if (set != null)
				primitives.addAll (set.copy ());
		// A cancelled resolve is ignored; the page keeps what was resolved so far.
		try
		{
			primitives.resolve (template, resolver);
		}
		catch (CancelledException e)
		{
		}
		for (Primitive p : PrimitiveSet.findAll (primitives, p -> p instanceof ContentBlock))
			contentBlocks.add ((ContentBlock) p);
		// Without a content block, the whole page becomes one.
		if (contentBlocks.isEmpty ())
		{
			ContentBlock cb = new ContentBlock (0, 0, template.pagewidth, template.pageheight);
			primitives.add (cb);
			contentBlocks.add (cb);
		}
		for (ContentBlock cb : contentBlocks)
		{
			if (cb.widthSpec != null)
				cb.width = cb.processWidth (cb.widthSpec, template.pagewidth - cb.x);
			// A width below 1 is taken from the right edge: with pagewidth 600 and x 50, width -20
			// gives 530 and width 0 gives 550.
			if (cb.width < 1)
				cb.width = template.pagewidth - cb.x + cb.width;
			// Height works the same way from the bottom edge.
			if (cb.height < 1)
				cb.height = template.pageheight - cb.y + cb.height;
		}
	}

	public int getPageNumber ()
	{
		return pageNumber;
	}

	/** The content block being filled. */
	public ContentBlock getCb ()
	{
		return contentBlocks.get (cbIndex);
	}

	public int getCbIndex ()
	{
		return cbIndex;
	}

	/** Moves to the next content block (column) of the page; false if there is none. */
	public boolean nextContentBlock ()
	{
		// cbIndex never passes the last block, so getCb stays valid.
		if (cbIndex + 1 >= contentBlocks.size ())
			return false;
		cbIndex++;
		return true;
	}

	/** Adds a primitive to the current content block. */
	public void add (Primitive p)
	{
		getCb ().add (p);
	}

	public PrimitiveSet getPrimitives ()
	{
		return primitives;
	}

	public Location getLocation ()
	{
		return location;
	}

	void setLocation (Location location)
	{
		this.location = location;
	}

	/** The bounds of a primitive on the page, or null if it is not on it. */
	public Rectangle getBoundsOf (Primitive p)
	{
		return p == null ? null : primitives.getBoundsOf (p);
	}

	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
		primitives.render (g, template, width);
	}
}
