package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Puts all visible components in one row, bottom-aligned inside the insets, with no wrapping.
 */
public class BottomLayout implements LayoutManager, Serializable {
    /**
     * This value indicates that each row of components should be left-justified.
     */
    public static final int LEFT = 0;

    /**
     * This value indicates that each row of components should be centered.
     */
    public static final int CENTER = 1;

    /**
     * This value indicates that each row of components should be right-justified.
     */
    public static final int RIGHT = 2;

    /**
     * This value indicates whether components should be vertically filled
     * into the available height of the container or just just be set to
     * their preferred and let float within the available space. Defaults to false.
     */
    boolean fill;

    /**
     * This value indicates the horizontal gap (in pixels) which will be put
     * between the components when laid out. Defaults to 0.
     */
    int gap;

    /**
     * This value indicates the horizontal alignment of the components that has
     * been set when constructing the layout (LEFT, CENTER, or RIGHT). Defaults to LEFT.
     */
    int alignment;

    /**
     * Constructs a new bottom-layout manager with a LEFT alignment
     */
    public BottomLayout() {
        // Regions, ordering and names are ignored, because layout always walks the container's own
        // component list.
        gap = 0;
        alignment = LEFT;
        fill = false;
    }

    /**
     * Constructs a new bottom-layout manager with the specified alignment.
     *
     * @param align The alignement (LEFT, CENTER, or RIGHT).
     */
    public BottomLayout(int align) {
        gap = 0;
        alignment = align;
        fill = false;
    }

    /**
     * Constructs a new bottom-layout manager with the specified alignment
     * and horizontal gap (in pixels).
     *
     * @param align The alignement (LEFT, CENTER, or RIGHT).
     * @param hgap  The horizontal gap value (in pixels).
     */
    public BottomLayout(int align, int hgap) {
        gap = hgap;
        alignment = align;
        fill = false;
    }

    public BottomLayout(boolean vertFill) {
        gap = 0;
        alignment = LEFT;
        fill = vertFill;
    }

    public BottomLayout(int align, int hgap, boolean vertFill) {
        gap = hgap;
        alignment = align;
        fill = vertFill;
    }

    /**
     * Sets the alignment of the components to the value specified by align.
     *
     * @param align The alignment (LEFT, CENTER, or RIGHT).
     */
    public void setAlignment(int align
    ) {
        alignment = align;
    }

    /**
     * Gets the alignment currently in place for the components.
     *
     * @return The alignment (LEFT, CENTER, or RIGHT).
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the horizontal gap (in pixels) to the value specified by hgap.
     *
     * @param hgap The horizontal gap (in pixels).
     */
    public void setHgap(int hgap) {
        gap = hgap;
    }

    /**
     * Gets the horizontal gap (in pixels).
     *
     * @return The horizontal gap (in pixels).
     */
    public int getHgap() {
        return gap;
    }

    public void setFill(boolean vertFill) {
        fill = vertFill;
    }

    public boolean getFill() {
        return fill;
    }

    /**
     * Adds the specified component with the specified name to the layout.
     *
     * @param name The layout name.
     * @param comp The component.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Removes the specified component from the layout.
     *
     * @param comp The component.
     */
    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Returns the minimum size needed to layout the container.
     *
     * @param target The container.
     * @return A dimension with the minimum width and height.
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {
        // No smaller size is offered, so the row is never squeezed below its preferred width.
        return preferredLayoutSize(target);
    }

    /**
     * Returns the preferred size needed to layout the container.
     *
     * @param target The container.
     * @return A dimension with the preferred width and height.
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        int w = 0, h = 0;
        int n = target.getComponentCount();

        for (int i = 0; i < n; i++) {
            Component comp = target.getComponent(i);
            if (comp.isVisible()) {
                Dimension d = comp.getPreferredSize();
                // One gap is added after each visible component and the trailing one is taken off
                // below; for widths 40 and 60 with gap 5 that gives 40+5+60+5-5 = 105.
                w += d.width + gap;
                if (d.height > h) h = d.height;
            }
        }
        Insets insets = target.getInsets();
        int inx = insets.left + insets.right;
        int iny = insets.top + insets.bottom;
        // With no visible components this returns a width of -gap plus the insets.
        return new Dimension(w + inx - gap, h + iny);
    }

    /**
     * Lays out each component of the container at it's preferred width and height,
     * with the horizontal gap inserted in between each component, and with the specified alignment.
     *
     * @param target The container.
     */
    @Override
    public void layoutContainer(Container target) {
        Insets insets = target.getInsets();
        Dimension size = target.getSize();
        Dimension psize = preferredLayoutSize(target);
        int currentX = 0;

        switch (alignment) {
            case LEFT:
                currentX = insets.left;
                break;
            case CENTER:
                // Centers the row inside the insets; psize already holds both insets, so a width of
                // 200, insets of 10 each side and a preferred width of 120 give (200-120)/2+10 = 50.
                currentX = (size.width - psize.width) / 2 + insets.left;
                break;
            case RIGHT:
                // psize already holds both insets, so the row stops insets.right short of the
                // right edge.
                currentX = size.width - psize.width + insets.left;
                break;
            // An unknown alignment starts at x = 0, ignoring the left inset.
            default:
                break;
        }

        int n = target.getComponentCount();

        for (int i = 0; i < n; i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
                Dimension p = c.getPreferredSize();
                int height = p.height;
                // A component is never taller than the inner height; with fill on, every component
                // takes the whole inner height.
                if (fill || height > size.height - insets.bottom - insets.top) height = size.height - insets.bottom - insets.top;
                // y is measured up from the bottom inset, so components shorter than the row rest
                // on the bottom edge.
                c.setBounds(currentX, size.height - insets.bottom - height, p.width, height);
                currentX += p.width + gap;
            }
        }
    }
}
