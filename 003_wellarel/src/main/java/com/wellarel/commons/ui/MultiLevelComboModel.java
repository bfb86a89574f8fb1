package com.wellarel.commons.ui;

import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * Combo box model whose items (column 0) are grouped by further levels
 * (columns 1 and up, the last column being the top level).
 */
@SuppressWarnings("rawtypes")
public interface MultiLevelComboModel<T> extends ComboBoxModel {
	int getColumnCount();

	/**
	 * Column 0 is the item itself.
	 */
	T getElementAt(int row, int col);

	/**
	 * The distinct values of the column among the rows matching the context,
	 * which is matched from the last column backwards.
	 */
	@SuppressWarnings("unchecked")
	List<T> getValuesAt(int col, T... context);
}
