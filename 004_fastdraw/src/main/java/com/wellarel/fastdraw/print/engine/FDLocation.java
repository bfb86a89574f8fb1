package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.print.model.Stylable;

/**
 * FDLocation is the extended base class for adding FastDraw
 * printing references to the hierarchic locations associated
 * with a given Page.
 * 
 */
public abstract class FDLocation extends Location
{
	protected FDLocation(Page page, Location parent)
	{
		super(page, parent);
	}

	/**
	 * Each location reports which model object supplies its print style.
	 */
	public abstract Stylable getStylable();
}
