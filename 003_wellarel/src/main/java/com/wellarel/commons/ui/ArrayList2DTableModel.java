/*
 * Exposes an ArrayList2D as a Swing table model. When hasHeaders is set, row 0 of the data
 * supplies the column names and every table row index is shifted down by one. Otherwise columns
 * are named with letters. A null table shows as empty.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.util.ArrayList2D;

import javax.swing.table.AbstractTableModel;

public class ArrayList2DTableModel<T> extends AbstractTableModel {

  private ArrayList2D<T> data;
  /**
   * Decides whether row 0 is a header row; it is kept when setTable swaps in new data.
   */
  private boolean hasHeaders = false;

  public ArrayList2DTableModel() {

  }

  public ArrayList2DTableModel(ArrayList2D<T> data) {
    this.data = data;
  }

  public ArrayList2DTableModel(ArrayList2D<T> data, boolean hasHeaders) {
    this.data = data;
    this.hasHeaders = hasHeaders;
  }

  public void setTable(ArrayList2D<T> table) {
    data = table;
    // A structure change makes a listening JTable rebuild its columns and names, not just repaint
    // cells.
    fireTableStructureChanged();
  }

  public ArrayList2D<T> getTable() {
    return data;
  }

  public int getColumnCount() {
    return data == null ? 0 : data.getColumnCount();
  }

  public int getRowCount() {
    // With headers the first data row is hidden, so 5 data rows show as 4 table rows.
    return data == null ? 0 : hasHeaders ? data.getRowCount() - 1 : data.getRowCount();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Table row 0 reads data row 1 when headers are present.
    return data == null ? "" : (Object) data.get(hasHeaders ? rowIndex + 1 : rowIndex, columnIndex);
  }

  @SuppressWarnings("unchecked")
  public void mySetValueAt(T val, int rowIndex, int columnIndex) {
    data.set(hasHeaders ? rowIndex + 1 : rowIndex, columnIndex, val);
  }

  public String getColumnName(int column) {
    if (data != null && column < data.getColumnCount()) {
      if (hasHeaders) {
        Object val = data.get(0, column);
        return val == null ? "" : val.toString();
      } else {
        // Column 0 gives "A", column 2 gives "C".
        return Character.toString((char) ('A' + column));
      }
    }
    // default.
    return "";
  }
}
