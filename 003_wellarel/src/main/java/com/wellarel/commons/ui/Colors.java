/*
 * Fixed RGB colours shared as constants. Color is immutable, so components can use these instances
 * directly.
 */
package com.wellarel.commons.ui;

import java.awt.Color;

/**
 * The shared colour palette of the applications.
 */
public class Colors {
	/**
	 * A dark grey with equal channels rather than pure black.
	 */
	public static final Color text = new Color(0x20, 0x20, 0x20);
	/**
	 * light, medium and dark form one blue-grey scale, from pale to deep.
	 */
	public static final Color light = new Color(0xee, 0xf2, 0xf8);
	public static final Color medium = new Color(0xc8, 0xd4, 0xe6);
	public static final Color dark = new Color(0x5a, 0x6e, 0x8c);
	public static final Color activated = new Color(0xff, 0xe8, 0xa0);
	public static final Color selection = new Color(0xb8, 0xcf, 0xf0);
	public static final Color highlight = new Color(0xdc, 0xe8, 0xfa);
	/**
	 * searchFound is a bright yellow, and searchHighlight is a stronger orange.
	 */
	public static final Color searchFound = new Color(0xff, 0xff, 0x60);
	public static final Color searchHighlight = new Color(0xff, 0xa0, 0x40);
	public static final Color tooltipbackground = new Color(0xff, 0xff, 0xe1);
}
