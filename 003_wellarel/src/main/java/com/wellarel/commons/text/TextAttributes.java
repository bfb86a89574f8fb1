package com.wellarel.commons.text;

import java.awt.Color;

/**
 * The text style in effect at a point of the html: each opening tag starts new attributes on top
 * of its parent's, which they inherit until changed; the root stands for the text outside any tag.
 */
public class TextAttributes {
	private final TextAttributes parent;
	private final String tag;
	private final int start;
	/**
	 * Stays -1 until setEnd is called.
	 */
	private int end = -1;
	private boolean bold, italic, underline;
	/**
	 * The root's defaults are black text and no background (null).
	 */
	private Color foreground = Color.black, background;

	public TextAttributes() {
		this(null, null, 0);
	}

	public TextAttributes(TextAttributes parent, String tag, int start) {
		this.parent = parent;
		this.tag = tag;
		this.start = start;
		// A child copies its parent's style once, at creation, so later changes to the parent do
		// not reach an existing child.
		if (parent != null) {
			bold = parent.bold;
			italic = parent.italic;
			underline = parent.underline;
			foreground = parent.foreground;
			background = parent.background;
		}
	}

	public TextAttributes getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** the opening tag, null for the root */
	public String getTag() {
		return tag;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}
}
