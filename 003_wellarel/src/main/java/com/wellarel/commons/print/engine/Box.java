package com.wellarel.commons.print.engine;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;

/**
 * A topic on the page: the template's topic primitives, whose content block holds the topic's
 * elements, filled from the topic's data (content, configuration).
 */
public abstract class Box extends ContentBlock
{
	protected LayoutTemplate template;
	protected DataTree content;
	protected DataTree configuration;
	protected String topicName;
	/**
	 * 2 takes the template's half-width topic primitives; any other value takes full width.
	 */
	protected int ncolumns = 1;
	protected Page page;
	protected boolean cancelled;
	/** The color the box is shown on when a search found it, or null. */
	private java.awt.Color highlightColor;

	public LayoutTemplate getTemplate ()
	{
		return template;
	}

	public int getNcolumns ()
	{
		return ncolumns;
	}

	/** A copy of the template's topic primitives, with the half or full width ones added. */
	protected PrimitiveSet createPrimitives ()
	{
		LayoutTemplate template = getTemplate ();
		PrimitiveSet primitives = new PrimitiveSet ();
		// Copies keep layout from changing the template's own sets.
		if (template.getAllTopicsById (null) != null)
			primitives.addAll (template.getAllTopicsById (null).copy ());
		PrimitiveSet add = ncolumns == 2 ? template.getHalfTopicById (null)
			: template.getFullTopicById (null);
		if (add != null)
			primitives.addAll (add.copy ());
		return primitives;
	}

	/** Puts the topic's data where the template's paths find it. */
	protected void putData (Resolver resolver)
	{
		if (content != null)
			resolver.put ("topic", content);
		if (configuration != null)
			resolver.put ("configuration", configuration);
		// A missing topic name is put as "", so the header name is always set.
		resolver.getDataTree ("header").put ("name", topicName == null ? "" : topicName);
	}

	@Override
	public Primitive resolve (LayoutTemplate template, Resolver resolver) throws CancelledException
	{
		// Both resolve and validate put the data first, so neither depends on the other having
		// run.
		putData (resolver);
		return super.resolve (template, resolver);
	}

	@Override
	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		putData (resolver);
		super.validateImpl (template, resolver, remainingWidth);
	}

	/** The height of the box as it stands. */
	public int computeHeight (LayoutTemplate template, Resolver resolver)
	{
		// Bounds are recomputed from the current contents first; template and resolver are not
		// used.
		recomputeBounds ();
		return getHeight ();
	}

	public void setHighlightColor (java.awt.Color highlightColor)
	{
		this.highlightColor = highlightColor;
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int width)
	{
		if (highlightColor != null)
		{
			// The caller's color is restored so later drawing is unaffected.
			java.awt.Color save = g.getColor ();
			g.setColor (highlightColor);
			// this.width is the box's own width, not the width passed in.
			g.fillRect (x, y, this.width, height);
			g.setColor (save);
		}
		super.render (g, template, width);
	}

	/** Adds the box to the page's current content block. */
	public void putOnPage (Page page)
	{
		// page is set before add and place run.
		this.page = page;
		page.add (this);
		place (page);
	}
}
