/*
 * A combo box model over an ArrayList2D whose rows are combinations of values across levels. The
 * plain list view and the selection use column 0. getValuesAt lists the distinct values of one
 * column among rows that match values given for the trailing columns.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.util.ArrayList2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

public class DefaultMultiLevelComboModel<T> extends AbstractListModel implements MultiLevelComboModel<T> {

  private ArrayList2D<T> data;
  private T selectedValue = null;

  public DefaultMultiLevelComboModel(ArrayList2D<T> data) {
    this.data = data;
  }

  public int getColumnCount() {
    return data.getColumnCount();
  }

  public T getElementAt(int row, int col) {
    return data.get(row, col);
  }

  /**
   * The single-index list view sees only the first column of each row.
   */
  public T getElementAt(int index) {
    return data.get(index, 0);
  }

  @SuppressWarnings("unchecked")
  public List<T> getValuesAt(int col, T... context) {
    List<T> values = new ArrayList<T>();
    for (int r = 0; r < getSize(); r++) {
      boolean add = true;
      // context values are matched against the columns from the last one backwards
      for (int c = 0; c < context.length; c++) {
        int maxCol = getColumnCount() - 1;
        if (context[c] == null ? data.get(r, maxCol - c) != null : !context[c].equals(data.get(r, maxCol - c))) {
          add = false;
          break;
        }
      }
      if (add && !values.contains(data.get(r, col))) {
        values.add(data.get(r, col));
      }
    }
    // Column 0 keeps row order. Other columns are sorted; pairs that are not both Comparable
    // compare as equal and keep their order, since the sort is stable.
    if (col > 0) {
      Collections.sort(values, new Comparator<T>() {

        @SuppressWarnings("unchecked")
        public int compare(T o1, T o2) {
          if (o1 instanceof Comparable && o2 instanceof Comparable) {
            return ((Comparable<T>) o1).compareTo(o2);
          }
          return 0;
        }
      });
    }
    return values;
  }

  public int getSize() {
    return data.getRowCount();
  }

  public T getSelectedItem() {
    return selectedValue;
  }

  /**
   * Clears the selection on null. Otherwise the item is selected only if it equals a column-0
   * value; with no match the selection and listeners are left untouched, and a value in several
   * rows fires one event per row.
   */
  public void setSelectedItem(Object anItem) {
    if (anItem == null) {
      selectedValue = null;
      fireContentsChanged(this, -1, -1);
    } else {
      for (int r = 0; r < getSize(); r++) {
        if (data.get(r, 0).equals(anItem)) {
          selectedValue = (T) anItem;
          fireContentsChanged(this, r, r);
        }
      }
    }
  }
}
