/*
 * A content panel whose TitleBorder paints a bar at the top and an outline around it. The border
 * insets reserve the bar height plus inset, so children never cover the bar. For a collapsible
 * panel, a click in the bar flips the collapsed state. Collapsing hides the children and cuts the
 * preferred height to the bar.
 */
package com.wellarel.commons.ui.layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;

/**
 * A panel under a coloured title bar; a collapsible one opens and closes when the title bar is
 * clicked and, closed, shows only the bar.
 */
@SuppressWarnings("serial")
public class JTitledPanel extends JInsetPanel {

    public static Color lighterBlue = new Color(232, 238, 247);
    public static Color lightBlue = new Color(200, 215, 235);
    public static Color darkBlue = new Color(40, 70, 120);

    /**
     * Bar height in pixels; the border insets, the painting, the click test and the collapsed
     * height all use it.
     */
    protected int nameAreaHeight = 20;
    private String title;
    private boolean collapsible;
    private boolean collapsed;
    /**
     * Extra padding inside the outline, added on every side.
     */
    private int inset;

    public JTitledPanel(String title, LayoutManager layout) {
        this(title, layout, false);
    }

    public JTitledPanel(String title, JComponent content) {
        this(title, new BorderLayout());
        add(content);
    }

    public JTitledPanel(String title, LayoutManager layout, boolean collapsible) {
        super(layout);
        this.title = title;
        this.collapsible = collapsible;
        setBackground(lighterBlue);
        setBorder(new TitleBorder());
        if (collapsible)
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getY() < nameAreaHeight)
                        setCollapsed(!isCollapsed());
                }
            });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setInset(int inset) {
        this.inset = inset;
        revalidate();
    }

    public boolean isCollapsed() {
        // A panel made without collapsible never reports itself collapsed, even after
        // setCollapsed(true).
        return collapsible && collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // Children are hidden rather than removed, so opening the panel again restores them.
        for (Component c : getComponents())
            c.setVisible(!isCollapsed());
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The width covers the bold title, a "- " prefix and 12 pixels of padding so the bar text
        // fits; the collapsed height is the bar plus 2 pixels for the outline.
        int titleWidth = getFontMetrics(getFont().deriveFont(Font.BOLD)).stringWidth("- " + (title == null ? "" : title)) + 12;
        return new Dimension(Math.max(d.width, titleWidth), isCollapsed() ? nameAreaHeight + 2 : d.height);
    }

    private class TitleBorder extends AbstractBorder {
        @Override
        public Insets getBorderInsets(Component c) {
            // The top inset is the bar, the 1-pixel outline and the padding.
            return new Insets(nameAreaHeight + 1 + inset, inset + 1, inset + 1, inset + 1);
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(lightBlue);
            g.fillRect(x, y, width, nameAreaHeight);
            g.setColor(darkBlue);
            g.drawRect(x, y, width - 1, height - 1);
            g.setFont(g.getFont().deriveFont(Font.BOLD));
            // This centres the baseline in the bar: a 20-pixel bar with ascent 12 gives (20 + 12)
            // / 2 - 2 = 14.
            int textY = y + (nameAreaHeight + g.getFontMetrics().getAscent()) / 2 - 2;
            g.drawString((collapsible ? (isCollapsed() ? "+ " : "- ") : "") + (title == null ? "" : title), x + 6, textY);
        }
    }
}
