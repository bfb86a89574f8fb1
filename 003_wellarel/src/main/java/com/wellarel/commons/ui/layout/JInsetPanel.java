package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Base of the layout panels: a JPanel with extra insets inside its border, chainable setters and
 * add(Object...), which takes a Component as is, a String or Icon as a label, an Integer as a gap
 * of that size (0: none) and an Object[] among them element by element. The ints and booleans such
 * an Object[] starts with are the arguments of the panel's layout (as in { 1, 5, 5, ok, cancel }
 * for a FlowPanel): the layout is made anew with the longest of its constructors they fit.
 */
@SuppressWarnings("serial")
public class JInsetPanel extends JPanel {

    /**
     * Read only by the constructor, so changing it leaves existing panels as they are.
     */
    private static boolean backgroundOpaque = true;

    private Insets insets = new Insets(0, 0, 0, 0);

    public JInsetPanel() {
        this(new java.awt.FlowLayout());
    }

    public JInsetPanel(LayoutManager layout) {
        super(layout);
        setOpaque(backgroundOpaque);
    }

    public JInsetPanel(LayoutManager layout, Object... components) {
        this(layout);
        for (Object c : components)
            add(c);
    }

    /**
     * Whether panels created from now on paint their background.
     */
    public static void setBackgroundOpaque(boolean opaque) {
        backgroundOpaque = opaque;
    }

    public JInsetPanel setInsets(int inset) {
        return setInsets(inset, inset, inset, inset);
    }

    public JInsetPanel setInsets(int top, int left, int bottom, int right) {
        insets = new Insets(top, left, bottom, right);
        revalidate();
        return this;
    }

    /**
     * Puts the border around the current one.
     */
    public JInsetPanel addBorder(Border border) {
        // The new border goes outside; the current one stays inside it.
        setBorder(getBorder() == null ? border : BorderFactory.createCompoundBorder(border, getBorder()));
        return this;
    }

    @Override
    public Insets getInsets() {
        Insets i = super.getInsets();
        // The extra insets are added inside the border's own insets, as a new object on each call.
        return new Insets(i.top + insets.top, i.left + insets.left, i.bottom + insets.bottom, i.right + insets.right);
    }

    public void add(Object... components) {
        for (Object o : components) {
            if (o instanceof Component)
                add((Component) o);
            else if (o instanceof String)
                add(new JLabel((String) o));
            else if (o instanceof Icon)
                add(new JLabel((Icon) o));
            else if (o instanceof Integer) {
                // A 0 adds nothing, so a gap can be switched off by passing 0.
                if ((Integer) o != 0)
                    add(new JSpacer((Integer) o, (Integer) o));
            } else if (o instanceof Object[]) {
                Object[] items = (Object[]) o;
                int n = applyLayoutArguments(items);
                // After the layout arguments, a FlowPanel takes one more leading Boolean as
                // avoidWrap.
                if (this instanceof FlowPanel && n < items.length && items[n] instanceof Boolean)
                    ((FlowPanel) this).avoidWrap = (Boolean) items[n++];
                // The rest goes through add(Object...) again, so arrays may nest.
                add(Arrays.copyOfRange(items, n, items.length));
            }
        }
    }

    /**
     * Makes the layout anew from the leading ints and booleans of items; returns how many it took.
     */
    private int applyLayoutArguments(Object[] items) {
        Constructor<?> best = null;
        for (Constructor<?> c : getLayout().getClass().getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            // Only a constructor with more parameters than the best so far, and no more than there
            // are items, is tried; of equal length the first found wins.
            boolean fits = types.length <= items.length && (best == null || types.length > best.getParameterCount());
            for (int i = 0; fits && i < types.length; i++)
                fits = types[i] == int.class && items[i] instanceof Integer || types[i] == boolean.class && items[i] instanceof Boolean;
            if (fits)
                best = c;
        }
        // With no fitting constructor taking arguments the layout stays and nothing is taken, so
        // leading Integers are then added as gaps.
        if (best == null || best.getParameterCount() == 0)
            return 0;
        try {
            setLayout((LayoutManager) best.newInstance(Arrays.copyOf(items, best.getParameterCount())));
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so that add(Object...) needs no throws clause.
            throw new IllegalArgumentException(e);
        }
        return best.getParameterCount();
    }
}
