package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.SwingUtilities;

/**
 * A FlowLayout panel whose preferred height follows the real width, so wrapped rows are given room
 * instead of being clipped.
 */
@SuppressWarnings("serial")
public class FlowPanel extends JInsetPanel {
    
    boolean avoidWrap;

    public FlowPanel(Object... components) {
        this(0, 0, 0, false, new Object[] { components });
    }

    public FlowPanel(Integer align, Object... components) {
        this(align, 0, 0, false, components);
    }

    public FlowPanel(Integer align, Integer hgap, Integer vgap, Object... components) {
        this(align, hgap, vgap, false, components);
    }

    public FlowPanel(Integer align, Integer hgap, Integer vgap, Boolean avoidWrap, Object... components) {
        super(new FlowLayout(align, hgap, vgap));
        this.avoidWrap = avoidWrap;
        
        for (Object c : components)
            add(c);
        
        // A resized ancestor can change this panel's width and so its wrapped height; revalidating
        // afterwards makes getPreferredSize run again at the new width.
        addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
            @Override
            public void ancestorResized(HierarchyEvent e) {
                if (! avoidWrap) {
                    // override any previous preferredSize by calculating and revalidating an appropriate height for the panel
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            revalidate();
                            repaint();
                        }
                    });
                }
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Before the panel has a width the wrapped height cannot be known, so FlowLayout's
        // single-row size is used.
        if (getWidth() != 0 && ! avoidWrap) {
            // determine the height for current panel width by allowing the layout to do its thing
            LayoutManager layout = getLayout();
            // Running the layout here moves the components so their bounds show the height the
            // current width needs.
            layout.layoutContainer(this);
            
            int maxY = getLayoutHeight();
            return new Dimension(getWidth(), maxY);
        }
        
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        // Tying the minimum to the preferred size stops parent layouts from shrinking the panel
        // and cutting off wrapped rows.
        return getPreferredSize();
    }
    
    /**
     * Determine the required height (by the preferred size of the components)
     */
    private int getLayoutHeight() {
        int maxY = 0;
        // Invisible components still count, using whatever bounds they last had.
        for (Component c : getComponents())
            maxY = Math.max(maxY, c.getY() + c.getHeight());
        
        // the vertical gap is added below the last row
        return maxY + ((FlowLayout)getLayout()).getVgap();
    }
    
}
