/*
 * Builds a JInsetPanel laid out by LeftSideLayout and adds the given objects in order, so they
 * stack top to bottom. The shorter constructors supply TOP alignment, gap 0 and no fill, then
 * delegate to the four-argument one.
 */
package com.wellarel.commons.ui.layout;

public class LeftSidePanel extends JInsetPanel {
	public LeftSidePanel(Object ... components) {
		this(LeftSideLayout.TOP, 0, false, new Object[] { components });
	}

	public LeftSidePanel(Integer alignment, Object ... components) {
		this(alignment, 0, false, components);
	}

	public LeftSidePanel(Integer alignment, Integer gap, Object ... components) {
		this(alignment, gap, false, components);
	}

	public LeftSidePanel(Boolean fill, Object ... components) {
		this(LeftSideLayout.TOP, 0, fill, components);
	}

	public LeftSidePanel(Integer alignment, Integer gap, Boolean fill, Object ... components) {
		super(new LeftSideLayout(alignment, gap, fill));
		for (Object c : components)
			add(c);
	}
}
