/*
 * Describes a template font: attributes for family, size, styles, spacing and color, plus load and
 * save to a DataTree keyed by id. getFace builds AWT faces lazily and caches them by style bits,
 * and invalidate clears that cache after the fields change. A face comes from the family's font
 * file, found through the template's TemplateManager; failing that, it is derived from the
 * family's regular face or made from a system font named by the family's name or by family itself.
 * equals compares every stored field, while hashCode uses a subset of them.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.TemplateManager;

import java.io.File;
import java.util.Objects;

import org.simpleframework.xml.Attribute;

/** A named font of a template. The family names a Fontfamily of the template or a system font. */
public class Font
{
	/**
	 * sizeLabels and sizeSizes are parallel arrays of 17 entries each: entry i of one names entry
	 * i of the other.
	 */
	public static final String[] sizeLabels = {"6", "7", "8", "9", "10", "11", "12", "14", "16",
		"18", "20", "24", "28", "32", "36", "48", "72"};
	public static final float[] sizeSizes = {6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32,
		36, 48, 72};

	@Attribute (required = false)
	public String id;
	@Attribute (required = false)
	public String name;
	@Attribute (required = false)
	public String family = "SansSerif";
	@Attribute (required = false)
	public float size = 10;
	@Attribute (required = false)
	public boolean bold;
	@Attribute (required = false)
	public boolean italic;
	@Attribute (required = false)
	public boolean underline;
	@Attribute (required = false)
	public boolean scalable;
	@Attribute (required = false)
	public float characterspacing = 1f;
	@Attribute (required = false)
	public float linespacing;
	@Attribute (required = false)
	public float wordspacing;
	/** Hex RRGGBB. */
	@Attribute (required = false)
	public String color;

	/**
	 * Indexed by AWT style bits, with PLAIN 0, BOLD 1, ITALIC 2 and both 3. copy does not carry it
	 * over, so each copy builds its own faces.
	 */
	private transient java.awt.Font[] faces;

	public Font ()
	{
	}

	public Font (String id, String family, float size)
	{
		this.id = id;
		this.family = family;
		this.size = size;
	}

	/**
	 * Copies every stored field but not the face cache.
	 */
	private Font copy ()
	{
		Font f = new Font (id, family, size);
		f.name = name;
		f.bold = bold;
		f.italic = italic;
		f.underline = underline;
		f.scalable = scalable;
		f.characterspacing = characterspacing;
		f.linespacing = linespacing;
		f.wordspacing = wordspacing;
		f.color = color;
		return f;
	}

	public Fontfamily getFontFamily (LayoutTemplate template)
	{
		if (template != null && template.fontfamilies != null)
			for (Fontfamily ff : template.fontfamilies)
				if (ff.id != null && ff.id.equals (family))
					return ff;
		return null;
	}

	/** The face with the given style bits (java.awt.Font.BOLD/ITALIC) added to this font's own. */
	private java.awt.Font getFace (LayoutTemplate template, int extra)
	{
		if (faces == null)
			faces = new java.awt.Font[4];
		// ORing the extra bits with the font's own keeps the index between 0 and 3: a bold font
		// asked for its italic face gets 1 | 2 = 3, the bold-italic face.
		int style = extra | (bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0);
		if (faces[style] != null)
			return faces[style];
		java.awt.Font font = null;
		Fontfamily ff = getFontFamily (template);
		if (ff != null)
		{
			String file = style == java.awt.Font.PLAIN ? ff.regular : style == java.awt.Font.BOLD ? ff.bold
				: style == java.awt.Font.ITALIC ? ff.italic : ff.bolditalic;
			// Files are looked up only when the template's manager is a TemplateManager; otherwise
			// f stays null and the fallbacks below decide.
			File f = file == null || !(template.getTemplateManager () instanceof TemplateManager) ? null
				: ((TemplateManager) template.getTemplateManager ()).getFile (file, template.getTemplateFolder ());
			// createFont throws on a file that cannot be read or is not a valid font; font then
			// stays null and the fallbacks below apply.
			try
			{
				if (f != null)
					font = java.awt.Font.createFont (java.awt.Font.TRUETYPE_FONT, f).deriveFont (size);
			}
			catch (Exception e)
			{
			}
			// This applies only when the family has no file for this style but does have a regular
			// one; the style is then derived from the regular face.
			if (font == null && file == null && ff.regular != null && style != 0)
			{
				// The copy has bold and italic cleared, so its getFace with 0 loads the regular
				// file; its own cache leaves this one's untouched.
				Font plain = copy ();
				plain.bold = plain.italic = false;
				font = plain.getFace (template, 0).deriveFont (style);
			}
		}
		// The font is built at size 1 and then derived to size, because the constructor takes an
		// int size while size may be fractional, such as 10.5.
		if (font == null)
			font = new java.awt.Font (ff != null && ff.name != null ? ff.name : family, style, 1)
				.deriveFont (size);
		// The face is cached, so later calls for the same style return the same object until
		// invalidate runs.
		return faces[style] = font;
	}

