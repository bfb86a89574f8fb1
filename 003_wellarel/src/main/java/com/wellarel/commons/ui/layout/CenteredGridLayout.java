/*
 * Lets GridLayout place every cell, then moves only the components of a partly filled last row
 * sideways so that row is centred; their sizes and y stay as set.
 */
package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A GridLayout that centres the components of a partly filled last row.
 */
@SuppressWarnings("serial")
public class CenteredGridLayout extends GridLayout {

    public CenteredGridLayout(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        int n = parent.getComponentCount();
        // With rows fixed, the column count follows from the component count; with rows 0, the
        // given column count applies.
        int cols = getRows() > 0 ? (n + getRows() - 1) / getRows() : getColumns();
        if (n == 0 || cols == 0 || n % cols == 0)
            return;
        int first = n - n % cols;
        Component c = parent.getComponent(first);
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        // For example, 7 components in 3 columns leave one at index 6, so used is that cell's
        // width and it lands in the middle.
        int used = (n - first) * (c.getWidth() + getHgap()) - getHgap();
        int x = insets.left + (width - used) / 2;
        for (int i = first; i < n; i++) {
            Component comp = parent.getComponent(i);
            comp.setLocation(x, comp.getY());
            x += comp.getWidth() + getHgap();
        }
    }
}
