/*
 * Builds a JInsetPanel laid out by MatrixLayout with the given rows, columns and gaps, and adds
 * each supplied object in order. Gaps default to 0.
 */
package com.wellarel.commons.ui.layout;

public class MatrixPanel extends JInsetPanel {
	public MatrixPanel(Object ... components) {
		this(0, 0, new Object[] { 0, components });
	}

	public MatrixPanel(Integer rows, Integer cols, Object ... components) {
		this(rows, cols, 0, 0, components);
	}

	public MatrixPanel(Integer rows, Integer cols, Integer hgap, Integer vgap, Object ... components) {
		super(new MatrixLayout(rows, cols, hgap, vgap));
		for (Object c : components)
			add(c);
	}
}
