package com.wellarel.commons.print.engine;

import java.awt.print.PageFormat;
import java.util.List;

/** A primitive of the contents that makes whole pages itself. */
public interface PageSource
{
	/**
	 * Returns the pages this source makes, numbered from startNumber on.
	 */
	public List<Page> validatePages (int startNumber, PageFormat pageFormat);
}
