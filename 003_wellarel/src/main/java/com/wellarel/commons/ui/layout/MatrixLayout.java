/*
 * Lays out components in index order, left to right and then down, each sized to its cell. sizes
 * works out each column width and row height from the components' preferred or minimum sizes.
 * layoutSize adds gaps and insets to these for the size queries. layoutContainer optionally
 * rescales the column widths to the container's inner width before setting the bounds. Constraints
 * and names are ignored, so only the order of the components decides their cells.
 */
package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * A grid whose columns are as wide as their widest component and whose rows are as high as their
 * highest one; components are placed row by row and fill their cells. With cols 0 the column count
 * follows from rows. Scaled (the default), the columns share out the width of the container.
 */
@SuppressWarnings("serial")
public class MatrixLayout implements LayoutManager2, Serializable {

    private int rows, cols, hgap, vgap;
    private boolean scaled;

    public MatrixLayout(int rows, int cols) {
        this(rows, cols, 0, 0);
    }

    public MatrixLayout(int rows, int cols, int hgap, int vgap) {
        this(rows, cols, hgap, vgap, true);
    }

    public MatrixLayout(int rows, int cols, int hgap, int vgap, boolean scaled) {
        this.rows = rows;
        this.cols = cols;
        this.hgap = hgap;
        this.vgap = vgap;
        this.scaled = scaled;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    private int columns(Container parent) {
        int n = parent.getComponentCount();
        if (cols > 0)
            return cols;
        // For example, with rows 2, cols 0 and 5 components there are 3 columns; with both at 0,
        // all components share one row.
        return rows > 0 ? (n + rows - 1) / rows : Math.max(n, 1);
    }

    /** [0] column widths, [1] row heights */
    private int[][] sizes(Container parent, boolean preferred) {
        int n = parent.getComponentCount();
        // Forcing at least one column keeps the divisions valid when there are no components.
        int c = Math.max(columns(parent), 1);
        int[][] s = { new int[c], new int[(n + c - 1) / c] };
        for (int i = 0; i < n; i++) {
            Component comp = parent.getComponent(i);
            // A hidden component adds nothing to its column or row but still holds its cell index.
            if (!comp.isVisible())
                continue;
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            s[0][i % c] = Math.max(s[0][i % c], d.width);
            s[1][i / c] = Math.max(s[1][i / c], d.height);
        }
        return s;
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int[][] s = sizes(parent, preferred);
        Insets insets = parent.getInsets();
        return new Dimension(sum(s[0], hgap) + insets.left + insets.right, sum(s[1], vgap) + insets.top + insets.bottom);
    }

    private static int sum(int[] a, int gap) {
        // Starting at -gap gives n values n-1 gaps: [30, 40] with gap 5 sums to 75.
        int total = a.length > 0 ? -gap : 0;
        for (int v : a)
            total += v + gap;
        return total;
    }

    /**
     * Widths are scaled in proportion with integer division: [30, 60] to a total of 120 becomes
     * [40, 80]. All-zero widths stay zero.
     */
    private static void scale(int[] a, int total) {
        int used = 0;
        for (int v : a)
            used += v;
        for (int i = 0; i < a.length && used > 0; i++)
            a[i] = a[i] * total / used;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            // Cell sizes come from preferred sizes; when unscaled, the columns keep those widths
            // whatever the container's width.
            int[][] s = sizes(parent, true);
            Insets insets = parent.getInsets();
            if (scaled) {
                // The width left after the insets and the gaps between columns is shared out.
                scale(s[0], parent.getWidth() - insets.left - insets.right - hgap * (s[0].length - 1));
            }
            int c = s[0].length;
            int y = insets.top;
            for (int r = 0; r < s[1].length; r++) {
                int x = insets.left;
                // Component r * c + col fills the cell; the bound check stops at the end of a
                // partly filled last row.
                for (int col = 0; col < c && r * c + col < parent.getComponentCount(); col++) {
                    parent.getComponent(r * c + col).setBounds(x, y, s[0][col], s[1][r]);
                    x += s[0][col] + hgap;
                }
                y += s[1][r] + vgap;
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    /**
     * The layout sets no upper limit on the container's size.
     */
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
