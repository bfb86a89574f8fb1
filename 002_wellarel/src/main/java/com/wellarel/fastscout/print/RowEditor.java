/*
 * Edits one CellRow of a report. It holds one child editor per cell, lays the children out by
 * percentage widths, lets the user drag the joint between two neighbours to resize them, and acts
 * as a drop target for new cells. reEvaluateCellWidths keeps the cell percentages summing to 100
 * after each add or remove. During a drag, checkDrag records insertionIndex and the
 * insertAbove/insertBelow flags, which doLayout, paintComponent and getPreferredSize read to open
 * gaps and draw red markers, and which performDrop consumes. Stacking a cell above or below
 * another wraps the target in a CompoundCell, and assimilateCompoundCell flattens a compound that
 * holds one inner row back into this row.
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

    /**
     * The model for this editor. Child component i must edit row.get(i).
     */
    private CellRow row;
    /**
     * -1 means no pending drop, and a value equal to row.size() means append at the end.
     */
    private int insertionIndex = -1;
    /**
     * When either flag is set, the drop stacks onto the cell at insertionIndex instead of going
     * beside it.
     */
    private boolean insertAbove, insertBelow;
    /**
     * Lets doLayout resize itself and revalidate the editor only when the height actually changes,
     * since that validation runs doLayout again.
     */
    private int lastLayoutHeight;
    
    public RowEditor(CellRow row, ReportEditor reportEditor) {
        super(null, reportEditor);
        this.row = row;
        for( Cell c : row )
            add(c.createEditor(reportEditor));
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);
    }

    /**
     * pressPoint and jointIndex live from press to release. left, right, origLeft and origRight
     * capture the two neighbours and their widths at press time.
     */
    private MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
        
        private Point pressPoint;
        private int jointIndex = -1;
        private int origLeft, origRight;
        private CellEditor left, right;
        private Cursor saveCursor = null;
        
        @Override
        public void mousePressed(MouseEvent e) {
            if( e.getButton() == MouseEvent.BUTTON1 ) {
                pressPoint = e.getPoint();
                jointIndex = findJointIndex(e);
                // A jointIndex above 0 means the press fell in the gap just left of child
                // jointIndex.
                if( jointIndex > 0 ) {
                    left = (CellEditor)getComponent(jointIndex-1);
                    right = (CellEditor)getComponent(jointIndex);
                    origLeft = left.getCell().getWidth();
                    origRight = right.getCell().getWidth();
                    left.setSizing(true);
                    right.setSizing(true);
                }
            }
        }

        // Scans the children left to right. It returns i when x lies in the gap before child i,
        // and -1 when x is inside a child or past the last one. For example, with children
        // spanning 18..58 and 66..106, x=62 gives 1.
        private int findJointIndex(MouseEvent e) {
            for( int i = 0; i < getComponentCount(); i++ ) {
                Component comp = getComponent(i);
                if( i > 0 && e.getX() < comp.getX() )
                    return i;
                else if( e.getX() < comp.getX() + comp.getWidth() )
                    break;
            }
            return -1;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            pressPoint = null;
            jointIndex = -1;
            if( left != null )
                left.setSizing(false);
            if( right != null )
                right.setSizing(false);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // only resize while a joint between two cells is being dragged
            if( pressPoint == null || jointIndex <= 0 )
                return;
            int deltaX = e.getX() - pressPoint.x;
            // Converts the pixel delta to percentage points of the width minus the 18-pixel
            // indent. For example, a width of 218 and a delta of 20 give 10 points.
            int deltaPct = Math.round(100f * deltaX / (getWidth() - 18));
            int newLeft = origLeft + deltaPct;
            int newRight = origRight - deltaPct;
            // Both widths are recomputed from the press-time values, so their sum stays constant.
            // A step is applied only while each cell keeps at least 8 pixels. For example, with a
            // row width of 400, newLeft=1 gives 4 pixels and is ignored.
            int absLeft = Math.round(getRowWidth() * newLeft/100f);
            int absRight = Math.round(getRowWidth() * newRight/100f);
            
            if( absLeft >= 8 && absRight >= 8 ) {
                left.getCell().setWidth(newLeft);
                right.getCell().setWidth(newRight);
                left.invalidate();
                right.invalidate();
                revalidate();
                repaint();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if( findJointIndex(e) > 0 ) {
                // The original cursor is saved only once, so repeated entries don't overwrite it
                // with the resize cursor.
                if( saveCursor == null )
                    saveCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if( saveCursor != null ) {
                setCursor(saveCursor);
                saveCursor = null;
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if( saveCursor != null ) {
                setCursor(saveCursor);
                saveCursor = null;
            }
        }
        
    };
    
    public CellRow getRow() {
        return row;
    }

    /**
     * A top-level row indents by 18. A nested row has no indent but adds 8 to its width, which
     * offsets the 8-pixel gap left to the right of each child. Each child's preferred width is
     * read as a percentage. For example, a top-level width of 418 leaves 400, so 50 gives cWidth
     * 200 and a bounds width of 192.
     */
    @Override
    public void doLayout() {
        boolean topLevelRow = isTopLevelRow();
        int indent = topLevelRow?18:0;
        int margin = topLevelRow?0:8;
        int width = getWidth() - indent + margin;
        int x = indent;
        int maxHeight = 0;
        for( int i = 0; i < getComponentCount(); i++ ) {
            Component comp = getComponent(i);
            Dimension size = comp.getPreferredSize();
            int cWidth = size.width * width / 100;

            int y = 0;
            int xAdj = 0;
            int wAdj = 0;
            int hAdj = 0;
            // An above-insertion shifts the target down by 4. Both above and below reserve 4 extra
            // pixels of height. A side insertion before the first child of a nested row shifts
            // that child right by 6 to make room for the caret.
            if( insertionIndex == i ) {
                if( insertAbove ) {
                    y = 4;
                    hAdj = 4;
                } else if( insertBelow )
                    hAdj = 4;
                else if( i == 0 && !topLevelRow ) {
                    wAdj = 6;
                    xAdj = 6;
                }
            } else if( i == insertionIndex - 1 ) {
                if( insertionIndex == getComponentCount() && !topLevelRow )
                    wAdj = 6;
            }
            comp.setBounds(x + xAdj, y, cWidth - 8 - wAdj, size.height);
            x += cWidth;
            maxHeight = Math.max(maxHeight, size.height + hAdj);
        }
        // A height change resizes this row, invalidates the parent and validates the editor so
        // that the rows below move.
        if( maxHeight != lastLayoutHeight ) {
            lastLayoutHeight = maxHeight;
            setSize(getWidth(), maxHeight);
            getParent().invalidate();
            getReportEditor().validate();
        }
        // A row taller than 24 stretches every child to the row height, minus 4 for a child that
        // has a stacking gap.
        if( getHeight() > 24 ) {
            for( int i = 0; i < getComponentCount(); i++ ) {
                Component comp = getComponent(i);
                comp.setSize(comp.getWidth(), getHeight() - ((insertAbove || insertBelow) && insertionIndex == i?4:0));
            }
        }
    }

    private boolean isTopLevelRow() {
        return getParent() instanceof ReportEditor;
    }
    
    /**
     * Nested rows taller than 24 get a rounded border. Connectors are drawn at y=12: an 18-pixel
     * lead-in before the first child of a top-level row, and an 8-pixel bridge before every later
     * child. A red bar marks a stacking gap, or a vertical caret marks a side insertion, drawn 4
     * pixels left of the target child or at the right edge when appending.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if( getHeight() > 24 && !isTopLevelRow() ) {
            g.setColor(Colors.medium);
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);
        }
        int lineY = 12;
        int caratX = 0;
        for( int i = 0; i < getComponentCount(); i++ ) {
            Component comp = getComponent(i);
            g.setColor(Colors.text);
            if( i == 0 ) {
                if( isTopLevelRow() )
                    g.drawLine(0, lineY, 18, lineY);
            } else {
                g.drawLine(comp.getX() - 8, lineY, comp.getX(), lineY);
            }
            if( i == insertionIndex ) {
                if( insertAbove ) {
                    g.setColor(Color.red);
                    g.fillRect(comp.getX(), comp.getY() - 4, comp.getWidth(), 2);
                } else if( insertBelow ) {
                    g.setColor(Color.red);
                    g.fillRect(comp.getX(), comp.getY() + comp.getHeight() + 2, comp.getWidth(), 2);
                } else {
                    caratX = comp.getX() - 4;
                }
            }
        }
        if( insertionIndex > -1 ) {
            if( insertionIndex == row.size() )
                caratX = getWidth() - 4;
            // A caratX of 0 means no caret position was found, so nothing is drawn.
            if( caratX != 0 ) {
                g.setColor(Color.red);
                g.fillRect(caratX - 1, 0, 2, getHeight());
            }
        }
    }

    /**
     * The height is at least 24, or the tallest child plus 4 for a child with a stacking gap. The
     * width is a fixed 100.
     */
    @Override
    public Dimension getPreferredSize() {
        int height = 24;
        for( int i = 0; i < getComponentCount(); i++ ) {
            Dimension cSize = getComponent(i).getPreferredSize();
            height = Math.max(height, cSize.height + (!insertAbove && !insertBelow || i != insertionIndex?0:4));
        }
        return new Dimension(100, height);
    }

    /**
     * Removes the child's cell from the model. insertionIndex is shifted so it keeps pointing at
     * the same slot. If the row is left empty, this row removes itself from its parent. A
     * cell-less child that is the only child also removes the row. Widths are then rescaled to
     * 100.
     */
    @Override
    public void remove(Component comp) {
        assert comp instanceof CellEditor;
        CellEditor cell = (CellEditor)comp;
        if( cell.getCell() != null ) {
            for( int i = 0; i < row.size(); i++ ) {
                if( row.get(i) == cell.getCell() ) {
                    row.remove(i);
                    if( insertionIndex > i )
                        insertionIndex--;
                    break;
                }
            }
            if( row.isEmpty() )
                getParent().remove(this);
        } else if( getParent() != null && getComponentCount() == 1 ) {
            getParent().remove(this);
        }
        super.remove(comp);
        reEvaluateCellWidths();
    }
    
    /**
     * Scales every width by 100 over the current sum, and any rounding remainder goes to the last
     * cell. For example, 50, 50 and 33 sum to 133 and round to 38, 38 and 25, which is 101, so the
     * last cell becomes 24.
     */
    private void reEvaluateCellWidths() {
        if( row.size() == 0 )
            return;
        int cur = 0;
        for( Cell c : row )
            cur += c.getWidth();
        int target = 100;
        float scale = target/(1.f * cur);
        int t = 0;
        for( int i = 0; i < row.size(); i++ ) {
            assert row.get(i) == ((CellEditor)getComponent(i)).getCell();
            Cell c = row.get(i);
            c.setWidth(Math.round(c.getWidth() * scale));
            t += c.getWidth();
            getComponent(i).invalidate();
        }
        if( t != target ) {
            Cell last = row.get(row.size()-1);
            last.setWidth(last.getWidth() + (target - t));
        }
        revalidate();
    }
    
    /**
     * Returns the first match that any child finds for the cell, whether the child itself or an
     * editor nested inside it.
     */
    @Override
    public CellEditor getCellEditor(Cell cell) {
        for( Component c : getComponents() )
            if( c instanceof CellEditor ) {
                CellEditor found = ((CellEditor)c).getCellEditor(cell);
                if( found != null )
                    return found;
            }
        return null;
    }

    /**
     * The parent must implement RowEditorContainer, otherwise the cast throws ClassCastException.
     */
    private int getRowWidth() {
        return ((RowEditorContainer)getParent()).getRowWidth();
    }

    @Override
    public int getSideHandleSize() {
        return 0;
    }

    /**
     * A return of rowIndex or rowIndex+1 means the pointer is within 3 pixels of the top or bottom
     * edge, so the caller should insert a new row there. A return of -1 means the drop was handled
     * here or rejected. Full-width cells, and rows holding a full-row cell, are rejected.
     */
    public int checkDrag(int rowIndex, Cell cell, int dropX, int dropY) {
        if( dropY < 3 )
            return rowIndex;
        if( dropY > getHeight() - 3 )
            return rowIndex + 1;
        if( cell.isFullWidth() )
            return -1;
        if( insertAbove || insertBelow )
            invalidate();
        insertionIndex = -1;
        insertBelow = false;
        insertAbove = false;
        getReportEditor().setCurrentDropTarget(null);
        // The start value -8 lets a drop left of the first child count as a side insertion before
        // it.
        int lastX = -8;
        for( int i = 0; i < getComponentCount(); i++ ) {
            CellEditor ce = (CellEditor)getComponent(i);
            if( ce == null || ce.getCell() == null || ce.getCell().isFullRow() )
                return -1;
            if( dropX > lastX && dropX < ce.getX() + ce.getSideHandleSize() && !cell.isFullRow() ) {
                // Skips the marker when the dragged cell is already this child or its left
                // neighbour, since the drop would leave it in place.
                if( ce.getCell() != cell && (i <= 0 || ((CellEditor)getComponent(i-1)).getCell() != cell) ) {
                    insertionIndex = i;
                    getReportEditor().setCurrentDropTarget(this);
                    if( i == 0 )
                        invalidate();
                }
                return -1;
            }
            lastX = ce.getX() + ce.getWidth() - ce.getSideHandleSize();
            if( dropX <= lastX ) {
                // Stacking is offered only in rows with more than one child, using the top or
                // bottom 8 pixels of the child. Otherwise a compound child is given the drop point
                // in its own coordinates.
                if( getComponentCount() > 1 && dropY < 8 ) {
                    insertionIndex = i;
                    insertAbove = true;
                    invalidate();
                    getReportEditor().setCurrentDropTarget(this);
                } else if( getComponentCount() > 1 && dropY > ce.getHeight() - 8 ) {
                    insertionIndex = i;
                    insertBelow = true;
                    invalidate();
                    getReportEditor().setCurrentDropTarget(this);
                } else if( ce instanceof CompoundCellEditor ) {
                    Point dropPt = SwingUtilities.convertPoint(this, dropX, dropY, ce);
                    ((CompoundCellEditor)ce).checkDrag(cell, dropPt.x, dropPt.y);
                }
                return -1;
            }
        }
        // A point past the last child means append, unless the dragged cell is already last.
        if( dropX > lastX 
                && (getComponentCount() == 0 
                    || ((CellEditor)getComponent(getComponentCount() - 1)).getCell() != cell) ) {
            insertionIndex = row.size();
            invalidate();
            getReportEditor().setCurrentDropTarget(this);
        }
        return -1;
    }

    /**
     * A side drop inserts at insertionIndex, or appends when no marker was set. A stacking drop
     * wraps the target in a compound if it is not one already, then adds the cell first for above
     * or last for below.
     */
    public void performDrop(Cell cell) {
        if( !insertAbove && !insertBelow ) {
            if( insertionIndex == -1 )
                insertionIndex = row.size();
            add(insertionIndex, cell);
        } else {
            assert insertionIndex != -1;
            CellEditor ce = (CellEditor)getComponent(insertionIndex);
            if( !(ce instanceof CompoundCellEditor) ) {
                ce = convertToCompoundCell(ce);
            }
            ((CompoundCellEditor)ce).addCell(cell, insertAbove?0:ce.getComponentCount());
        }
        insertionIndex = -1;
    }
    
    void add(int i, Cell cell) {
        // A new cell takes 100 in an empty row, or else the smaller of an equal share and its own
        // width, and the widths are then rescaled. For example, 50/50 plus a new cell of 100 gives
        // 50, then 33, 33 and 33, and the last cell is raised to 34.
        cell.setWidth(row.size() == 0?100:Math.min(100 / row.size(), cell.getWidth()));
        row.add(i, cell);
        add(cell.createEditor(getReportEditor()), i);
        reEvaluateCellWidths();
    }

    /**
     * The pixel width of an equal share for one more cell, after the indent and gap. For example,
     * 2 cells in a width of 326 give 100/3 = 33, and 33*300/100 = 99.
     */
    public int getDropWidth() {
        return 100/(row.size() + 1) * (getWidth() - 18 - 8)/100;
    }

    /**
     * Clears every drop marker and invalidates, so that gaps and carets close.
     */
    public void handleDragOff() {
        insertionIndex = -1;
        insertBelow = false;
        insertAbove = false;
        invalidate();
    }

    /**
     * Replaces both the model cell and the editor at insertionIndex with a CompoundCell wrapping
     * the existing cell. super.remove bypasses the model bookkeeping and the width rescale that
     * remove performs. Both layouts run so the new editor has bounds before addCell.
     */
    private CellEditor convertToCompoundCell(CellEditor ce) {
        assert getComponentCount() > 1;
        Cell existing = ce.getCell();
        row.remove(insertionIndex);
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
     * Replaces a compound that holds one inner row with that row's cells, in order, scaling them
     * by the compound's width, and the remainder goes to the last cell inserted. For example,
     * 33/67 inside a width of 50 gives 17 and 34, which is 51, so the last becomes 33.
     */
    void assimilateCompoundCell(CompoundCellEditor cellEditor) {
        for( int i = 0; i < row.size(); i++ ) {
            if( row.get(i) == cellEditor.getCell() && cellEditor.getCell().size() == 1 ) {
                super.remove(cellEditor);
                row.remove(i);
                int scaleWidth = cellEditor.getCell().getWidth();
                CellRow innerRow = cellEditor.getCell().get(0);
                int t = 0;
                for( Cell c : innerRow ) {
                    int w = Math.round(c.getWidth() * scaleWidth / 100.f);
                    c.setWidth(w);
                    t += w;
                    row.add(i, c);
                    add(c.createEditor(getReportEditor()), i);
                    i++;
                }
                if( t != scaleWidth ) {
                    Cell c = row.get(i-1);
                    c.setWidth(c.getWidth() + (scaleWidth - t));
                }
                break;
            }
        }
    }

}
