/*
 * Builds a JInsetPanel laid out by TopLayout and adds the given objects in order, so they sit in
 * one row. The shorter constructors supply LEFT alignment, gap 0 and no fill before delegating.
 */
package com.wellarel.commons.ui.layout;

public class TopPanel extends JInsetPanel {
	public TopPanel(Object ... components) {
		this(TopLayout.LEFT, 0, false, new Object[] { components });
	}

	public TopPanel(Integer alignment, Object ... components) {
		this(alignment, 0, false, components);
	}

	public TopPanel(Integer alignment, Integer gap, Object ... components) {
		this(alignment, gap, false, components);
	}

	public TopPanel(Boolean fill, Object ... components) {
		this(TopLayout.LEFT, 0, fill, components);
	}

	public TopPanel(Integer alignment, Integer gap, Boolean fill, Object ... components) {
		super(new TopLayout(alignment, gap, fill));
		for (Object c : components)
			add(c);
	}
}
