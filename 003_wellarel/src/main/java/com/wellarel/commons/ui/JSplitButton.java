/*
 * Extends a button with a drop-down zone along its right edge, splitWidth pixels wide. The mouse
 * listener records whether a press began in that zone and tracks hovering over it for painting.
 * When the button fires, that press decides whether split listeners get splitButtonClicked and the
 * popup is shown, or they get buttonClicked and the ordinary action listeners run.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Button with an arrow part at its right side. A click on the arrow part (or
 * any click when it always drops down) shows the popup menu and reports
 * splitButtonClicked; a click on the rest reports buttonClicked.
 */
public class JSplitButton extends JButton {
	/**
	 * Listener of the two parts of the button.
	 */
	public interface SplitButtonActionListener extends EventListener {
		void buttonClicked(ActionEvent e);

		void splitButtonClicked(ActionEvent e);
	}

	private JPopupMenu popupMenu;
	private int arrowSize = 8;
	private int splitWidth = 22;
	private boolean alwaysShowSeparator;
	private boolean alwaysDropDown;
	private boolean highlightMenuButtonOnRollover;
	/**
	 * Set on each press and cleared after each firing, so a firing with no press counts as the
	 * main part unless always dropping down.
	 */
	private boolean onSplit;
	/**
	 * Hover state over the zone, used only to paint its highlight.
	 */
	private boolean overSplit;

	public JSplitButton() {
		this("");
	}

	public JSplitButton(String text) {
		super(text);
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// With width 100 and splitWidth 22, x >= 78 is the zone; the button is repainted
				// only when this state flips.
				boolean over = e.getX() >= getWidth() - splitWidth;
				if (over != overSplit) {
					overSplit = over;
					repaint();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				onSplit = e.getX() >= getWidth() - splitWidth;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				overSplit = false;
				repaint();
			}
		};
		addMouseListener(tracker);
		addMouseMotionListener(tracker);
	}

	@Override
	protected void fireActionPerformed(ActionEvent e) {
		// Read and then cleared before any listener runs, so nothing carries over to the next
		// firing.
		boolean split = alwaysDropDown || onSplit;
		onSplit = false;
		for (SplitButtonActionListener l : getSplitButtonActionListeners()) {
			if (split)
				l.splitButtonClicked(e);
			else
				l.buttonClicked(e);
		}
		// A split click shows the popup just below the button and never reaches the ordinary
		// action listeners; without a popup it only notifies the split listeners.
		if (split && popupMenu != null)
			popupMenu.show(this, 0, getHeight());
		else if (!split)
			super.fireActionPerformed(e);
	}

	public void addSplitButtonActionListener(SplitButtonActionListener l) {
		listenerList.add(SplitButtonActionListener.class, l);
	}

	public void removeSplitButtonActionListener(SplitButtonActionListener l) {
		listenerList.remove(SplitButtonActionListener.class, l);
	}

	public SplitButtonActionListener[] getSplitButtonActionListeners() {
		return listenerList.getListeners(SplitButtonActionListener.class);
	}

	/**
	 * Created on first request and kept, so items can be added straight to the returned menu.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null)
			popupMenu = new JPopupMenu();
		return popupMenu;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void setArrowSize(int arrowSize) {
		this.arrowSize = arrowSize;
		repaint();
	}

	public void setSplitWidth(int splitWidth) {
		this.splitWidth = splitWidth;
		// The preferred width includes splitWidth, so the layout is redone.
		revalidate();
	}

	public void setAlwaysShowSeparator(boolean b) {
		alwaysShowSeparator = b;
		repaint();
	}

	public void setAlwaysDropDown(boolean b) {
		alwaysDropDown = b;
	}

	public void setHighlightMenuButtonOnRollover(boolean b) {
		highlightMenuButtonOnRollover = b;
	}

	/**
	 * Size that fits the widest entry of the menu (text and icon) and the
	 * arrow part.
	 */
	public Dimension calcSize(JPopupMenu menu) {
		// Each menu item's text and icon are set on the button in turn through the superclass
		// setters so the superclass size is measured; the original text and icon are restored
		// afterwards. splitWidth is added once, to the widest result.
		String text = getText();
		Icon icon = getIcon();
		Dimension size = new Dimension(0, 0);
		for (int i = 0; i < menu.getComponentCount(); i++) {
			if (menu.getComponent(i) instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) menu.getComponent(i);
				super.setText(item.getText());
				super.setIcon(item.getIcon());
				Dimension d = super.getPreferredSize();
				size.width = Math.max(size.width, d.width);
				size.height = Math.max(size.height, d.height);
			}
		}
		super.setText(text);
		super.setIcon(icon);
		size.width += splitWidth;
		return size;
	}

	/**
	 * Size that fits the text and the arrow part.
	 */
	public Dimension calcSize(String text) {
		String old = getText();
		super.setText(text);
		Dimension d = super.getPreferredSize();
		super.setText(old);
		return new Dimension(d.width + splitWidth, d.height);
	}

	@Override
	public Dimension getPreferredSize() {
		// A preferred size set explicitly is returned unchanged, without adding the zone's width.
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Dimension d = super.getPreferredSize();
		return new Dimension(d.width + splitWidth, d.height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = getWidth() - splitWidth;
		// The highlight is inset by one pixel on the left and two at each edge.
		if (highlightMenuButtonOnRollover && overSplit && isEnabled()) {
			g.setColor(Colors.highlight);
			g.fillRect(x + 1, 2, splitWidth - 3, getHeight() - 4);
		}
		if (alwaysShowSeparator || getModel().isRollover()) {
			g.setColor(Color.gray);
			g.drawLine(x, 4, x, getHeight() - 5);
		}
		// With splitWidth 22, arrowSize 8 and height 24: ax = x + 7 and ay = (24 - 4) / 2 = 10,
		// giving a down-pointing triangle 8 wide and 4 tall, centred in the zone.
		int ax = x + (splitWidth - arrowSize) / 2, ay = (getHeight() - arrowSize / 2) / 2;
		Polygon p = new Polygon(new int[] { ax, ax + arrowSize, ax + arrowSize / 2 },
				new int[] { ay, ay, ay + arrowSize / 2 }, 3);
		g.setColor(isEnabled() ? getForeground() : Color.gray);
		g.fillPolygon(p);
	}
}
