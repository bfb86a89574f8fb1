/*
 * Paints a fixed 9 by 9 tree handle box; the type '+' adds a vertical bar, and any other character
 * draws only the minus.
 */
package com.wellarel.fastdraw.playbook.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The tree handle: a small box with a minus ('-', expanded) or a plus ('+', collapsed).
 */
public class NodeIcon implements Icon {
    private static final int SIZE = 9;

    private final char type;

    public NodeIcon(char type) {
        this.type = type;
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.WHITE);
        g.fillRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        // With SIZE 9 both bars run from offset 2 to 6 and cross at offset 4, the centre of the
        // outline spanning offsets 0 to 8.
        g.drawLine(x + 2, y + SIZE / 2, x + SIZE - 3, y + SIZE / 2);
        if (type == '+') {
            g.drawLine(x + SIZE / 2, y + 2, x + SIZE / 2, y + SIZE - 3);
        }
    }
}
