/*
 * Lines up a container's visible children left to right, each placed at the top inset at its
 * preferred width, with a fixed gap between neighbours. preferredLayoutSize sums the widths and
 * gaps and takes the tallest child. layoutContainer uses that size to pick the row's starting x
 * for the alignment, then sets each child's bounds in order. Heights are stretched to the inner
 * height when fill is set. The add and remove hooks are empty because the layout keeps no
 * per-component state.
 */
package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class TopLayout implements LayoutManager, Serializable {
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	/**
	 * gap is the horizontal space between consecutive visible children. alignment takes LEFT,
	 * CENTER or RIGHT; any other value leaves the row starting at x 0.
	 */
	int gap = 0, alignment = LEFT;
	boolean fill = false;

	public TopLayout() {
	}

	public TopLayout(int alignment) {
		this.alignment = alignment;
	}

	public TopLayout(int alignment, int gap) {
		this.alignment = alignment;
		this.gap = gap;
	}

	public TopLayout(boolean fill) {
		this.fill = fill;
	}

	public TopLayout(int alignment, int gap, boolean fill) {
		this.alignment = alignment;
		this.gap = gap;
		this.fill = fill;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setHgap(int gap) {
		this.gap = gap;
	}

	public int getHgap() {
		return gap;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public boolean getFill() {
		return fill;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension preferredLayoutSize(Container parent) {
		int width = 0, height = 0;

		// /// CALCULANDO EL TAMAÑO PREFERIDO DE LAS COMPONENTES
		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component component = parent.getComponent(i);
			if (!component.isVisible())
				continue;

			Dimension d = component.getPreferredSize();
			// A gap follows each visible child, and the surplus final gap is removed on return:
			// widths 30 and 40 with gap 10 give 80 - 10 = 70.
			width += d.width + gap;
			if (d.height > height)
				height = d.height;
		}
		Insets insets = parent.getInsets();

		int inx = insets.left + insets.right;
		int iny = insets.top + insets.bottom;

		return new Dimension(width + inx - gap, height + iny);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		Dimension size = parent.getSize();
		Dimension psize = preferredLayoutSize(parent);

		int currentX = 0;
		switch (alignment) {
		case LEFT:
			currentX = insets.left;
			break;
		case CENTER:
			// Centers the preferred row inside the insets, e.g. width 200, insets 10+10, preferred
			// 80 (insets included) gives (200-80)/2+10 = 70.
			currentX = (size.width - psize.width) / 2 + insets.left;
			break;
		case RIGHT:
			// The row ends at the right inset: width 200, insets 10+10, preferred 80 gives 200 -
			// 80 + 10 = 130, and 60 of content ends at 190.
			currentX = size.width - psize.width + insets.left;
			break;
		}
		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			Dimension p = c.getPreferredSize();

			int height = p.height;
			// Inner height is the container height less the top and bottom insets. A taller child
			// is cut to it even when fill is off.
			if ((fill) || (height > size.height - insets.bottom - insets.top))
				height = size.height - insets.bottom - insets.top;
			// Only the height is stretched or cut. Each child keeps its preferred width, and x
			// moves on by that width plus the gap.
			c.setBounds(currentX, insets.top, p.width, height);
			currentX += p.width + gap;
		}
	}
}
