package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.images.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This draws the report itself, and supports dropping topics/loeds onto it.
 */
class ReportEditor extends JComponent implements RowEditorContainer, CellDropTarget {
    Report report;
    Cell selectedCell;
    private CellEditor selectedEditor;
    /**
     * -1 means no insertion point; otherwise it is a row index, up to the row count for the end.
     */
    private int insertionRow = -1;
    private CellDropTarget currentDropTarget = null;
    private Rectangle scrollTarget = new Rectangle();
    private long lastScrollTime;
    private TopicsManager topicsManager;

    ReportEditor(TopicsManager topicsManager) {
        this.topicsManager = topicsManager;
        // Delete or backspace removes the selected cell
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DELETE:
                    case KeyEvent.VK_BACK_SPACE:
                        deleteSelectedCell();
                        break;
                }
            }
        });
        // Scroll to visible selected editor, if a component is resized
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (selectedEditor != null) {
                    // The selected editor's bounds are grown by 24 pixels above and below so that
                    // some context stays in view after resizing.
                    scrollTarget.setRect(SwingUtilities.convertRectangle(selectedEditor.getParent(), selectedEditor.getBounds(), ReportEditor.this));
                    scrollTarget.y -= 24;
                    scrollTarget.height += 48;
                    scrollRectToVisible(scrollTarget);
                }
            }
        });
    }

    // Delete the currently selected editor from its parent
    void deleteSelectedCell() {
        if (selectedEditor != null) {
            // Removing a top-level row goes through remove(Component) below, which also drops the
            // row from the report.
            selectedEditor.getParent().remove(selectedEditor);
            selectedEditor = null;
        }
        revalidate();
        repaint();
    }

    /**
     * Insert a page break row after the top-level row containing the selected editor.
     */
    void insertPageBreak() {
        if (selectedEditor != null) {
            CellEditor row = selectedEditor;
            // Walks up to the top-level row editor that is a direct child of this component.
            while (row.getParent() != this) {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            // The page break goes after that row, at index i + 1.
            int i = report.indexOf(((RowEditor) row).getRow());
            CellRow nrow = new CellRow();
            PageBreakCell added = new PageBreakCell(topicsManager);
            nrow.add(added);
            add(i + 1, nrow);
            revalidate();
            repaint();
            setSelectedCell(added);
        }
    }

    void insertTitle() {
        if (selectedEditor != null) {
            String title = JOptionPane.showInputDialog(selectedEditor, PrintStrings.getString("msgEditTitlePrompt"));
            // A cancelled or blank title inserts nothing.
            if (title == null || title.trim().equals("")) return;
            CellEditor row = selectedEditor;
            // Walks up to the nearest row container, which may be nested, and inserts the title
            // above that row at index i.
            while (!(row.getParent() instanceof RowEditorContainer)) {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            int i = ((RowEditorContainer) row.getParent()).indexOf(((RowEditor) row).getRow());
            CellRow nrow = new CellRow();
            TitleCell added = new TitleCell(title);
            nrow.add(added);
            ((RowEditorContainer) row.getParent()).add(i, nrow);
            revalidate();
            repaint();
            setSelectedCell(added);
        }
    }

    void insertBlank() {
        if (selectedEditor != null) {
            CellEditor row = selectedEditor;
            while (!(row.getParent() instanceof RowEditorContainer)) {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            RowEditor re = (RowEditor) row;
            // The blank cell goes just after the selected cell, inside the same row.
            int i = re.getRow().indexOf(selectedEditor.getCell());
            BlankCell added = new BlankCell(topicsManager);
            re.add(i + 1, added);
            revalidate();
            repaint();
            setSelectedCell(added);
        }
    }

    /**
     * Keeps the report and the child components in the same order; both are inserted at the same
     * index.
     */
    @Override
    public void add(int i, CellRow nrow) {
        report.add(i, nrow);
        add(new RowEditor(nrow, this), i);
    }

    @Override
    public int indexOf(CellRow row) {
        return report.indexOf(row);
    }

    // Our report member and its setter

    public Report getReport() {
        return report;
    }

    /**
     * Rebuilds one RowEditor per row, so the component index matches the report row index.
     */
    public void setReport(Report report) {
        this.report = report;
        removeAll();
        if (report != null) {
            for (CellRow row : report) {
                add(new RowEditor(row, this));
            }
        }
        setSize(getPreferredSize());
        revalidate();
        repaint();
    }

    // Paint background & report name, plus the border

    private Image bookImage = Images.getImage("book_24.png");

    @Override
    public void paint(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);
        super.paint(g);
        Rendering.pop(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The caret and spine are drawn only when the parent is wider than 36 pixels and there is
        // at least one row.
        int width = getParent().getWidth() - 36;
        if (width > 0 && report != null && getComponentCount() != 0) { // Don't paint anything if too small
            g.setColor(Colors.text);
            Component last = getComponent(getComponentCount() - 1);
            g.drawLine(18, 32, 18, last.getY() + 12);
            g.drawImage(bookImage, 5, 5, null);
            g.drawString(report.getName(), 42, 21);
            if (insertionRow != -1) {
                int caratY;
                // An insertion row equal to the row count draws the caret below the last row;
                // otherwise it goes 4 pixels above the target row.
                if (insertionRow == getComponentCount()) {
                    caratY = last.getY() + last.getHeight() + 4 - 1;
                } else {
                    caratY = getComponent(insertionRow).getY() - 4 - 1;
                }
                g.setColor(Color.red);
                g.fillRect(36, caratY, width - 8, 2);
            }
        }
        g.setColor(Color.gray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    // Layout code

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(400, getReportHeight());
    }

    @Override
    public void doLayout() {
        // Rows are stacked from y = 36, indented 18, with an 8 pixel gap; e.g. rows 40 and 60 high
        // sit at 36 and 84.
        int width = getParent().getWidth() - 18;
        int y = 36;
        for (Component c : getComponents()) {
            Dimension size = c.getPreferredSize();
            c.setBounds(18, y, width, size.height);
            y += c.getHeight() + 8;
        }
    }

    @Override
    public void remove(Component comp) {
        // Removes the matching row from the report as well, and shifts the insertion point so it
        // still refers to the same later row.
        if (comp instanceof RowEditor) {
            RowEditor rowEditor = (RowEditor) comp;
            assert rowEditor.getRow() != null;
            int i = report.indexOf(rowEditor.getRow());
            assert getComponent(i) == comp;
            report.remove(rowEditor.getRow());
            if (insertionRow > i) insertionRow--;
        }
        super.remove(comp);
    }

    private int getReportHeight() {
        if (report != null && getComponentCount() != 0) {
            Component lastRow = getComponent(getComponentCount() - 1);
            // The bottom of the last row plus 36 pixels of margin; 0 with no report or rows.
            return lastRow.getY() + lastRow.getHeight() + 32 + 4;
        } else {
            return 0;
        }
    }

    // Selection tracking for mouse selection and stuff
    
    CellEditor getSelectedEditor() {
        return selectedEditor;
    }

    void setSelectedEditor(CellEditor selectedEditor) {
        if (this.selectedEditor != null) this.selectedEditor.setSelected(false);
        this.selectedEditor = selectedEditor;
        if (selectedEditor != null) {
            selectedEditor.setSelected(true);
            selectedCell = selectedEditor.getCell();
            // Focus is needed so that the Delete and Backspace key listener receives events.
            requestFocusInWindow(); // Needed for delete and other keyboard actions
        } else {
            selectedCell = null;
        }
    }

    // Navigate down layers to a particular cell's editor
    
    CellEditor getCellEditor(Cell cell) {
        for (Component c : getComponents()) {
            if (c instanceof CellEditor) {
                CellEditor found = ((CellEditor) c).getCellEditor(cell);
                if (found != null) {
                    assert found.getCell() == cell;
                    return found;
                }
            }
        }
        return null;
    }

    // Dragging a topic into and through us . . .

    /**
     * Figure out where in the report view the cell should be dropped,
     * simply by scanning through the list of rows to find if
     * the mouse is in or above or below one of them.
     *
     * @param cell The cell to be dropped
     * @param dropX The x location of the event *relative to this component*
     * @param dropY The y location of the event *relative to this component*
     */
    public void checkDrag(Cell cell, int dropX, int dropY) {
        // First find the row under the cursor, and where it would be inserted
        int r = 0;
        RowEditor rowComp = null;
        insertionRow = -1;
        // Above a row, the drop goes before it; inside a row, the row decides, and it may return
        // -1 to claim the drop itself.
        for (; r < getComponentCount(); r++) {
            rowComp = (RowEditor) getComponent(r);
            if (dropY < rowComp.getY()) {
                insertionRow = r;
                break;
            } else if (dropY < rowComp.getY() + rowComp.getHeight()) {
                Point cp = SwingUtilities.convertPoint(this, dropX, dropY, rowComp);
                insertionRow = rowComp.checkDrag(r, cell, cp.x, cp.y);
                break;
            }
        }
        // We didn't find it. Assume it should appear at the end
        if (r == getComponentCount()) {
            insertionRow = r;
        }
        if (insertionRow != -1) {
            setCurrentDropTarget(this);
        }
        // Scroll the viewport to show the drop location
        long time = System.currentTimeMillis();
        // Scrolling is limited to once every 50 ms; the target is 64 pixels centred on the cursor.
        if (time - lastScrollTime > 50) { // every 50 ms won't be too spazzy
            scrollTarget.setRect(0, dropY - 32, getWidth(), 64);
            scrollRectToVisible(scrollTarget);
            lastScrollTime = time;
        }
        repaint();
    }

    /**
     * Handle the actual dropping of a cell for the whole report.
     *
     * @param cell The cell to drop in place
     */
    public void handleDrop(Cell cell) {
        if (currentDropTarget != null) {
            currentDropTarget.performDrop(cell);
            currentDropTarget = null;
            revalidate();
            // Selection is deferred because the new editor only exists after the drop has been
            // processed.
            setSelectedCell(cell);
        }
        repaint();
    }

    // Select the cell's editor later on the event thread
    private void setSelectedCell(final Cell cell) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                CellEditor created = getCellEditor(cell);
                setSelectedEditor(created);
            }
        });
    }

    /**
     * Perform the drop that the CellDropTarget interface mandates.
     * By this point, that indicates that this entire report was the one
     * being dropped into, so we know that (get) insertionRow is the index of
     * a row to drop the cell into (the cell is part of a new new row).
     *
     * @param cell The cell to perform a drop for
     */
    @Override
    public void performDrop(Cell cell) {
        // An insertion point of -1 appends the new row at the end, and the point is cleared after
        // the drop.
        if (insertionRow == -1) { // No specific drop location, drop to end
            insertionRow = report.size();
        }
        CellRow newRow = createCellRow(cell);
        report.add(insertionRow, newRow);
        add(new RowEditor(newRow, this), insertionRow);
        insertionRow = -1;
    }

    CellDropTarget getCurrentDropTarget() {
        return currentDropTarget;
    }

    void setCurrentDropTarget(CellDropTarget currentDropTarget) {
        // The previous target is told the drag has left before it is replaced, but only when it
        // changes.
        if (this.currentDropTarget != null && this.currentDropTarget != currentDropTarget) {
            this.currentDropTarget.handleDragOff();
        }
        this.currentDropTarget = currentDropTarget;
    }

    private CellRow createCellRow(Cell cell) {
        CellRow row = new CellRow();
        // A cell dropped as a new row takes the full row width of 100.
        cell.setWidth(100);
        row.add(cell);
        return row;
    }

    // Row container methods

    @Override
    public int getRowWidth() {
        return 100;
    }

    public void notifyDragOff() {
        setCurrentDropTarget(null);
        repaint();
    }

    // Cell drop target methods

    @Override
    public void handleDragOff() {
        insertionRow = -1;
    }

    @Override
    public int getDropWidth() {
        // The usable width left after the 36 pixel indent and the 8 pixel right margin.
        return getWidth() - 36 - 8;
    }
}
