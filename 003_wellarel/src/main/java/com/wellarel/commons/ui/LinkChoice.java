/*
 * Shows a row of strings as a single choice: the chosen entry is drawn as bold text and every
 * other entry as a link button whose click selects it. Any change to the choices, the selection or
 * the enabled state rebuilds the whole row. A selection made through setSelectedIndex then
 * notifies the item listeners, which are kept in the component's own listener list.
 */
package com.wellarel.commons.ui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row of links acting as a single choice: the chosen one is shown as
 * plain bold text, the others as links.
 */
public class LinkChoice extends JPanel implements ItemSelectable {
	/**
	 * Added in front of the links only when its text is non-empty.
	 */
	private final JLabel label;
	private String[] links = new String[0];
	/**
	 * Index into links of the chosen entry, or -1 for none; setSelectedIndex also accepts -1.
	 */
	private int selectedIndex = -1;

	public LinkChoice(String label, String... links) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		this.label = new JLabel(label);
		// label must be assigned before this call, because rebuild reads it; at this point
		// getSelectedItem is still null, so the first link is chosen.
		setLinks(links);
	}

	/**
	 * Replaces the choices, keeping the chosen item when it is still there
	 * (otherwise the first one is chosen).
	 */
	public void setLinks(String[] links) {
		String selected = getSelectedItem();
		// The array is cloned so that later changes to the caller's array do not alter the row; no
		// item event fires here even if the chosen index moves.
		this.links = links.clone();
		selectedIndex = links.length == 0 ? -1 : 0;
		// If the old choice was "B", new links {"A","B","C"} keep index 1 and {"X","Y"} fall back
		// to 0; with duplicate strings the last match wins.
		for (int i = 0; i < links.length; i++)
			if (links[i].equals(selected))
				selectedIndex = i;
		rebuild();
	}

	private void rebuild() {
		removeAll();
		if (label.getText() != null && label.getText().length() > 0)
			add(label);
		for (int i = 0; i < links.length; i++) {
			if (i == selectedIndex) {
				JLabel chosen = new JLabel(links[i]);
				chosen.setFont(chosen.getFont().deriveFont(Font.BOLD));
				add(chosen);
			} else {
				// Copied into a final local so that each listener selects its own position.
				final int index = i;
				LinkButton link = new LinkButton(links[i]);
				// Links follow the panel's enabled state; setEnabled rebuilds the row to pass on a
				// change.
				link.setEnabled(isEnabled());
				link.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setSelectedIndex(index);
					}
				});
				add(link);
			}
		}
		// Both calls are needed after swapping children, or the new row may keep the old layout on
		// screen.
		revalidate();
		repaint();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Repeats and out-of-range indexes are ignored silently, so listeners hear only of real
		// changes.
		if (index == selectedIndex || index < -1 || index >= links.length)
			return;
		selectedIndex = index;
		rebuild();
		fireItemStateChanged();
	}

	public String getSelectedItem() {
		return selectedIndex < 0 ? null : links[selectedIndex];
	}

	/**
	 * If the item appears more than once, each match calls setSelectedIndex, so the last one ends
	 * up chosen; an unknown item leaves the selection unchanged.
	 */
	public void setSelectedItem(String item) {
		for (int i = 0; i < links.length; i++)
			if (links[i].equals(item))
				setSelectedIndex(i);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		rebuild();
	}

	public Object[] getSelectedObjects() {
		// Returns null rather than an empty array when nothing is chosen.
		return selectedIndex < 0 ? null : new Object[] { getSelectedItem() };
	}

	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}

	private void fireItemStateChanged() {
		// The event always reports SELECTED for the new item, which is null after selecting -1;
		// the previous item gets no DESELECTED event.
		ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(), ItemEvent.SELECTED);
		for (ItemListener l : listenerList.getListeners(ItemListener.class))
			l.itemStateChanged(e);
	}
}
