/*
 * Keeps an ordered list of items, each with its own check box, and re-sends each box's item events
 * to this panel's listeners with the item as the event's subject. Items and boxes sit in two
 * parallel lists that stay index-aligned, and selection is read from and set on the boxes.
 */
package com.wellarel.commons.ui;

import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of check boxes, one per item. Items that are
 * {@link CheckListItem}s are labelled with their name and, when asked, show
 * their own component beside the check box.
 */
public class JCheckList<T> extends JPanel implements ItemSelectable {
	/**
	 * An item that supplies its label and an extra component.
	 */
	public interface CheckListItem {
		String getName();

		JComponent getItemComponent();
	}

	/**
	 * Index i in items matches the check box at index i in boxes.
	 */
	private final ArrayList<T> items = new ArrayList<T>();
	private final ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
	private final boolean showItemComponents;

	private final ItemListener forward = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// The event's box is mapped back to its item through the shared index.
			T item = items.get(boxes.indexOf(e.getSource()));
			// The event is re-issued with this panel as its source and the item in place of the
			// box.
			ItemEvent event = new ItemEvent(JCheckList.this, e.getID(), item, e.getStateChange());
			for (ItemListener l : listenerList.getListeners(ItemListener.class))
				l.itemStateChanged(event);
		}
	};

	public JCheckList() {
		this(new GridLayout(0, 1), false);
	}

	public JCheckList(T[] items) {
		this();
		for (T item : items)
			add(item, false);
	}

	public JCheckList(Collection<T> items) {
		this();
		for (T item : items)
			add(item, false);
	}

	public JCheckList(LayoutManager layout) {
		this(layout, false);
	}

	/**
	 * @param showItemComponents true to show each {@link CheckListItem}'s
	 *            component beside its check box
	 */
	public JCheckList(LayoutManager layout, boolean showItemComponents) {
		super(layout);
		this.showItemComponents = showItemComponents;
		setOpaque(false);
	}

	public void add(T item, boolean selected) {
		// A CheckListItem supplies its own label; any other item uses String.valueOf, so a null
		// item is labelled "null".
		String label = item instanceof CheckListItem ? ((CheckListItem) item).getName() : String.valueOf(item);
		JCheckBox box = new JCheckBox(label, selected);
		box.setOpaque(false);
		// A box added later takes the panel's current enabled state.
		box.setEnabled(isEnabled());
		box.addItemListener(forward);
		items.add(item);
		boxes.add(box);
		super.add(box);
		// A blank label stands in when the item has no component, so the panel always gets two
		// children per item in order, box then extra.
		if (showItemComponents) {
			JComponent extra = item instanceof CheckListItem ? ((CheckListItem) item).getItemComponent() : null;
			super.add(extra != null ? extra : new JLabel());
		}
		revalidate();
	}

	public void add(T item) {
		add(item, false);
	}

	public void add(T[] items) {
		for (T item : items)
			add(item, false);
	}

	/**
	 * Adds the items checked.
	 */
	public void add(Collection<T> items) {
		// Unlike the array form and the constructors, this form adds the items checked.
		for (T item : items)
			add(item, true);
	}

	@Override
	public void removeAll() {
		// Clearing both lists together keeps them aligned after the panel's children are removed.
		super.removeAll();
		items.clear();
		boxes.clear();
		revalidate();
		repaint();
	}

	public ArrayList<T> getSelection() {
		ArrayList<T> selection = new ArrayList<T>();
		for (int i = 0; i < items.size(); i++)
			if (boxes.get(i).isSelected())
				selection.add(items.get(i));
		return selection;
	}

	public ArrayList<T> getArray() {
		return new ArrayList<T>(items);
	}

	public boolean hasSelection() {
		for (JCheckBox box : boxes)
			if (box.isSelected())
				return true;
		return false;
	}

	public boolean contains(T item) {
		return items.contains(item);
	}

	/**
	 * An index out of range is ignored. Changing a box's state fires its item event, which reaches
	 * this panel's listeners through forward.
	 */
	public void select(int index) {
		if (index >= 0 && index < boxes.size())
			boxes.get(index).setSelected(true);
	}

	public void deselect(int index) {
		if (index >= 0 && index < boxes.size())
			boxes.get(index).setSelected(false);
	}

	public void selectAll() {
		for (JCheckBox box : boxes)
			box.setSelected(true);
	}

	public void clearSelection() {
		for (JCheckBox box : boxes)
			box.setSelected(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JCheckBox box : boxes)
			box.setEnabled(enabled);
	}

	/**
	 * Gives an empty array, not null, when nothing is checked.
	 */
	public Object[] getSelectedObjects() {
		return getSelection().toArray();
	}

	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}
}
