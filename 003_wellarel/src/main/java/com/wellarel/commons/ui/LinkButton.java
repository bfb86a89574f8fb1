/*
 * Turns a Swing button into an underlined link. Both constructors finish with init, which removes
 * the button's fill, border, focus ring and margin, sets a fixed link colour and a hand cursor,
 * and underlines the font.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button drawn as an underlined hyperlink.
 */
public class LinkButton extends JButton {
	public LinkButton(String text) {
		super(text);
		init();
	}

	public LinkButton(Action action) {
		super(action);
		init();
	}

	private void init() {
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setForeground(new Color(0x1a, 0x4e, 0xb0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The underline is derived from the current font, so the size and style set by the look
		// and feel stay as they are.
		setFont(getFont().deriveFont(Collections.singletonMap(
				TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
	}
}
