package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

/** Ends the page; the next page starts at offset and takes pageStyle ("" for none). */
public class PageBreak extends Primitive
{
	/**
	 * Both are kept as written in the template; null when absent.
	 */
	@Attribute (required = false)
	public String offset;

	@Attribute (required = false)
	public String pageStyle;
}
