package com.wellarel.commons.print.engine;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Primitive;

/** A block of primitives that is told the page it is placed on. */
public class PageBlock extends ContentBlock
{
	protected Page page;

	public void setPage (Page page)
	{
		this.page = page;
	}

	public Page getPage ()
	{
		return page;
	}

	@Override
	public void add (Primitive p)
	{
		super.add (p);
	}

	@Override
	public void place (Page page)
	{
		// The page is set before super.place, so it is known while the block is placed.
		setPage (page);
		super.place (page);
	}
}
