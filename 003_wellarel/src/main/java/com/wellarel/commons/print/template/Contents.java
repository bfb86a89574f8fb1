package com.wellarel.commons.print.template;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.commons.print.engine.PageSource;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;

/** The root content of a RootedTemplate, laid out page after page. */
public class Contents extends VerticalFlow
{
	/** The page style of the pages the contents start on. */
	@Attribute (required = false)
	public String pageStyle;

	@Override
	public Contents copy ()
	{
		return (Contents) super.copy ();
	}

	public boolean startsWithPageSource ()
	{
		return size () > 0 && get (0) instanceof PageSource;
	}

	/** Lets the page sources at the start make their pages, numbered from startNumber. */
	public Collection<? extends Page> validatePageSources (int startNumber, PageFormat pageFormat)
	{
		ArrayList<Page> pages = new ArrayList<Page> ();
		// Each page source is removed from the front and numbered after the pages made so far.
		// E.g. with startNumber 3, if the first makes 2 pages, the next starts at 5.
		while (startsWithPageSource ())
			pages.addAll (((PageSource) getPrimitives ().remove (0)).validatePages
				(startNumber + pages.size (), pageFormat));
		// Only counts as validated when nothing but page sources was there.
		validated = size () == 0;
		return pages;
	}
}
