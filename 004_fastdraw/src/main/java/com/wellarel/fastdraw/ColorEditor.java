package com.wellarel.fastdraw;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for colours: a click on the cell opens a colour chooser; its choice becomes
 * the cell value, cancel keeps the old one.
 */
@SuppressWarnings("serial")
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private final JButton button = new JButton();
	private Color currentColor;

	public ColorEditor() {
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	/**
	 * The chooser opens on the current colour; a null result means cancel and keeps it. Editing
	 * stops either way, so the table takes getCellEditorValue.
	 */
	public void actionPerformed(ActionEvent e) {
		Color chosen = JColorChooser.showDialog(button, null, currentColor);
		if (chosen != null) {
			currentColor = chosen;
		}
		fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return currentColor;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The cell value must be a Color or null; any other type fails the cast.
		currentColor = (Color) value;
		button.setBackground(currentColor);
		return button;
	}
}
