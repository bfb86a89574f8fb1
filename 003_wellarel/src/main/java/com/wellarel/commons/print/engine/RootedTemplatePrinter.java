package com.wellarel.commons.print.engine;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Contents;
import com.wellarel.commons.print.template.MissingDataException;
import com.wellarel.commons.print.template.PageBreak;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.RootedTemplate;
import com.wellarel.commons.util.CancelledException;
import com.lowagie.text.Document;

import java.awt.Frame;
import java.awt.print.PageFormat;
import java.util.ArrayList;

public class RootedTemplatePrinter extends Printer
{
	private Page page = null;
	private PageFormat pageFormat = null;
	private String pageStyle = null;

	public RootedTemplatePrinter (RootedTemplate template, String title,
		Resolver resolver)
	{
		super (template, title, resolver);
	}

	public RootedTemplate getTemplate ()
	{
		return (RootedTemplate) super.getTemplate ();
	}
	
	public Frame getAppFrame ()
	{
		return Commons.getAppFrame ();
	}

	protected boolean useTextForPDF ()
	{
		return true;
	}

	/** Lays out this printed output into pages. */
	public void layoutPages (PageFormat pageFormat) throws MissingDataException
	{
		initJob (pageFormat);
	
		// Remove includes to simplify.
		this.template = getTemplate ().processIncludes ();
		
		// Process the template's data with the resolver.
		getTemplate ().processData (resolver);
		
		// Process the top level contents. This involves creating a copy
		// because the elementgroup paths and data may be changed by this
		// process. The printer needs a new copy for every print job.
		Contents contents = getContents ();
	
		// Contents must be a fresh copy on every job, because resolving and validating change its
		// paths and data.
		layoutPages (contents);
	}
	
	protected Contents getContents ()
	{
		return getTemplate ().contents.copy ();
	}
	
	protected void layoutPages (Contents contents)
	{
	    try {
            contents.resolve  (getTemplate  (), resolver);
        } catch (CancelledException cancel) {
            // A cancelled resolve leaves pages as the empty list that initJob made, so nothing is
            // output.
            cancel.printStackTrace ();
            return;
        }

		PageBreak lastPageBreak = null;
		pageStyle = contents.pageStyle;
		
		while (!contents.isValidated ())
		{			
			// Page sources produce whole pages themselves, numbered after the pages already made.
			// Clearing page forces the next block onto a new page.
			if (contents.startsWithPageSource ())
			{
				page = null;
				getPages ().addAll (contents.validatePageSources
					(getPages ().size () + 1, pageFormat));
				continue;
			}
			
			// Get the next content block.
			ContentBlock cb = nextContentBlock ();
			
			// If there was a "start y=" offset on the previous pagebreak,
			// we must start there.
			if (lastPageBreak != null && lastPageBreak.offset != null)
			{
				// A "start y=" offset on the preceding page break positions the content on the new
				// block; otherwise it starts at the top.
				contents.setY (resolver.resolveInteger
						(lastPageBreak.offset).intValue ());
			}
			else
			{
				contents.setY (0);
			}
						
			// Validate the contents allocating whatever space we can.
			Primitive.Validation<? extends PrimitiveSet> content =
				contents.validate (cb.getWidth (), cb.getHeight (), true, true);
			placeOnPage (content.getResult ());
			if (content.getRootElements () != null)
			{
				for (Primitive ps: content.getRootElements ())
				{
					page.add (ps);
					ps.place (page);
				}
			}
				
			lastPageBreak = content.getPageBreak ();
			if (lastPageBreak == null)
				continue;
				
			// The break's style applies to the following pages. Null falls back to the contents
			// style, and an empty string explicitly means no style.
			pageStyle = lastPageBreak.pageStyle;
			if (pageStyle == null)
				pageStyle = contents.pageStyle;
			else if (pageStyle.equals (""))
				pageStyle = null;
		}
		
		// Remove the last page [of the document] if it is empty (this could
		// be true if, for example, the last item was a pagebreak, leaving an
		// empty page at the end).
		if (page != null &&
			page.getCb ().getPrimitives ().size () == 1 &&
			page.getCb ().getPrimitives ().get (0) instanceof PrimitiveSet &&
			page.getCb ().getPrimitives ().get (0).getPrimitives ().size () == 0 &&
			page.getCbIndex () == 0)
		{
			getPages ().remove (page);
		}
	}
		
	protected void initJob (PageFormat pageFormat)
	{
		this.pageFormat = pageFormat;
		this.pages = new ArrayList<Page> ();
		this.page = null;
	}

	private void placeOnPage (PrimitiveSet content)
	{
		assert (content != null);
		this.page.getCb ().add (content);
		content.place (page);
	}

	private ContentBlock nextContentBlock ()
	{
		// A new page is started when there is none or the current page has no further content
		// block. Page numbers start at 1.
		if (page == null || !page.nextContentBlock ())
		{
			page = new Page (getPages ().size () + 1, super.getTemplate (),
				resolver, pageStyle);
			getPages ().add (page);
		}
		return page.getCb ();
	}

	/** Adds no PDF metadata. */
	@Override
	protected void addPdfMetadata (Document doc)
	{
	}
	
}
