/*
 * Edits one report row: each cell in the CellRow gets a child editor, laid out side by side with
 * widths kept as percentages that sum to 100. Dragging in the gap between two cells moves width
 * from one to the other. During drag-and-drop, checkDrag records where a dragged cell would go in
 * insertionIndex, insertAbove and insertBelow, which doLayout and paintComponent use to leave room
 * and draw red markers; performDrop then inserts the cell or wraps the target into a CompoundCell.
 * Child order must match the row model, and remove, add, convertToCompoundCell and
 * assimilateCompoundCell update both together.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.MouseMultiAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class RowEditor extends CellEditor implements CellDropTarget {
    private CellRow row;

    public RowEditor(CellRow row, ReportEditor reportEditor) {
        super(null, reportEditor);
        this.row = row;
        for (Cell c : row)
            add(c.createEditor(reportEditor));
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);
    }

    /**
     * Resizes two neighbouring cells by a drag that starts on the gap between them; the widths at
     * the press are kept so every drag step is measured from the same start.
     */
    private MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
        private Point pressPoint;
        private int jointIndex = -1;
        private int origLeft;
        private int origRight;
        private CellEditor left;
        private CellEditor right;
        private Cursor saveCursor = null;

        public void mousePressed(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                pressPoint = e.getPoint();
                jointIndex = findJointIndex(e);
                // A joint index above 0 means the press fell between child jointIndex-1 and child
                // jointIndex.
                if (jointIndex > 0) {
                    left = (CellEditor) getComponent(jointIndex - 1);
                    right = (CellEditor) getComponent(jointIndex);
                    origLeft = left.getCell().getWidth();
                    origRight = right.getCell().getWidth();
                    // Both editors are flagged as sizing until the button is released.
                    left.setSizing(true);
                    right.setSizing(true);
                }
            }
        }

        // Returns i when x lies left of child i but right of every earlier child, which is the gap
        // before it; a point over a child, or left of the first child, gives -1.
        private int findJointIndex(MouseEvent e) {
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                if (i > 0 && e.getX() < comp.getX())
                    return i;
                else if (e.getX() < comp.getX() + comp.getWidth())
                    return -1;
            }
            return -1;
        }

        // Resets the drag and unflags both editors; left and right keep their last values until
        // the next joint press.
        public void mouseReleased(MouseEvent e) {
            pressPoint = null;
            jointIndex = -1;
            if (left != null)
                left.setSizing(false);
            if (right != null)
                right.setSizing(false);
        }

        public void mouseDragged(MouseEvent e) {
            // Only a drag that started on a joint between two cells resizes them
            if (pressPoint == null || jointIndex <= 0)
                return;
            int deltaX = e.getX() - pressPoint.x;
            // Converts the pixel movement into percent of the width minus the 18-pixel indent: in
            // a 418-pixel row, a 40-pixel drag is 10%, so 50/50 becomes 60/40.
            int deltaPct = Math.round(100f * deltaX / (getWidth() - 18));
            int newLeft = origLeft + deltaPct;
            int newRight = origRight - deltaPct;
            int absLeft = Math.round(getRowWidth() * newLeft / 100f);
            int absRight = Math.round(getRowWidth() * newRight / 100f);
            // The step is ignored if either cell would fall under 8 pixels of the container's row
            // width; the two widths always keep their sum.
            if (absLeft < 8 || absRight < 8)
                return;

            left.getCell().setWidth(newLeft);
            right.getCell().setWidth(newRight);
            left.invalidate();
            right.invalidate();
            revalidate();
            repaint();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // The resize cursor is chosen only when the pointer enters over a joint; the saved
            // cursor comes back on exit or on entering elsewhere.
            if (findJointIndex(e) > 0) {
                if (saveCursor == null)
                    saveCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (saveCursor != null) {
                setCursor(saveCursor);
                saveCursor = null;
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (saveCursor != null) {
                setCursor(saveCursor);
                saveCursor = null;
            }
        }
    };

    public CellRow getRow() {
        return row;
    }

    /**
     * Pending drop position: insertionIndex alone is an insertion between cells (row.size() means
     * at the end), and with insertAbove or insertBelow it is a stacking onto that cell.
     */
    private int insertionIndex = -1;
    private boolean insertAbove;
    private boolean insertBelow;

    /**
     * Height of the previous layout, used to tell whether this row must resize and ask its parents
     * to lay out again.
     */
    private int lastLayoutHeight;

    /**
     * Places children left to right, treating each child's preferred width as a percentage of the
     * row width; top-level rows are indented 18 pixels for the connector line.
     */
    public void doLayout() {
        boolean topLevelRow = isTopLevelRow();
        int indent = topLevelRow ? 18 : 0;
        int margin = topLevelRow ? 0 : RowEditorMargin;
        int width = getWidth() - indent + margin;
        int x = indent;
        int maxHeight = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            Dimension size = comp.getPreferredSize();
            // A 50% child in a 400-pixel row gets 200 pixels, and its bounds are 192 after the
            // 8-pixel margin.
            int cWidth = size.width * width / 100;
            int y = 0;
            int xAdj = 0;
            int wAdj = 0;
            int hAdj = 0;
            // Room for the drop marker: 4 pixels above or below a stacking target, or a 6-pixel
            // shift for an insertion at the start of a nested row.
            if (insertionIndex == i) {
                if (insertAbove) {
                    y = 4;
                    hAdj = 4;
                } else if (insertBelow) {
                    hAdj = 4;
                } else if (i == 0 && !topLevelRow) {
                    wAdj = 6;
                    xAdj = 6;
                }
            } else if (i == insertionIndex - 1 && insertionIndex == getComponentCount() && !topLevelRow) {
                wAdj = 6;
            }
            comp.setBounds(x + xAdj, y, cWidth - RowEditorMargin - wAdj, size.height);
            x += cWidth;
            maxHeight = Math.max(maxHeight, size.height + hAdj);
        }

        // Storing the height before setSize keeps the layout that setSize triggers from resizing
        // again.
        if (maxHeight != lastLayoutHeight) {
            lastLayoutHeight = maxHeight; // prevent recursive refinement
            setSize(getWidth(), maxHeight);
            getParent().invalidate();
            getReportEditor().validate();
        }

        // Once the row is taller than the minimum, every child is stretched to the row height,
        // less the 4 pixels kept for a stacking marker.
        if (getHeight() > RowEditorMinimumHeight)
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                comp.setSize(comp.getWidth(), getHeight() - ((insertAbove || insertBelow) && insertionIndex == i ? 4 : 0));
            }
    }

    private boolean isTopLevelRow() {
        return getParent() instanceof ReportEditor;
    }

    static final int RowEditorMinimumHeight = 24;
    static final int RowEditorMargin = 8;

    protected void paintComponent(Graphics g) {
        // Nested rows taller than the minimum get a rounded border; connector lines at y=12 join
        // the cells across their margins.
        if (getHeight() > RowEditorMinimumHeight && !isTopLevelRow()) {
            g.setColor(Colors.medium);
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);
        }

        int lineY = 12;
        int caratX = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            g.setColor(Colors.text);
            if (i == 0) {
                if (isTopLevelRow())
                    g.drawLine(0, lineY, 18, lineY);
            } else
                g.drawLine(comp.getX() - RowEditorMargin, lineY, comp.getX(), lineY);
            // A stacking drop draws a red bar above or below the target; an insertion between
            // cells records a caret just left of it.
            if (i == insertionIndex)
                if (insertAbove) {
                    g.setColor(Color.red);
                    g.fillRect(comp.getX(), comp.getY() - 4, comp.getWidth(), 2);
                } else if (insertBelow) {
                    g.setColor(Color.red);
                    g.fillRect(comp.getX(), comp.getY() + comp.getHeight() + 2, comp.getWidth(), 2);
                } else
                    caratX = comp.getX() - 4;
        }
        // An insertion at the end puts the caret at the right edge; a caret x of 0 draws nothing.
        if (insertionIndex > -1) {
            if (insertionIndex == row.size())
                caratX = getWidth() - 4;
            if (caratX != 0) {
                g.setColor(Color.red);
                g.fillRect(caratX - 1, 0, 2, getHeight());
            }
        }
    }


    /**
     * Width 100 follows the percentage convention used by doLayout; height is the tallest child
     * plus any stacking gap, never under 24.
     */
    public Dimension getPreferredSize() {
        int height = RowEditorMinimumHeight;
        for (int i = 0; i < getComponentCount(); i++) {
            Dimension cSize = getComponent(i).getPreferredSize();
            height = Math.max(height, cSize.height + ((insertAbove || insertBelow) && i == insertionIndex ? 4 : 0));
        }
        return new Dimension(100, height);
    }

    /**
     * Keeps the row model in step with the children: the cell is found by identity, a pending
     * insertion after it shifts left, and a row left empty removes itself from its parent.
     */
    @Override
    public void remove(Component comp) {
        assert comp instanceof CellEditor;
        CellEditor cell = (CellEditor) comp;
        if (cell.getCell() != null) {
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i) == cell.getCell()) {
                    row.remove(i);
                    if (insertionIndex > i)
                        insertionIndex--;
                    break;
                }
            }
            // An editor without a cell only removes the whole row when it is the last child.
            if (row.isEmpty())
                getParent().remove(this);
        } else if (getParent() != null && getComponentCount() == 1) {
            getParent().remove(this);
        }
        super.remove(comp);
        reEvaluateCellWidths();
    }

    /**
     * Scales all widths so they sum to 100 again; an empty row is left alone.
     */
    private void reEvaluateCellWidths() {
        if (row.size() == 0)
            return;

        int cur = 0;
        for (Cell c : row)
            cur += c.getWidth();
        int target = 100;
        // Widths 20, 20, 20 scale by 100/60 to 33, 33, 33, and the missing 1 goes to the last
        // cell, giving 34.
        float scale = target / (1f * cur);
        int t = 0;
        for (int i = 0; i < row.size(); i++) {
            assert row.get(i) == ((CellEditor) getComponent(i)).getCell();
            Cell c = row.get(i);
            c.setWidth(Math.round(c.getWidth() * scale));
            t += c.getWidth();
            getComponent(i).invalidate();
        }
        // Rounding leftovers go to the last cell so the total is exactly 100.
        if (t != target) {
            Cell last = row.get(row.size() - 1);
            last.setWidth(last.getWidth() + (target - t));
        }
        revalidate();
    }


    public CellEditor getCellEditor(Cell cell) {
        for (Component c : getComponents())
            if (c instanceof CellEditor) {
                CellEditor found = ((CellEditor) c).getCellEditor(cell);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Requires the parent to be a RowEditorContainer; any other parent makes the cast throw.
     */
    private int getRowWidth() {
        return ((RowEditorContainer) getParent()).getRowWidth();
    }


    /**
     * A row editor claims no handle margin, so gap tests in checkDrag use its exact edges.
     */
    @Override
    public int getSideHandleSize() {
        return 0;
    }

    /**
     * Returns rowIndex or rowIndex + 1 when the drop should open a new row above or below this
     * one; otherwise returns -1 and records any insertion inside this row.
     */
    public int checkDrag(int rowIndex, Cell cell, int dropX, int dropY) {
        // The 3-pixel bands at the top and bottom edges mean a new row, not an insertion into this
        // one.
        if (dropY < 3) {
            return rowIndex;
        }
        if (dropY > getHeight() - 3) {
            return rowIndex + 1;
        }
        // Leaving a stacking state changes the reserved heights, so layout must run again.
        if ((insertAbove || insertBelow))
            invalidate();

        insertionIndex = -1;
        insertAbove = false;
        insertBelow = false;
        getReportEditor().setCurrentDropTarget(null);
        int lastX = -RowEditorMargin;
        for (int i = 0; i < getComponentCount(); i++) {
            CellEditor ce = (CellEditor) getComponent(i);
            // A row holding a full-row cell takes no insertions.
            if (ce == null || ce.getCell() == null || ce.getCell().isFullRow())
                return -1;
            // The gap before child i, widened by its side handle; full-row cells cannot be
            // inserted between others.
            if (dropX > lastX && dropX < ce.getX() + ce.getSideHandleSize() && !cell.isFullRow()) {
                // Dropping a cell right before or right after its own position would not move it,
                // so that gap is refused.
                if (ce.getCell() == cell || (i > 0 && ((CellEditor) getComponent(i - 1)).getCell() == cell))
                    return -1;
                insertionIndex = i;
                getReportEditor().setCurrentDropTarget(this);
                if (i == 0)
                    invalidate();
                return -1;
            }
            lastX = ce.getX() + ce.getWidth() - ce.getSideHandleSize();
            if (dropX <= lastX) {
                // Inside a cell, the top and bottom 8 pixels stack the dragged cell above or below
                // it; elsewhere a compound cell handles the drop in its own coordinates.
                if (getComponentCount() > 1 && dropY < RowEditorMinimumHeight / 3 && !cell.isFullWidth()) {
                    insertionIndex = i;
                    insertAbove = true;
                    invalidate();
                    getReportEditor().setCurrentDropTarget(this);
                } else if (getComponentCount() > 1 && dropY > ce.getHeight() - RowEditorMinimumHeight / 3 && !cell.isFullWidth()) {
                    insertionIndex = i;
                    insertBelow = true;
                    invalidate();
                    getReportEditor().setCurrentDropTarget(this);
                } else if (ce instanceof CompoundCellEditor) {
                    Point dropPt = SwingUtilities.convertPoint(this, dropX, dropY, ce);
                    ((CompoundCellEditor) ce).checkDrag(cell, dropPt.x, dropPt.y);
                }
                return -1;
            }
        }
        // Past the last child the cell is appended, unless it is already the last cell.
        if (dropX > lastX && (getComponentCount() == 0 || ((CellEditor) getComponent(getComponentCount() - 1)).getCell() != cell)) {
            insertionIndex = row.size();
            invalidate();
            getReportEditor().setCurrentDropTarget(this);
        }

        return -1;
    }

    /**
     * Applies the position recorded by checkDrag; with no recorded position the cell goes at the
     * end.
     */
    public void performDrop(Cell cell) {
        if (insertAbove || insertBelow) {
            assert insertionIndex != -1;
            CellEditor ce = (CellEditor) getComponent(insertionIndex);
            // Stacking needs a compound cell, so a plain target is wrapped first; insertAbove adds
            // at 0, otherwise after its current children.
            if (!(ce instanceof CompoundCellEditor))
                ce = convertToCompoundCell(ce);
            ((CompoundCellEditor) ce).addCell(cell, insertAbove ? 0 : ce.getComponentCount());
        } else {
            if (insertionIndex == -1)
                insertionIndex = row.size();
            add(insertionIndex, cell);
        }
        insertionIndex = -1;
    }

    /**
     * Adds the cell to the model and its editor at the same index, then rescales.
     */
    void add(int i, Cell cell) {
        // The new cell takes at most an even share: with two 50% cells and a new cell of width 100
        // it becomes 50, and rescaling gives 33, 33, 34.
        cell.setWidth(row.size() == 0 ? 100 : Math.min(100 / row.size(), cell.getWidth()));
        row.add(i, cell);
        add(cell.createEditor(getReportEditor()), i);
        reEvaluateCellWidths();
    }

    /**
     * Pixel width a new cell would get: 100/(n+1) percent of the width minus indent and margin, so
     * with two cells it is 33% of that space.
     */
    public int getDropWidth() {
        return (100 / (row.size() + 1)) * (getWidth() - 18 - RowEditorMargin) / 100;
    }

    /**
     * Clears the pending insertion and relays out so the reserved space and markers go away.
     */
    public void handleDragOff() {
        insertionIndex = -1;
        insertAbove = false;
        insertBelow = false;
        invalidate();
    }

    /**
     * Replaces the cell at insertionIndex with a CompoundCell that wraps it, in both the model and
     * the children.
     */
    private CellEditor convertToCompoundCell(CellEditor ce) {
        assert getComponentCount() > 1;
        Cell existing = ce.getCell();
        row.remove(insertionIndex);
        // super.remove skips this class's remove, which would also edit the row and rescale
        // widths.
        super.remove(ce);
        CompoundCell compound = new CompoundCell(existing);
        ce = compound.createEditor(getReportEditor());
        row.add(insertionIndex, compound);
        add(ce, insertionIndex);
        ce.doLayout();
        doLayout();
        return ce;
    }

    /**
     * Unwraps a compound cell left with a single inner row, putting its cells in its place in
     * order; the local row is the inner row, this.row the field.
     */
    void assimilateCompoundCell(CompoundCellEditor cellEditor) {
        for (int i = 0; i < row.size(); i++) {
            if (row.get(i) == cellEditor.getCell() && cellEditor.getCell().size() == 1) {
                super.remove(cellEditor);
                row.remove(i);
                int scaleWidth = cellEditor.getCell().getWidth();
                CellRow row = cellEditor.getCell().get(0);
                int t = 0;
                for (Cell c : row) {
                    // Inner widths are percentages of the compound: inner 50/50 inside a 40%
                    // compound become 20 and 20.
                    int w = Math.round(c.getWidth() * scaleWidth / 100f);
                    c.setWidth(w);
                    t += w;
                    this.row.add(i, c);
                    add(c.createEditor(getReportEditor()), i);
                    i += 1;
                }
                // Rounding leftovers go to the last inserted cell so the total matches the
                // compound's width.
                if (t != scaleWidth) {
                    Cell c = this.row.get(i - 1);
                    c.setWidth(c.getWidth() + (scaleWidth - t));
                }
                break;
            }
        }
    }
}
