package com.wellarel.commons.ui.layout;

/**
 * Horizontal panel over TopLayout; defaults are LEFT alignment, no gap and no fill.
 */
public class TopPanel extends JInsetPanel {
	public TopPanel(Object ... components) {
		this(TopLayout.LEFT, 0, false, components);
	}

	public TopPanel(int alignment, Object ... components) {
		this(alignment, 0, false, components);
	}

	public TopPanel(int alignment, int gap, Object ... components) {
		this(alignment, gap, false, components);
	}

	public TopPanel(boolean fill, Object ... components) {
		this(TopLayout.LEFT, 0, fill, components);
	}

	public TopPanel(int alignment, int gap, boolean fill, Object ... components) {
		super(new TopLayout(alignment, gap, fill));
		// Components are added in argument order, which is the left-to-right order of the layout.
		for (Object c : components)
			add(c);
	}
}
