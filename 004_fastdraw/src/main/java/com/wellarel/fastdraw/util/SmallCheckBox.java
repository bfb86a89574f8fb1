/*
 * Provides a check box whose normal, selected and pressed looks come from four small images that
 * are loaded once from the classpath and shared by every instance. Each constructor calls the
 * matching JCheckBox constructor and then installs the images. The pressed image is picked when
 * asked for, from the current selection state.
 */
package com.wellarel.fastdraw.util;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 * A JCheckBox drawn with small custom icons.
 */
public class SmallCheckBox extends JCheckBox {

    private static final ImageIcon UNCHECKED_ICON;
    private static final ImageIcon CHECKED_ICON;
    private static final ImageIcon PRESSED_CHECKED_ICON;
    private static final ImageIcon PRESSED_UNCHECKED_ICON;

    static {
        UNCHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource("/com/wellarel/fastdraw/images/unchecked.png") );
        CHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource("/com/wellarel/fastdraw/images/checked.png") );
        PRESSED_CHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource("/com/wellarel/fastdraw/images/checked_pressed.png") );
        PRESSED_UNCHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource("/com/wellarel/fastdraw/images/unchecked_pressed.png") );
    }

    public SmallCheckBox() {
        super();
        initIcons();
    }

    public SmallCheckBox(Action a) {
        super(a);
        initIcons();
    }

    public SmallCheckBox(Icon icon) {
        super(icon);
        initIcons();
    }

    public SmallCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
        initIcons();
    }

    public SmallCheckBox(String text) {
        super(text);
        initIcons();
    }

    public SmallCheckBox(String text, Icon icon) {
        super(text, icon);
        initIcons();
    }

    public SmallCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        initIcons();
    }

    public SmallCheckBox(String text, boolean selected) {
        super(text, selected);
        initIcons();
    }

    /**
     * Runs after the superclass constructor, so it replaces any Icon passed to a constructor with
     * the shared unchecked image; the checked image is shown while isSelected is true.
     */
    private void initIcons() {
        setIcon(UNCHECKED_ICON);
        setSelectedIcon(CHECKED_ICON);
    }

    @Override
    public Icon getPressedIcon() {
        // Picked on each call because one stored pressed icon could not show whether the pressed
        // box is checked.
        return isSelected() ? PRESSED_CHECKED_ICON : PRESSED_UNCHECKED_ICON;
    }

}
