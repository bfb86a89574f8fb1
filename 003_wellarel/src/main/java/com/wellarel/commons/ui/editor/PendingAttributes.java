package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.TextAttributes;

import java.awt.Color;

/**
 * An attribute change waiting to be applied to a text attributes container
 * from a caret position on: made by an {@link AttributeInfo} and applied
 * with {@link #apply()}.
 */
public class PendingAttributes {
	private final TextAttributes parent;
	private final AttributeInfo info;
	private final int position;
	/**
	 * Null means left unchanged.
	 */
	private Boolean bold, italic, underline;
	private Color foreground, background;
	/**
	 * Colours need their own flags because null is a real value that removes the colour.
	 */
	private boolean foregroundSet, backgroundSet;

	public PendingAttributes(TextAttributes parent, AttributeInfo info, int position) {
		this.parent = parent;
		this.info = info;
		this.position = position;
	}

	public void setBold(boolean b) {
		bold = b;
	}

	public void setItalic(boolean b) {
		italic = b;
	}

	public void setUnderline(boolean b) {
		underline = b;
	}

	/**
	 * @param c the colour, null to remove it
	 */
	public void setForeground(Color c) {
		foreground = c;
		foregroundSet = true;
	}

	/**
	 * @param c the colour, null to remove it
	 */
	public void setBackground(Color c) {
		background = c;
		backgroundSet = true;
	}

	/**
	 * Applies the pending changes to the parent attributes.
	 */
	public void apply() {
		// Only what was set is written, so apply can run more than once with the same result.
		if (bold != null)
			parent.setBold(bold);
		if (italic != null)
			parent.setItalic(italic);
		if (underline != null)
			parent.setUnderline(underline);
		if (foregroundSet)
			parent.setForeground(foreground);
		if (backgroundSet)
			parent.setBackground(background);
	}
}
