package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;

/**
 * GridBagConstraints that walk through the cells: nextRow() starts a new row, nextCol() moves one
 * column on, and the cell fills the width of its column; align, expandW (takes extra width),
 * expandH (takes extra height and fills it) and width then shape the current cell and can be chained.
 */
@SuppressWarnings("serial")
public class GridBagHelper extends GridBagConstraints {

    /**
     * Starting at -1 makes the first nextRow() or nextCol() land on cell 0,0.
     */
    public GridBagHelper() {
        gridx = -1;
        gridy = -1;
    }

    public GridBagHelper nextRow() {
        gridy++;
        gridx = 0;
        reset();
        return this;
    }

    public GridBagHelper nextCol() {
        // A nextCol() before any nextRow() still lands in row 0.
        gridy = Math.max(gridy, 0);
        gridx++;
        reset();
        return this;
    }

    /**
     * Runs on every move, so align, expand and width shape only the current cell.
     */
    private void reset() {
        gridwidth = 1;
        weightx = 0;
        weighty = 0;
        fill = HORIZONTAL;
        anchor = WEST;
    }

    public GridBagHelper align(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GridBagHelper expandW() {
        weightx = 1.0;
        // Keeps a vertical fill from expandH, so expandW and expandH give BOTH in either order.
        fill = fill == VERTICAL || fill == BOTH ? BOTH : HORIZONTAL;
        return this;
    }

    public GridBagHelper expandH() {
        weighty = 1.0;
        fill = fill == HORIZONTAL || fill == BOTH ? BOTH : VERTICAL;
        return this;
    }

    /** The cell spans the rest of the row. */
    public GridBagHelper width() {
        gridwidth = REMAINDER;
        return this;
    }

    public GridBagHelper width(int columns) {
        gridwidth = columns;
        return this;
    }

    public Component makeGap() {
        return makeGap(5);
    }

    public Component makeGap(int size) {
        return new JSpacer(size, size);
    }
}
