package com.wellarel.commons.print.template;

import com.wellarel.commons.print.engine.TemplateResourceManager;

import java.io.File;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * The root of a print template: page size, fonts, colors and the primitive sets that make pages
 * (allPages, with firstPage or otherPages added) and topics (allTopics, halfTopic, fullTopic).
 * Sizes are in points.
 */
public class LayoutTemplate extends PrimitiveSet
{
	/**
	 * Integer rather than int, so an unset value stays null and addTo can take it from the base.
	 */
	@Attribute (required = false)
	public Integer pagewidth;
	@Attribute (required = false)
	public Integer pageheight;
	@Attribute (required = false)
	public String orientation;
	/** A template this one is laid over. */
	@Attribute (required = false)
	public String base;
	@Attribute (required = false)
	public Integer topicgap;
	@Attribute (required = false)
	public Integer columngap;

	@ElementList (required = false, entry = "fontfamily", inline = true)
	public java.util.List<Fontfamily> fontfamilies = new ArrayList<Fontfamily> ();
	@ElementList (required = false, entry = "font", inline = true)
	public java.util.List<Font> fonts = new ArrayList<Font> ();
	@ElementList (required = false, entry = "color", inline = true)
	public java.util.List<Color> colors = new ArrayList<Color> ();
	@ElementList (required = false, entry = "allPages", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> allPagesSets = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "firstPage", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> firstPageSets = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "otherPages", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> otherPagesSets = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "allTopics", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> allTopicsSets = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "halfTopic", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> halfTopicSets = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "fullTopic", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> fullTopicSets = new ArrayList<PrimitiveSet> ();

	/**
	 * Not read from XML; null until set.
	 */
	private TemplateResourceManager templateManager;
	private File templateFolder;

	public TemplateResourceManager getTemplateManager ()
	{
		return templateManager;
	}

	public void setTemplateManager (TemplateResourceManager templateManager)
	{
		this.templateManager = templateManager;
	}

	public File getTemplateFolder ()
	{
		return templateFolder;
	}

	public void setTemplateFolder (File templateFolder)
	{
		this.templateFolder = templateFolder;
	}

	/** The font of the id, else the first font, else a plain default. */
	public Font getFont (String id, Resolver resolver)
	{
		for (Font f : fonts)
			if (f.id != null && f.id.equals (id))
				return f;
		// An unknown id gets the first font. Only a template without fonts makes a new SansSerif
		// 10, on each call, without adding it to fonts.
		return fonts.isEmpty () ? new Font (id, "SansSerif", 10) : fonts.get (0);
	}

	public Color getColor (String id)
	{
		for (Color c : colors)
			if (c.id != null && c.id.equals (id))
				return c;
		return null;
	}

	/** The color of the id; an id that is no color of the template is read as hex RRGGBB. */
	public java.awt.Color getColor (String id, Resolver resolver)
	{
		Color c = getColor (id);
		return c != null ? c.getColor () : new Color (id, id).getColor ();
	}

	/**
	 * A null id matches only a set without id. With orFirst a miss gives the first set, else null.
	 */
	static <T extends PrimitiveSet> T byId (String id, java.util.List<T> sets, boolean orFirst)
	{
		for (T set : sets)
			if (id == null ? set.id == null : id.equals (set.id))
				return set;
		return orFirst && !sets.isEmpty () ? sets.get (0) : null;
	}

	private PrimitiveSet byIdOrDefault (String id, java.util.List<PrimitiveSet> sets)
	{
		PrimitiveSet set = byId (id, sets, false);
		// A named set that is missing falls back to the set without id; a null id gets only that
		// set.
		return set == null && id != null ? byId (null, sets, false) : set;
	}

	public PrimitiveSet getAllPagesById (String id)
	{
		return byIdOrDefault (id, allPagesSets);
	}

	public PrimitiveSet getFirstPageById (String id)
	{
		return byIdOrDefault (id, firstPageSets);
	}

	public PrimitiveSet getOtherPagesById (String id)
	{
		return byIdOrDefault (id, otherPagesSets);
	}

	public PrimitiveSet getAllTopicsById (String id)
	{
		return byIdOrDefault (id, allTopicsSets);
	}

	public PrimitiveSet getHalfTopicById (String id)
	{
		return byIdOrDefault (id, halfTopicSets);
	}

	public PrimitiveSet getFullTopicById (String id)
	{
		return byIdOrDefault (id, fullTopicSets);
	}

	/** Adds to list the sets of from whose ids it does not have yet. */
	protected <T extends PrimitiveSet> void mergePrimitiveSetList (java.util.List<T> list,
		java.util.List<T> from)
	{
		// Sets already in list win. Each set added is then found, so of several sets in from with
		// one id only the first is added.
		for (T set : from)
			if (byId (set.id, list, false) == null)
				list.add (set);
	}

	/** Lays this template as base under t: t keeps its own values and takes the rest from here. */
	public void addTo (LayoutTemplate t)
	{
		// Only unset scalars take the base value; the lists are merged by id, and t's own entries
		// win.
		if (t.pagewidth == null)
			t.pagewidth = pagewidth;
		if (t.pageheight == null)
			t.pageheight = pageheight;
		if (t.orientation == null)
			t.orientation = orientation;
		if (t.topicgap == null)
			t.topicgap = topicgap;
		if (t.columngap == null)
			t.columngap = columngap;
		// A base family without id is always added, since getFontFamily never matches null.
		for (Fontfamily ff : fontfamilies)
			if (t.getFontFamily (ff.id) == null)
				t.fontfamilies.add (ff);
		// A base font without id is always added, since a null id never matches.
		for (Font f : fonts)
			if (t.fonts.stream ().noneMatch (tf -> tf.id != null && tf.id.equals (f.id)))
				t.fonts.add (f);
		// getColor never matches a null id, so a base color without id is always added.
		for (Color c : colors)
			if (t.getColor (c.id) == null)
				t.colors.add (c);
		// The merged sets are the base's own objects, so changes to them show in the base too.
		mergePrimitiveSetList (t.allPagesSets, allPagesSets);
		mergePrimitiveSetList (t.firstPageSets, firstPageSets);
		mergePrimitiveSetList (t.otherPagesSets, otherPagesSets);
		mergePrimitiveSetList (t.allTopicsSets, allTopicsSets);
		mergePrimitiveSetList (t.halfTopicSets, halfTopicSets);
		mergePrimitiveSetList (t.fullTopicSets, fullTopicSets);
	}

	private Fontfamily getFontFamily (String id)
	{
		for (Fontfamily ff : fontfamilies)
			if (ff.id != null && ff.id.equals (id))
				return ff;
		return null;
	}

	/** This template without includes; templates here name their base only, merged on load. */
	public LayoutTemplate processIncludes ()
	{
		return this;
	}

	/** Makes this a one-page template that shows msg. */
	public LayoutTemplate initErrorTemplate (String msg)
	{
		// 612 by 792 points is US Letter at 72 points per inch; sizes already set are kept.
		if (pagewidth == null)
			pagewidth = 612;
		if (pageheight == null)
			pageheight = 792;
		if (orientation == null)
			orientation = "Portrait";
		// Gaps are forced to 0 even when the template sets them.
		topicgap = columngap = 0;
		fonts.add (new Font ("msg", "SansSerif", 12));
		PrimitiveSet page = new PrimitiveSet ();
		page.add (new Text (msg, 36, 36, "msg"));
		// The block keeps 36 points at the sides and bottom and starts 108 down, below the
		// message: on 612 by 792 it is 540 by 648.
		page.add (new ContentBlock (36, 108, pagewidth - 72, pageheight - 144));
		allPagesSets.add (page);
		return this;
	}

	/** The first content block in the set or below it. */
	public static ContentBlock getContentBlock (PrimitiveSet set)
	{
		return (ContentBlock) find (set, p -> p instanceof ContentBlock);
	}

	public static ContentBlock getContentBlock (PrimitiveSet set, String id)
	{
		// A null id throws as soon as a content block is met.
		return (ContentBlock) find (set,
			p -> p instanceof ContentBlock && id.equals (((ContentBlock) p).id));
	}

	/** The y of the first content block of the set, in the set's coordinates, plus offset. */
	public static int getContentBlockOffset (PrimitiveSet set, int offset)
	{
		// Searches children in order; the first child that is a content block, or holds one,
		// decides, and each nested set adds its y.
		for (Primitive p : set.getPrimitives ())
		{
			if (p instanceof ContentBlock)
				return offset + p.getY ();
			if (p instanceof PrimitiveSet && getContentBlock ((PrimitiveSet) p) != null)
				return getContentBlockOffset ((PrimitiveSet) p, offset + p.getY ());
		}
		// Without a content block the offset itself is returned, 0 from the one-argument form.
		return offset;
	}

	public static int getContentBlockOffset (PrimitiveSet set)
	{
		return getContentBlockOffset (set, 0);
	}
}
