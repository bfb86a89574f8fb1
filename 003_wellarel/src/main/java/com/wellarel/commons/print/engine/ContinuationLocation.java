package com.wellarel.commons.print.engine;

/** The part of its parent's content that continues on a later page. */
public class ContinuationLocation extends Location
{
	public ContinuationLocation (Page page, Location parent)
	{
		super (page, parent);
	}

	/**
	 * Takes the parent's type and name; without a parent both are empty.
	 */
	@Override
	public String getType ()
	{
		return getParent () == null ? "" : getParent ().getType ();
	}

	@Override
	public String getName ()
	{
		return getParent () == null ? "" : getParent ().getName ();
	}
}
