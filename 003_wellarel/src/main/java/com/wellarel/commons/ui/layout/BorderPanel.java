/*
 * Builds a BorderLayout panel from up to five components, where each component's position in the
 * argument list picks its region. The shorter constructors delegate with zero gaps or with equal
 * horizontal and vertical gaps.
 */
package com.wellarel.commons.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;

@SuppressWarnings("serial")
public class BorderPanel extends JInsetPanel {
    
    /**
     * Constructor for no gap
     */
    public BorderPanel(Component... components) {
        this(0, 0, components);
    }

    /**
     * Constructor for equal gaps
     */
    public BorderPanel(int gap, Component... components) {
        this(gap, gap, components);
    }

    /**
     * Constructor for settable gaps
     */
    public BorderPanel(int hgap, int vgap, Component... components) {
        super(new BorderLayout(hgap, vgap));
        
        // More than five components is rejected; fewer is allowed.
        if (components.length > 5)
            throw new IllegalArgumentException("components.length > 5");
        
        // Regions go CENTER, NORTH, WEST, SOUTH, EAST, so two components fill CENTER and NORTH.
        // Indexing past a short array throws and is swallowed, leaving that region empty.
        try {
            add(components[0], BorderLayout.CENTER);
        } catch (Exception e) {
            // ignore
        }
        try {
            add(components[1], BorderLayout.NORTH);
        } catch (Exception e) {
            // ignore
        }
        try {
            add(components[2], BorderLayout.WEST);
        } catch (Exception e) {
            // ignore
        }
        try {
            add(components[3], BorderLayout.SOUTH);
        } catch (Exception e) {
            // ignore
        }
        try {
            add(components[4], BorderLayout.EAST);
        } catch (Exception e) {
            // ignore
        }
    }
}
