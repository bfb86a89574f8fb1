package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

/** A font family of a template: the font files of its four faces. */
public class Fontfamily
{
	/**
	 * All attributes are optional and stay null when absent; the template finds families by id
	 * only.
	 */
	@Attribute (required = false)
	public String id;
	@Attribute (required = false)
	public String name;
	@Attribute (required = false)
	public String regular;
	@Attribute (required = false)
	public String bold;
	@Attribute (required = false)
	public String italic;
	@Attribute (required = false)
	public String bolditalic;
}
