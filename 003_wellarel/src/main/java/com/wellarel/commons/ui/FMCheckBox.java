package com.wellarel.commons.ui;

import javax.swing.JCheckBox;

/**
 * Check box in the applications' style: transparent, no focus ring.
 */
public class FMCheckBox extends JCheckBox {
	public FMCheckBox(String text) {
		super(text);
		// Not opaque, so the parent's background shows through.
		setOpaque(false);
		setFocusPainted(false);
	}
}
