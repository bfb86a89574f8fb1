package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

/** A bulleted list filled from a string array: a one-column table without grid. */
public class List extends Table
{
	@Attribute (required = false)
	public String bullet = "\u2022";

	@Override
	protected String[][] getCells (Resolver resolver)
	{
		String[] items = resolver.resolveStringArray (data);
		// Missing data gives no rows; each item becomes one row of bullet, a space and the item.
		String[][] cells = new String[items == null ? 0 : items.length][1];
		for (int i = 0; i < cells.length; i++)
			cells[i][0] = bullet + " " + items[i];
		return cells;
	}
}
