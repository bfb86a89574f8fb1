package com.wellarel.commons.ui.layout;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An invisible component of a fixed size, used as a gap.
 */
@SuppressWarnings("serial")
public class JSpacer extends JComponent {

    public JSpacer(int width, int height) {
        // Preferred, minimum and maximum are all one size, so layouts neither stretch nor shrink
        // the gap.
        Dimension d = new Dimension(width, height);
        setPreferredSize(d);
        setMinimumSize(d);
        setMaximumSize(d);
    }
}
