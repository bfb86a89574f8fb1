/*
 * Parent contract for row editors: row pixel width, row lookup, and row insertion.
 */
package com.wellarel.fastscout.print;

interface RowEditorContainer {

    int getRowWidth();

    int indexOf(CellRow row);

    void add(int rowIndex, CellRow row);

}
