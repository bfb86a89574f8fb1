package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;

import org.simpleframework.xml.Attribute;

/** A named color of a template, given as hex RRGGBB. */
public class Color
{
	@Attribute (required = false)
	public String id;
	@Attribute (required = false)
	public String name;
	@Attribute (required = false)
	public String hex;

	public Color ()
	{
	}

	public Color (String id, String hex)
	{
		this.id = id;
		this.hex = hex;
	}

	public java.awt.Color getColor ()
	{
		try
		{
			// "#FF8000" and "FF8000" both give 0xFF8000, opaque. A null or unparsable hex gives
			// black.
			return new java.awt.Color (Integer.parseInt (hex.replace ("#", ""), 16));
		}
		catch (Exception e)
		{
			return java.awt.Color.black;
		}
	}

	/** The color stored under id in colors over base; null when colors holds none. */
	public static Color load (String id, DataTree colors, Color base)
	{
		String hex = colors == null || id == null ? null : colors.getString (id);
		if (hex == null)
			return null;
		Color color = new Color (id, hex);
		// Only the name is taken from base; the hex always comes from colors.
		color.name = base == null ? null : base.name;
		return color;
	}

	@Override
	public String toString ()
	{
		return (name == null ? id : name) + "=" + hex;
	}
}
