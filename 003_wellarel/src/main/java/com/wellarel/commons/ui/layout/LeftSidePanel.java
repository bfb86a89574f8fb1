package com.wellarel.commons.ui.layout;

/**
 * Vertical panel over LeftSideLayout; defaults are TOP alignment, no gap and no fill.
 */
public class LeftSidePanel extends JInsetPanel {
	public LeftSidePanel(Object ... components) {
		this(LeftSideLayout.TOP, 0, false, components);
	}

	public LeftSidePanel(int alignment, Object ... components) {
		this(alignment, 0, false, components);
	}

	public LeftSidePanel(int alignment, int gap, Object ... components) {
		this(alignment, gap, false, components);
	}

	public LeftSidePanel(boolean fill, Object ... components) {
		this(LeftSideLayout.TOP, 0, fill, components);
	}

	public LeftSidePanel(int alignment, int gap, boolean fill, Object ... components) {
		super(new LeftSideLayout(alignment, gap, fill));
		// Components are added in argument order, which is the top-to-bottom order of the layout.
		for (Object c : components)
			add(c);
	}
}
