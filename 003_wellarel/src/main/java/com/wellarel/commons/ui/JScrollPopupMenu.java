/*
 * Before a popup menu is shown, checks whether it would be taller than the screen and, if so,
 * moves its items into a scroll pane limited to the screen height less a margin.
 */
package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * Popup menu that puts its items into a scroll pane when it would be taller
 * than the screen.
 */
public class JScrollPopupMenu extends JPopupMenu {
	@Override
	public void show(Component invoker, int x, int y) {
		GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
		// With no graphics configuration, the whole screen size from the toolkit is used as the
		// bounds.
		Rectangle screen = gc != null ? gc.getBounds() : new Rectangle(getToolkit().getScreenSize());
		int max = screen.height - 40;
		// A menu already wrapped by an earlier show holds just its scroll pane and is not wrapped
		// again.
		if (getPreferredSize().height > max && !(getComponentCount() == 1 && getComponent(0) instanceof JScrollPane)) {
			JPanel items = new JPanel(new GridLayout(0, 1));
			// Separators are left out of the column; adding a child to the panel takes it out of
			// the menu.
			for (Component c : getComponents())
				if (!(c instanceof JSeparator))
					items.add(c);
			removeAll();
			JScrollPane scroll = new JScrollPane(items);
			scroll.setBorder(null);
			scroll.getVerticalScrollBar().setUnitIncrement(16);
			Dimension d = items.getPreferredSize();
			// The pane is made wider by the scroll bar's width so the bar does not cover the
			// items; its height is the cap.
			scroll.setPreferredSize(new Dimension(d.width + scroll.getVerticalScrollBar().getPreferredSize().width, max));
			add(scroll);
		}
		super.show(invoker, x, y);
	}
}
