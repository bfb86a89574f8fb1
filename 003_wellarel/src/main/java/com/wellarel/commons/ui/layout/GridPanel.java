/*
 * Builds a GridLayout panel and adds the given components in order; the short form uses zero gaps.
 */
package com.wellarel.commons.ui.layout;

import java.awt.GridLayout;

@SuppressWarnings("serial")
public class GridPanel extends JInsetPanel{
    
    /**
     * The rows, columns and gaps lead the components, as in { 1, 2, 10, 10, left, right }.
     */
    public GridPanel(Object... components) {
        // Passes a default GridLayout and the argument array, wrapped as one element, to the
        // JInsetPanel constructor.
        super(new GridLayout(), new Object[] { components });
    }

    public GridPanel(Integer rows, Integer columns, Object... components) {
        this(rows, columns, 0, 0, components);
    }

    public GridPanel(Integer rows, Integer columns, Integer hgap, Integer vgap, Object... components) {
        super(new GridLayout(rows, columns, hgap, vgap));
        
        for (Object c : components)
            add(c);
    }
}