	public java.awt.Font getFont (LayoutTemplate template)
	{
		return getFace (template, 0);
	}

	public java.awt.Font getBoldFont (LayoutTemplate template)
	{
		return getFace (template, java.awt.Font.BOLD);
	}

	public java.awt.Font getItalicFont (LayoutTemplate template)
	{
		return getFace (template, java.awt.Font.ITALIC);
	}

	public java.awt.Font getBoldItalicFont (LayoutTemplate template)
	{
		return getFace (template, java.awt.Font.BOLD | java.awt.Font.ITALIC);
	}

	/** Drops the faces made so far, after the fields changed. */
	public void invalidate ()
	{
		faces = null;
	}

	public boolean isUnderline ()
	{
		return underline;
	}

	public java.awt.Color getFontColor ()
	{
		// Parsing goes through the template Color, which gives black for a hex string it cannot
		// read.
		return color == null ? java.awt.Color.black : new Color (id, color).getColor ();
	}

	public void setFontColor (java.awt.Color c)
	{
		// The mask drops alpha, so opaque red is stored as FF0000.
		color = c == null ? null : String.format ("%06X", c.getRGB () & 0xFFFFFF);
	}

	public String getSizeName ()
	{
		// A whole size such as 12.0 gives "12", while 10.5 stays "10.5".
		return size == (int) size ? String.valueOf ((int) size) : String.valueOf (size);
	}

	public String getFriendlyName ()
	{
		return name == null ? id : name;
	}

	/** The font stored under id in fonts over base; null when fonts holds none. */
	public static Font load (String id, DataTree fonts, Font base)
	{
		DataTree t = fonts == null || id == null ? null : fonts.getDataTree (id);
		if (t == null)
			return null;
		// The base's fields, or the plain defaults, fill in every key the tree lacks.
		Font f = base == null ? new Font (id, "SansSerif", 10) : base.copy ();
		f.id = id;
		f.name = t.getString ("name", f.name);
		f.family = t.getString ("family", f.family);
		f.size = t.getFloat ("size", f.size);
		f.bold = t.getBoolean ("bold", f.bold);
		f.italic = t.getBoolean ("italic", f.italic);
		f.underline = t.getBoolean ("underline", f.underline);
		f.scalable = t.getBoolean ("scalable", f.scalable);
		f.characterspacing = t.getFloat ("characterspacing", f.characterspacing);
		f.linespacing = t.getFloat ("linespacing", f.linespacing);
		f.wordspacing = t.getFloat ("wordspacing", f.wordspacing);
		f.color = t.getString ("color", f.color);
		return f;
	}

	public static void delete (String id, DataTree fonts)
	{
		if (fonts != null && id != null)
			fonts.remove (id);
	}

	public void save (DataTree fonts)
	{
		// Name and color are written only when set, so loading over a base keeps the base's values
		// for them; every other field is always written.
		DataTree t = fonts.putDataTree (id);
		if (name != null)
			t.put ("name", name);
		t.put ("family", family);
		t.put ("size", Float.valueOf (size));
		t.put ("bold", Boolean.valueOf (bold));
		t.put ("italic", Boolean.valueOf (italic));
		t.put ("underline", Boolean.valueOf (underline));
		t.put ("scalable", Boolean.valueOf (scalable));
		t.put ("characterspacing", Float.valueOf (characterspacing));
		t.put ("linespacing", Float.valueOf (linespacing));
		t.put ("wordspacing", Float.valueOf (wordspacing));
		if (color != null)
			t.put ("color", color);
	}

	@Override
	public boolean equals (Object o)
	{
		if (!(o instanceof Font))
			return false;
		Font f = (Font) o;
		return Objects.equals (id, f.id) && Objects.equals (name, f.name)
			&& Objects.equals (family, f.family) && size == f.size && bold == f.bold
			&& italic == f.italic && underline == f.underline && scalable == f.scalable
			&& characterspacing == f.characterspacing && linespacing == f.linespacing
			&& wordspacing == f.wordspacing && Objects.equals (color, f.color);
	}

	@Override
	public int hashCode ()
	{
		// Only fields that equals also compares are used, so equal fonts hash alike.
		return Objects.hash (id, family, size, bold, italic);
	}

	@Override
	public String toString ()
	{
		return getFriendlyName () + ": " + family + " " + getSizeName ()
			+ (bold ? " bold" : "") + (italic ? " italic" : "");
	}
}
