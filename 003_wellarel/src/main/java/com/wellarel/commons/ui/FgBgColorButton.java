/*
 * Shows a text colour and a background colour as two overlapping swatches and lets the user pick a
 * new one. A mouse release picks a swatch by which side of the anti-diagonal it falls on. The
 * colour dialog is opened later on the event queue, and a chosen colour is stored, repainted and
 * sent to every registered listener.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Text colour / background colour button, drawn as two overlapping swatches
 * like {@link ColorSwatchButton}: the upper-left one is the text colour, the
 * lower-right one the background. A new colour is reported to the action
 * with ID 1 and command {@link #FOREGROUND_COLOR} for the text, ID 2 and
 * command {@link #BACKGROUND_COLOR} for the background.
 */
public class FgBgColorButton extends JComponent {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	public static final String FOREGROUND_COLOR = "foreground-color";
	public static final String BACKGROUND_COLOR = "background-color";

	private Color foregroundValue = Color.black;
	private Color backgroundValue = Color.white;
	/**
	 * Holds the constructor's action, if any, followed by listeners added later.
	 */
	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	public FgBgColorButton(int size, Action action) {
		setPreferredSize(new Dimension(size, size));
		setFocusable(false);
		if (action != null)
			listeners.add(action);
		setToolTipText(resourceBundle.getString("color"));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Only releases inside the bounds count. With a 24x24 button, a release at (20,18)
				// gives 38 >= 24 and picks the background, while one at (3,5) gives 8 < 24 and
				// picks the text colour.
				if (isEnabled() && contains(e.getPoint()))
					// the upper-left triangle is the text colour
					chooseColor(e.getX() + e.getY() >= (getWidth() + getHeight()) / 2);
			}
		});
	}

	private void chooseColor(final boolean background) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The dialog is given the colour being edited, then the other colour, then the
				// flag, so it gets both colours whichever swatch was clicked.
				Color c = RecentColorChooser.showDialog(
						MessageFormat.format(resourceBundle.getString("choose.0"),
								resourceBundle.getString(background ? "background.color" : "text.color")),
						background ? backgroundValue : foregroundValue,
						background ? foregroundValue : backgroundValue, background);
				// A null result leaves both values unchanged and sends no event.
				if (c == null)
					return;
				if (background)
					setBackgroundValue(c);
				else
					setForegroundValue(c);
				ActionEvent e = new ActionEvent(FgBgColorButton.this, background ? 2 : 1,
						background ? BACKGROUND_COLOR : FOREGROUND_COLOR);
				// Iterating over a copy lets a listener add or remove listeners while being
				// notified.
				for (ActionListener l : new ArrayList<ActionListener>(listeners))
					l.actionPerformed(e);
			}
		});
	}

	public Color getForegroundValue() {
		return foregroundValue;
	}

	public void setForegroundValue(Color c) {
		foregroundValue = c;
		repaint();
	}

	public Color getBackgroundValue() {
		return backgroundValue;
	}

	public void setBackgroundValue(Color c) {
		backgroundValue = c;
		repaint();
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// For a 24-pixel square, w = 15 and x2 = 24 - 15 - 1 = 8. The swatches span 0..15 and
		// 8..23, so they overlap in 8..15.
		int w = getWidth() * 2 / 3 - 1, h = getHeight() * 2 / 3 - 1;
		int x2 = getWidth() - w - 1, y2 = getHeight() - h - 1;
		Color fg = isEnabled() ? foregroundValue : Color.lightGray;
		Color bg = isEnabled() ? backgroundValue : Color.white;
		Color line = isEnabled() ? getForeground() : Color.lightGray;
		// The background swatch is drawn first so the text swatch covers the overlap.
		g.setColor(bg);
		g.fillRect(x2, y2, w, h);
		g.setColor(line);
		g.drawRect(x2, y2, w, h);
		g.setColor(fg);
		g.fillRect(0, 0, w, h);
		g.setColor(line);
		g.drawRect(0, 0, w, h);
	}
}
