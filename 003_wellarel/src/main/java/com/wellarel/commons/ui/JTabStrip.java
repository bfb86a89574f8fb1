/*
 * Keeps a list of items as a row of labels drawn as tabs, with at most one selected, and serves as
 * an ItemSelectable. Clicks on a tab and the two arrow buttons all go through setSelectedIndex,
 * which repaints and then fires a deselect event followed by a select event. A tab finds its index
 * from its position in the tab panel, and that position equals the item's index in the list.
 */
package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A strip of tabs acting as a single-selection list. A click on a tab selects
 * it; when collapsing is allowed a click on the selected tab deselects it.
 * Optional arrow buttons select the previous or next tab.
 * The constructor's argument is the alignment of the tabs (0 left, 1 centre,
 * 2 right).
 */
public class JTabStrip extends JPanel implements ItemSelectable {
	public static final Color lightBlue = new Color(0xb4, 0xcd, 0xf0);
	public static final Color lighterBlue = new Color(0xdc, 0xe8, 0xfa);

	/**
	 * Each item's Tab sits at the same index in the tab panel.
	 */
	private final List<Object> items = new ArrayList<Object>();
	private final JPanel tabs;
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	/**
	 * -1 means no tab is selected.
	 */
	private int selectedIndex = -1;
	private boolean allowCollapse = true;
	private Insets margin = new Insets(2, 8, 2, 8);
	private Color activeBackground = lightBlue;
	private Color inactiveBackground = lighterBlue;

	public JTabStrip(int alignment) {
		super(new BorderLayout());
		setOpaque(false);
		// Any alignment other than 1 or 2 lines the tabs up on the left.
		tabs = new JPanel(new FlowLayout(alignment == 1 ? FlowLayout.CENTER
				: alignment == 2 ? FlowLayout.RIGHT : FlowLayout.LEFT, 2, 0));
		tabs.setOpaque(false);
		buttons.setOpaque(false);
		buttons.add(new JButton(new AbstractAction("<") {
			public void actionPerformed(ActionEvent e) {
				// With no selection (-1), "<" does nothing.
				if (selectedIndex > 0)
					setSelectedIndex(selectedIndex - 1);
			}
		}));
		buttons.add(new JButton(new AbstractAction(">") {
			public void actionPerformed(ActionEvent e) {
				// From no selection (-1), ">" selects the first tab when there is at least one.
				if (selectedIndex < items.size() - 1)
					setSelectedIndex(selectedIndex + 1);
			}
		}));
		add(tabs, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}

	private class Tab extends JLabel {
		Tab(Object item) {
			super(String.valueOf(item), SwingConstants.CENTER);
			setOpaque(false);
			// The margin is read when the tab is made; setMargin updates tabs that already exist.
			setBorder(BorderFactory.createEmptyBorder(margin.top, margin.left, margin.bottom, margin.right));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (!JTabStrip.this.isEnabled())
						return;
					int index = indexOfTab(Tab.this);
					// When collapsing is allowed, pressing the selected tab clears the selection;
					// otherwise pressing it again changes nothing.
					setSelectedIndex(index == selectedIndex && allowCollapse ? -1 : index);
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Tabs are repainted by setSelectedIndex's repaint of the whole strip, so each one
			// works out on paint whether it is active.
			boolean active = selectedIndex >= 0 && indexOfTab(this) == selectedIndex;
			g.setColor(active ? activeBackground : inactiveBackground);
			// The shape runs 6 pixels below the label, so its lower corners and bottom edge are
			// clipped and only the rounded top shows.
			g.fillRoundRect(0, 0, getWidth() - 1, getHeight() + 6, 8, 8);
			g.setColor(Colors.dark);
			g.drawRoundRect(0, 0, getWidth() - 1, getHeight() + 6, 8, 8);
			super.paintComponent(g);
		}
	}

	private int indexOfTab(Tab tab) {
		for (int i = 0; i < tabs.getComponentCount(); i++)
			if (tabs.getComponent(i) == tab)
				return i;
		return -1;
	}

	public void add(Object item) {
		items.add(item);
		tabs.add(new Tab(item));
		revalidate();
		repaint();
	}

	@Override
	public void removeAll() {
		items.clear();
		tabs.removeAll();
		selectedIndex = -1;
		revalidate();
		repaint();
	}

	public int indexOf(Object item) {
		return items.indexOf(item);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Indexes outside -1..size-1, and the current index, are ignored, so no events fire for
		// them.
		if (index < -1 || index >= items.size() || index == selectedIndex)
			return;
		Object old = getSelectedItem();
		selectedIndex = index;
		repaint();
		// The old item's DESELECTED event goes out before the new item's SELECTED event.
		if (old != null)
			fireItemStateChanged(old, ItemEvent.DESELECTED);
		if (index >= 0)
			fireItemStateChanged(items.get(index), ItemEvent.SELECTED);
	}

	public Object getSelectedItem() {
		return selectedIndex < 0 ? null : items.get(selectedIndex);
	}

	public void setSelectedItem(Object item) {
		// An item not in the strip gives -1, which clears the selection.
		setSelectedIndex(items.indexOf(item));
	}

	public void setButtonsVisible(boolean visible) {
		buttons.setVisible(visible);
	}

	public void setAllowCollapse(boolean allow) {
		allowCollapse = allow;
	}

	public void setMargin(Insets margin) {
		this.margin = margin;
		for (int i = 0; i < tabs.getComponentCount(); i++)
			((JLabel) tabs.getComponent(i)).setBorder(
					BorderFactory.createEmptyBorder(margin.top, margin.left, margin.bottom, margin.right));
		revalidate();
	}

	public void setActiveBackground(Color c) {
		activeBackground = c;
		repaint();
	}

	public void setInactiveBackground(Color c) {
		inactiveBackground = c;
		repaint();
	}

	public Object[] getSelectedObjects() {
		// Returns null, not an empty array, when nothing is selected.
		return selectedIndex < 0 ? null : new Object[] { getSelectedItem() };
	}

	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}

	private void fireItemStateChanged(Object item, int state) {
		ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, state);
		for (ItemListener l : listenerList.getListeners(ItemListener.class))
			l.itemStateChanged(e);
	}
}
