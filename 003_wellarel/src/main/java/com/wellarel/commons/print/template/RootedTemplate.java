/*
 * Extends a layout template with root contents, a list of required data names and three libraries
 * of element sets (text, list, table) looked up by id. A lookup for an unknown id falls back to a
 * lookup without one. addTo merges these parts into another template, and processData checks the
 * required names against a Resolver before printing.
 */
package com.wellarel.commons.print.template;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/** A template with its own root contents and libraries of text, list and table elements. */
public class RootedTemplate extends LayoutTemplate
{
	@Element (required = false)
	public Contents contents = new Contents ();

	/** Comma separated data names that must be present to print this template. */
	@Attribute (required = false)
	public String requires;

	@ElementList (required = false, entry = "textElement", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> textElements = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "listElement", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> listElements = new ArrayList<PrimitiveSet> ();
	@ElementList (required = false, entry = "tableElement", inline = true, type = PrimitiveSet.class)
	public java.util.List<PrimitiveSet> tableElements = new ArrayList<PrimitiveSet> ();

	protected <T extends PrimitiveSet> T getPrimitiveSetById (String id, java.util.List<T> list,
		boolean orFirst)
	{
		T set = byId (id, list, orFirst);
		// The second lookup with a null id runs only when a given id found nothing; byId decides
		// what null and orFirst pick.
		return set == null && id != null ? byId (null, list, orFirst) : set;
	}

	public PrimitiveSet getTextElementById (String id)
	{
		return getPrimitiveSetById (id, textElements, true);
	}

	public PrimitiveSet getListElementById (String id)
	{
		return getPrimitiveSetById (id, listElements, true);
	}

	public PrimitiveSet getTableElementById (String id)
	{
		return getPrimitiveSetById (id, tableElements, true);
	}

	/** The element set of a kind (text, list, table) and id, or null. */
	public PrimitiveSet getElementById (String ruleId, String id)
	{
		if ("text".equals (ruleId))
			return getTextElementById (id);
		if ("list".equals (ruleId))
			return getListElementById (id);
		if ("table".equals (ruleId))
			return getTableElementById (id);
		return null;
	}

	@Override
	public void addTo (LayoutTemplate t)
	{
		super.addTo (t);
		// The target must be a RootedTemplate, or this cast throws ClassCastException.
		RootedTemplate rt = (RootedTemplate) t;
		// Contents are taken over only when the target has none, so the target's own root contents
		// win.
		if (rt.contents.size () == 0)
			rt.contents = contents;
		mergePrimitiveSetList (rt.textElements, textElements);
		mergePrimitiveSetList (rt.listElements, listElements);
		mergePrimitiveSetList (rt.tableElements, tableElements);
	}

	@Override
	public RootedTemplate initErrorTemplate (String msg)
	{
		super.initErrorTemplate (msg);
		// After the base error setup, the root contents are replaced by an empty Contents,
		// dropping whatever the template held.
		contents = new Contents ();
		return this;
	}

	/** Checks that the data the template requires is there. */
	public void processData (Resolver resolver) throws MissingDataException
	{
		if (requires == null)
			return;
		// Names are trimmed and empty ones are skipped, as from "a,,b" or a trailing comma. The
		// first name that resolves to null throws with that name.
		for (String name : requires.split (","))
			if (name.trim ().length () > 0 && resolver.getObject (name.trim ()) == null)
				throw new MissingDataException (name.trim ());
	}
}
