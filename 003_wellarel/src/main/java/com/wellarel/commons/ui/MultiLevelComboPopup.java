package com.wellarel.commons.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box popup that shows the items of a {@link MultiLevelComboModel} in
 * cascading menus, one level per column; other models get the plain list.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MultiLevelComboPopup extends BasicComboPopup {
	private final boolean skipSingleLevels;

	public MultiLevelComboPopup(JComboBox combo) {
		this(combo, false);
	}

	/**
	 * @param skipSingleLevels true to leave out a level's menu when the level
	 *            holds one value only
	 */
	public MultiLevelComboPopup(JComboBox combo, boolean skipSingleLevels) {
		super(combo);
		this.skipSingleLevels = skipSingleLevels;
	}

	@Override
	public void show() {
		if (!(comboBox.getModel() instanceof MultiLevelComboModel)) {
			// A multi-level show removes the list scroller, so put it back when the model is a
			// plain one again.
			if (getComponentCount() == 0 || getComponent(0) != scroller) {
				removeAll();
				add(scroller);
			}
			super.show();
			return;
		}
		// The menus are rebuilt on every show so they follow changes to the model.
		removeAll();
		MultiLevelComboModel model = (MultiLevelComboModel) comboBox.getModel();
		// Start at the top level (the last column) with an empty context.
		build(this, model, model.getColumnCount() - 1, new Object[0]);
		// This call shows the menus directly. super.show would size and show the plain list
		// instead.
		show(comboBox, 0, comboBox.getHeight());
	}

	private void build(JComponent menu, MultiLevelComboModel model, int col, Object[] context) {
		// For three columns, getValuesAt(0, a, b) gives the column 0 values of rows whose column 2
		// is a and column 1 is b.
		List<Object> values = model.getValuesAt(col, context);
		for (final Object value : values) {
			if (col == 0) {
				JMenuItem item = new JMenuItem(String.valueOf(value));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						comboBox.setSelectedItem(value);
						hide();
					}
				});
				menu.add(item);
				continue;
			}
			// The context gains one value per level, top level first, matching the order
			// getValuesAt expects.
			Object[] sub = Arrays.copyOf(context, context.length + 1);
			sub[context.length] = value;
			// A level with a single value gets no menu of its own; its children go into the
			// parent.
			if (skipSingleLevels && values.size() == 1) {
				build(menu, model, col - 1, sub);
			} else {
				JMenu level = new JMenu(String.valueOf(value));
				build(level, model, col - 1, sub);
				menu.add(level);
			}
		}
	}
}
