package com.wellarel.fastdraw;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a colour as a filled cell, optionally with a border in the
 * table's background (or selection) colour.
 */
@SuppressWarnings("serial")
public class ColorRenderer extends JLabel implements TableCellRenderer {
	private final boolean isBordered;

	public ColorRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		// A JLabel paints its background only when opaque, and the background is the colour shown.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color newColor = (Color) color;
		setBackground(newColor);
		if (isBordered) {
			Color borderColor = isSelected ? table.getSelectionBackground() : table.getBackground();
			// A matte border 2 pixels high and 5 wide in the row's background colour insets the
			// swatch; a selected row uses the selection colour so the swatch sits in the
			// highlight.
			Border border = BorderFactory.createMatteBorder(2, 5, 2, 5, borderColor);
			setBorder(border);
		}
		if (newColor != null) {
			setToolTipText("RGB " + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue());
		}
		return this;
	}
}
