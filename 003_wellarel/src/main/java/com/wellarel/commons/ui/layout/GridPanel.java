package com.wellarel.commons.ui.layout;

import java.awt.GridLayout;

/**
 * Adds its components in order to a GridLayout; the rows and columns rules, including zeros, are
 * GridLayout's.
 */
@SuppressWarnings("serial")
public class GridPanel extends JInsetPanel{
    
    public GridPanel(int rows, int columns, Object... components) {
        this(rows, columns, 0, 0, components);
    }

    public GridPanel(int rows, int columns, int hgap, int vgap, Object... components) {
        super(new GridLayout(rows, columns, hgap, vgap));
        
        for (Object c : components)
            add(c);
    }
}
