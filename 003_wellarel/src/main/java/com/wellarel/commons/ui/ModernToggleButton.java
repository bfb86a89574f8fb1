package com.wellarel.commons.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Flat toggle button drawn as one segment of a button group.
 * Styles: 1 the right end, 2 a middle segment, 3 the left end.
 */
public class ModernToggleButton extends JToggleButton {
	/**
	 * Style 3 has no constant. Any value other than 1 or 2 draws the left end.
	 */
	private static final int END_RIGHT = 1, MIDDLE = 2;

	private int buttonStyle = MIDDLE;

	public ModernToggleButton() {
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(3, 6, 3, 6));
	}

	public ModernToggleButton(ImageIcon icon, int style) {
		this();
		setIcon(icon);
		setButtonStyle(style);
	}

	public void setButtonStyle(int style) {
		buttonStyle = style;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		Rendering.push(g2, Rendering.normalRenderingHints);
		int w = getWidth(), h = getHeight(), r = 8;
		// round only the outer ends of the group
		int x = buttonStyle == END_RIGHT || buttonStyle == MIDDLE ? -r : 0;
		// With w = 40 and r = 8: a middle segment spans -8 to 47, so both rounded sides are
		// clipped. The right end spans -8 to 39, and the left end spans 0 to 47.
		int width = w + (buttonStyle == MIDDLE ? 2 * r : r) - 1;
		g2.setColor(isSelected() ? Colors.selection : getModel().isRollover() ? Colors.highlight : Colors.light);
		g2.fillRoundRect(x, 0, width, h - 1, r, r);
		g2.setColor(Colors.dark);
		g2.drawRoundRect(x, 0, width, h - 1, r, r);
		// The divider is drawn where the segment's own right edge is clipped away.
		if (buttonStyle != END_RIGHT)
			g2.drawLine(w - 1, 0, w - 1, h - 1);
		Rendering.pop(g2);
		g2.dispose();
		super.paintComponent(g);
	}
}
