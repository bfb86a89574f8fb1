package com.wellarel.commons.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Flat toolbar button whose background lights up while the mouse is over it
 * or while it is selected. Without shown text the text becomes the tooltip.
 */
public class HoverButton extends JButton {
	public HoverButton(Action action) {
		super(action);
		init();
	}

	public HoverButton(String text, ImageIcon icon) {
		this(text, icon, null, false);
	}

	public HoverButton(String text, ImageIcon icon, Action action) {
		this(text, icon, action, false);
	}

	/**
	 * @param showText true to show the text under the icon, false to show
	 *            it as the tooltip only
	 */
	public HoverButton(String text, ImageIcon icon, Action action, boolean showText) {
		if (action != null) {
			setHideActionText(!showText);
			setAction(action);
		}
		// These calls come after setAction so that the given icon, text and tooltip replace those
		// the action supplied. A null icon clears the action's icon.
		setIcon(icon);
		setText(showText ? text : null);
		setToolTipText(text);
		// The action command is the text even when that text is only a tooltip.
		// fireActionPerformed() sends this command.
		setActionCommand(text);
		if (showText) {
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
		}
		init();
	}

	private void init() {
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(2, 2, 2, 2));
	}

	/**
	 * Notifies the listeners as a click would.
	 */
	public void fireActionPerformed() {
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		ButtonModel m = getModel();
		// The background is drawn only while the button is enabled and hovered, selected or
		// pressed. Otherwise the button is transparent, because its content area is not filled.
		if (isEnabled() && (m.isRollover() || m.isSelected() || m.isPressed())) {
			// Paint on a copy so the hints and colour do not reach super.paintComponent, which
			// draws the icon and text over this background.
			Graphics2D g2 = (Graphics2D) g.create();
			Rendering.push(g2, Rendering.normalRenderingHints);
			g2.setColor(m.isPressed() || m.isSelected() ? Colors.selection : Colors.highlight);
			// Width - 1 and height - 1 keep the right and bottom edges of the outline inside the
			// component.
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
			g2.setColor(Colors.medium);
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
			Rendering.pop(g2);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
