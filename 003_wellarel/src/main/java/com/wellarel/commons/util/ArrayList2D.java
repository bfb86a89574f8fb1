/*
 * A growable grid of values kept as a list of row lists, with resizing, row and column insert and
 * delete, flattening, and row sorting on one column. setRowCount and insertRowAt size new rows
 * from getColumnCount, which reads row 0, so the resizing methods keep every row the same length.
 * The String[] constructor and toStringArray form a round trip in which the first two entries
 * carry the row and column counts.
 */
package com.wellarel.commons.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArrayList2D<T> {
   private ArrayList<ArrayList<T>> rows;

   public ArrayList2D() {
      rows = new ArrayList<ArrayList<T>>();
   }

   /**
    * Rows are added first while the column count is still 0, so they start empty; setColumnCount
    * then pads each one with nulls.
    */
   public ArrayList2D(int nrow, int ncol) {
      rows = new ArrayList<ArrayList<T>>();
      setRowCount(nrow);
      setColumnCount(ncol);
   }

   /**
    * setRowCount creates nrow empty rows here, since there is no row 0 yet to give a width, and
    * the loop fills each row with ncol references to the same def.
    */
   public ArrayList2D(int nrow, int ncol, T def) {
      rows = new ArrayList<ArrayList<T>>();
      setRowCount(nrow);
      for (ArrayList<T> row : rows) {
         for (int i = 0; i < ncol; i++)
            row.add(def);
      }
   }

   /**
    * Fills row by row from a flat array, so data needs at least nrow*ncol entries; for a 2x3 grid,
    * data[3] lands at (1,0).
    */
   public ArrayList2D(int nrow, int ncol, T[] data) {
      int i = 0;
      rows = new ArrayList<ArrayList<T>>();
      for (int r = 0; r < nrow; r++) {
         ArrayList<T> row = new ArrayList<T>();
         for (int c = 0; c < ncol; c++) {
            row.add(data[i++]);
         }
         rows.add(row);
      }
   }

   /**
    * Reads the layout written by toStringArray: {"2","2","a","b","c","d"} gives rows [a,b] and
    * [c,d]. The cast is unchecked, so the elements stay Strings whatever T is.
    */
   public ArrayList2D(String[] data) {
      int i = 0;
      rows = new ArrayList<ArrayList<T>>();
      int nrow = Integer.parseInt(data[i++]);
      int ncol = Integer.parseInt(data[i++]);
      for (int r = 0; r < nrow; r++) {
         ArrayList<T> row = new ArrayList<T>();
         for (int c = 0; c < ncol; c++) {
            row.add((T) data[i++]);
         }
         rows.add(row);
      }
   }

   /**
    * Growing appends null-filled rows as wide as row 0; shrinking drops rows from the end.
    */
   public void setRowCount(int nrows) {
      while (nrows > rows.size()) {
         ArrayList<T> row = new ArrayList<T>();
         for (int c = 0; c < getColumnCount(); c++) {
            row.add(null);
         }
         rows.add(row);
      }
      while (nrows < rows.size()) {
         rows.remove(rows.size() - 1);
      }
   }

   /**
    * Pads or trims each row at its end; on a grid with no rows nothing is stored, so the width
    * stays 0.
    */
   public void setColumnCount(int ncols) {
      for (ArrayList<T> row : rows) {
         while (ncols > row.size()) {
            row.add(null);
         }
         while (ncols < row.size()) {
            row.remove(row.size() - 1);
         }
      }
   }

   public void insertRowAt(int r) {
      ArrayList<T> row = new ArrayList<T>();
      for (int c = 0; c < getColumnCount(); c++) {
         row.add(null);
      }
      rows.add(r, row);
   }

   public void insertColumnAt(int c) {
      for (ArrayList<T> row : rows) {
         row.add(c, null);
      }
   }

   public void deleteRowAt(int r) {
      rows.remove(r);
   }

   public void deleteColumnAt(int c) {
      for (ArrayList<T> row : rows) {
         row.remove(c);
      }
   }

   public int getRowCount() {
      return rows.size();
   }

   /**
    * An empty grid has no row 0, and the exception from rows.get(0) becomes a width of 0.
    */
   public int getColumnCount() {
      try {
         return rows.get(0).size();
      } catch (Exception e) {
         return 0;
      }
   }

   public T get(int r, int c) {
      return rows.get(r).get(c);
   }

   public void set(int r, int c, T value) {
      rows.get(r).set(c, value);
   }

   /**
    * Returns the live row list, so changes made through it alter the grid.
    */
   public ArrayList<T> getRow(int r) {
      return rows.get(r);
   }

   public Object[] toArray() {
      Object[] data = new Object[getRowCount() * getColumnCount()];
      int i = 0;
      for (ArrayList<T> row : rows) {
         for (T s : row) {
            data[i++] = s;
         }
      }
      return data;
   }

   /**
    * Copies row-major into the caller's array without resizing it, so the array must hold at least
    * rows*columns entries.
    */
   public T[] toArray(T[] data) {
      int i = 0;
      for (ArrayList<T> row : rows) {
         for (T s : row) {
            data[i++] = s;
         }
      }
      return data;
   }

   /**
    * The output length is rows*columns+2, for example 6 for a 2x2 grid; each cell is cast to
    * String, so cells must be Strings or null.
    */
   public String[] toStringArray() {
      String[] data = new String[getRowCount() * getColumnCount() + 2];
      int i = 0;
      data[i++] = String.valueOf(getRowCount());
      data[i++] = String.valueOf(getColumnCount());

      for (ArrayList<T> row : rows) {
         for (T s : row) {
            data[i++] = (String) s;
         }
      }
      return data;
   }

   /**
    * Sorting the subList view reorders rows in place in the backing list. Rows before excludeRows
    * keep their places, for example a header row with excludeRows 1. Only column sortCol is
    * compared.
    */
   public void sortRows(final Comparator<T> comp, final int sortCol, int excludeRows) {
      Collections.sort(rows.subList(excludeRows, rows.size()), new Comparator<ArrayList<T>>() {
         public int compare(ArrayList<T> row1, ArrayList<T> row2) {
            return comp.compare(row1.get(sortCol), row2.get(sortCol));
         }
      });
   }

   public void sortRows(Comparator<T> comp, int sortCol) {
      sortRows(comp, sortCol, 0);
   }
}
