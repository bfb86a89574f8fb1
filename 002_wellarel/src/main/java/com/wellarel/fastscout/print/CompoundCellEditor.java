/*
 * Swing editor for a column cell, with one RowEditor child per row of the CompoundCell stacked top
 * to bottom with 8-pixel gaps, the child at index i editing row i. Insertions and removals go
 * through this class so model and children change together, and removing down to one row hands the
 * column back to its parent RowEditor. As a drop target, checkDrag computes insertionRow from the
 * pointer, paintComponent draws a red marker for it, and performDrop or handleDragOff consume or
 * clear it. Layout tells the report editor whenever the stacked height changes.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.SwingUtilities;

class CompoundCellEditor extends com.wellarel.fastscout.print.CellEditor implements RowEditorContainer, CellDropTarget {
    /**
     * Index where a dropped cell would be inserted, or -1 when no drop position is set.
     */
    private int insertionRow = -1;
    /**
     * Stacked height from the previous layout, compared so that revalidation is only requested
     * when the height changes.
     */
    private int lastLayoutHeight;

    public CompoundCellEditor(CompoundCell cell, ReportEditor reportEditor) {
        super(cell, reportEditor);
        for (com.wellarel.fastscout.print.CellRow row : cell.getRows()) {
            add(new com.wellarel.fastscout.print.RowEditor(row, reportEditor));
        }
    }

    @Override
    public CompoundCell getCell() {
        return (CompoundCell) super.getCell();
    }


    /**
     * Inserts into the model and the child list at the same index so row i keeps editor i; unlike
     * addCell this does not revalidate.
     */
    public void add(int i, CellRow nrow) {
        getCell().add(i, nrow);
        add(new com.wellarel.fastscout.print.RowEditor(nrow, getReportEditor()), i);
    }

    public int indexOf(CellRow row) {
        return getCell().indexOf(row);
    }

    @Override
    public void doLayout() {
        int width = getWidth();
        // applyLayout returns the y after the last gap, so 8 is subtracted: rows of 30 and 40 give
        // 30+8+40+8 = 86, minus 8 = 78.
        int height = applyLayout(width, 0);
        height -= 8;
        // A changed height resizes this editor and revalidates the parent and report editor so the
        // surrounding layout picks it up.
        if (height != lastLayoutHeight) {
            lastLayoutHeight = height;
            setSize(getWidth(), height);
            getParent().invalidate();
            getReportEditor().validate();
        } else if (lastLayoutHeight < getHeight()){
            int componentCount = (getComponentCount() <= 0) ? 1 : getComponentCount();
            int hAdj = (getHeight() - lastLayoutHeight) / componentCount;
            applyLayout(width, hAdj);
        }
    }

    private int applyLayout(int width, int hAdj) {
        int y = 0;
        for (Component c : getComponents()) {
            Dimension size = c.getPreferredSize();
            // Each child fills the full width at its preferred height plus the shared surplus, and
            // y moves past it and an 8-pixel gap.
            c.setBounds(0, y, width, size.height + hAdj);
            y += c.getHeight() + 8;
        }
        return y;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int lineX = getWidth() / 2;
        int lineY = 0;
        g.setColor(Colors.medium);
        g.drawRoundRect(0,0, getWidth() - 1, getHeight() - 1, 14, 14);
        g.setColor(Colors.text);
        for (Component c : getComponents()) {
            // Vertical connector at the horizontal centre from the bottom of one row to the top of
            // the next; skipped before the first row.
            if (lineY > 0) {
                g.drawLine(lineX, lineY, lineX, c.getY());
            }
            lineY = c.getY() + c.getHeight();
        }
        if (insertionRow > -1) {
            assert insertionRow < getComponentCount();
            Component c = getComponent(insertionRow);
            g.setColor(Color.red);
            // Red 2-pixel bar drawn 5 pixels above the target row, inside the 8-pixel gap before
            // it.
            g.fillRect(0, c.getY() - 4 - 1, getWidth(), 2);
        }
    }

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
        // While resizing, the highlight border and width display are drawn after the children so
        // they stay on top.
        if (isSizing()) {
            g.setColor(Colors.activated);
            g.drawRoundRect(0,0, getWidth() - 1, getHeight() - 1, 14, 14);
            paintCellWidth(g);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        int y = 0;
        for (Component c : getComponents()) {
            Dimension size = c.getPreferredSize();
            y += size.height + 8;
        }
        // Stack height without the trailing gap, at least 24 so an empty column stays visible; the
        // width reported is the cell's percentage value.
        int height = Math.max(y - 8, 24);
        return new Dimension(getCell().getWidth(), height);
    }

    @Override
    public int getSideHandleSize() {
        return 10;
    }

    public int getRowWidth() {
        RowEditorContainer parentRowEditorContainer = ((RowEditorContainer) getParent().getParent());
        int parentWidth = parentRowEditorContainer.getRowWidth();
        // Converts the column's percentage into pixels of the enclosing row container two parents
        // up: 50% of a 600-pixel row gives 300.
        return Math.round(getCell().getWidth() * parentWidth / 100f);
    }

    public int getDropWidth() {
        return getWidth();
    }

    public void performDrop(Cell cell) {
        // With no position computed, the drop appends after the last row; the position is then
        // cleared.
        if (insertionRow == -1) { insertionRow = getCell().size(); }
        addCell(cell, insertionRow);
        insertionRow = -1;
    }

    private CellRow createCellRow(Cell cell) {
        CellRow row = new CellRow();
        // The cell is the only one in its new row, so it takes the row's full width.
        cell.setWidth(100);
        row.add(cell);
        return row;
    }

    @Override
    public CellEditor getCellEditor(Cell cell) {
        for (Component c : getComponents()) {
            if (c instanceof CellEditor) {
                CellEditor found = ((CellEditor) c).getCellEditor(cell);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void handleDragOff() {
        insertionRow = -1;
    }

    public void checkDrag(Cell cell, int dropX, int dropY) {
        int r = 0;
        RowEditor rowComp = null;
        insertionRow = -1;
        // Full-width cells cannot go in a column, so the drop position stays -1.
        if (cell.isFullWidth()) return;
        for (; r < getComponentCount(); r++) {
            rowComp = (RowEditor) getComponent(r);
            // A point above row r lies in the gap before it, so the cell goes before r; a point
            // inside row r is passed to that row in its own coordinates, which returns an index or
            // -1; points below the last row leave no position.
            if (dropY < rowComp.getY()) {
                insertionRow = r;
                break;
            } else if (dropY < rowComp.getY() + rowComp.getHeight()) {
                Point cp = SwingUtilities.convertPoint(this, dropX, dropY, rowComp);
                insertionRow = rowComp.checkDrag(r, cell, cp.x, cp.y);
                break;
            }
        }
        // Only a valid position registers this editor with the report editor as the current drop
        // target.
        if (insertionRow != -1) {
            getReportEditor().setCurrentDropTarget(this);
        }
    }

    @Override
    public void remove(Component comp) {
        assert comp instanceof RowEditor;
        RowEditor row = (RowEditor) comp;
        if (row.getRow() != null) {
            for (int i = 0; i < getCell().size(); i++) {
                // Rows are matched by identity, and insertionRow moves down when a row above it
                // goes, so it still points at the same place.
                if (getCell().get(i) == row.getRow()) {
                    getCell().remove(i);
                    if (insertionRow > i) { insertionRow--; }
                    break;
                }
            }
        } else if (getParent() != null && getComponentCount() == 1) {
            getParent().remove(this);
        }
        super.remove(comp);
        // A column left with one row is passed to the parent RowEditor's assimilateCompoundCell.
        if (getCell().size() == 1) {
            assert getParent() instanceof RowEditor;
            ((RowEditor) getParent()).assimilateCompoundCell(this);
        }
        revalidate();
    }

    public void addCell(Cell cell, int i) {
        // Model and child list get the new row at the same index, then layout is refreshed.
        CellRow newRow = createCellRow(cell);
        getCell().add(i, newRow);
        add(new RowEditor(newRow, getReportEditor()), i);
        revalidate();
    }
}
