package com.wellarel.commons.ui.layout;

/**
 * Adds its components in order to a BottomLayout, which puts them in one bottom-aligned row.
 */
@SuppressWarnings("serial")
public class BottomPanel extends JInsetPanel {
    
    /**
     * Constructor for no gap and not filling vertically
     */
    public BottomPanel(Object... components) {
        // Alignment 0 is BottomLayout.LEFT.
        this(0, 0, false, new Object[] { components });
    }

    /**
     * Constructor for alignment and not filling vertically
     */
    public BottomPanel(Integer align, Object... components) {
        this(align, 0, false, components);
    }

    /**
     * Constructor for alignment and horizontal gap and not filling vertically
     */
    public BottomPanel(Integer align, Integer hgap, Object... components) {
        this(align, hgap, false, components);
    }

    /**
     * Constructor for no gap and setting vertical filling
     *
     * @param vertFill indicates whether components should be vertically filled
     *                 into the available height of the container.
     */
    public BottomPanel(Boolean vertFill, Object... components) {
        this(0, 0, vertFill, components);
    }

    /**
     * Constructor for all settable values.
     *
     * @param align    indicates the alignment of the components
     *                 (LEFT, CENTER, or RIGHT).
     * @param hgap     provides the horizontal gap (in pixels) which will be put
     *                 between the components when laid out.
     * @param vertFill indicates whether components should be vertically filled
     *                 into the available height of the container.
     */
    public BottomPanel(Integer align, Integer hgap, Boolean vertFill, Object... components) {
        super(new BottomLayout(align, hgap, vertFill));
        
        // Each entry is handed to the panel's add(Object) overload, so the types it accepts are
        // set by JInsetPanel.
        for (Object c : components)
            add(c);
    }
}
