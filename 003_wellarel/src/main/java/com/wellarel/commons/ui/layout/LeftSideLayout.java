/*
 * Stacks a container's visible children top to bottom, each placed at the left inset at its
 * preferred height, with a fixed gap between neighbours. preferredLayoutSize sums the heights and
 * gaps and takes the widest child. layoutContainer calls it to find where the stack starts for the
 * chosen vertical alignment, then walks the children in order and sets their bounds. Children keep
 * their preferred width, stretched to the inner width when fill is set. No per-component
 * constraints are kept, so the add and remove hooks do nothing.
 */
package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class LeftSideLayout implements LayoutManager, Serializable {
	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int BOTTOM = 2;

	/**
	 * gap is the vertical space between consecutive visible children. alignment takes TOP, CENTER
	 * or BOTTOM; any other value falls through the switch in layoutContainer, so the stack starts
	 * at y 0.
	 */
	int gap = 0, alignment = TOP;
	boolean fill = false;

	public LeftSideLayout() {
	}

	public LeftSideLayout(int alignment) {
		this.alignment = alignment;
	}

	public LeftSideLayout(int alignment, int gap) {
		this.alignment = alignment;
		this.gap = gap;
	}

	public LeftSideLayout(boolean fill) {
		this.fill = fill;
	}

	public LeftSideLayout(int alignment, int gap, boolean fill) {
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

	public void setVgap(int gap) {
		this.gap = gap;
	}

	public int getVgap() {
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

	/**
	 * Minimum size is the preferred size, so the parent is told the stack cannot shrink below its
	 * preferred heights.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension preferredLayoutSize(Container parent) {
		int width = 0, height = 0;

		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component component = parent.getComponent(i);
			if (!component.isVisible())
				continue;

			Dimension d = component.getPreferredSize();
			// A gap follows every visible child, and the last one is taken off on return: three
			// children 20 high with gap 5 give 75 - 5 = 70. With no visible children the height
			// comes out as the insets minus one gap.
			height += d.height + gap;
			if (d.width > width)
				width = d.width;
		}
		Insets insets = parent.getInsets();

		int inx = insets.left + insets.right;
		int iny = insets.top + insets.bottom;

		return new Dimension(width + inx, height + iny - gap);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		Dimension size = parent.getSize();
		Dimension psize = preferredLayoutSize(parent);

		int currentY = 0;
		switch (alignment) {
		case TOP:
			currentY = insets.top;
			break;
		case CENTER:
			// Centers the preferred block inside the insets, e.g. height 100, insets 5+5,
			// preferred 40 (insets included) gives (100-40)/2+5 = 35.
			currentY = (size.height - psize.height) / 2 + insets.top;
			break;
		case BOTTOM:
			// The stack ends at the bottom inset: height 100, insets 5+5, preferred 40 gives 100 -
			// 40 + 5 = 65, and 30 of content ends at 95.
			currentY = size.height - psize.height + insets.top;
			break;
		}
		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponent(i);
			if (!c.isVisible())
				continue;
			Dimension p = c.getPreferredSize();

			int width = p.width;
			// Inner width is the container width less the left and right insets. A child wider
			// than that is cut to it even when fill is off.
			if ((fill) || (width > size.width - insets.left - insets.right)) {
				width = size.width - insets.left - insets.right;
			}
			c.setBounds(insets.left, currentY, width, p.height);
			// Hidden children were skipped above, so they take neither space nor a gap.
			currentY += p.height + gap;
		}
	}
}
