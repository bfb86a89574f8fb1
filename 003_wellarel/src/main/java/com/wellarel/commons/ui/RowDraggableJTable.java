/*
 * Lets the user drag a table's selected rows to a new position and reports the result through
 * notifyRowsReordered, leaving the model change to the subclass. Mouse events are rerouted:
 * presses, releases and drags go to the DragAndDropAction's multi adapter, while clicks reach the
 * table as presses. During a drag, componentDragged works out insertRow and the y of a red line
 * that paintComponent draws. On drop, getReorderedRows builds the new row order from a snapshot of
 * the selection. paintDragImage uses the same snapshot, which is null whenever no drag is under
 * way.
 */
package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Base class for a {@code JTable} whose rows can be moved by drag and drop.
 */
public abstract class RowDraggableJTable extends JTable implements DragAndDropPaintable {

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");

    private DragAndDropAction dnd;

    public RowDraggableJTable() {

        super();

        setup();
    }

    public RowDraggableJTable(TableModel dm) {

        super(dm);
        setup();
    }

    public RowDraggableJTable(TableModel dm, TableColumnModel cm) {

        super(dm, cm);

        setup();
    }

    public RowDraggableJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {

        super(dm, cm, sm);

        setup();
    }

    public RowDraggableJTable(int numRows, int numColumns) {

        super(numRows, numColumns);

        setup();
    }

    public RowDraggableJTable(Vector rowData, Vector columnNames) {

        super(rowData, columnNames);

        setup();
    }

    public RowDraggableJTable(Object[][] rowData, Object[] columnNames) {

        super(rowData, columnNames);
        setup();
    }

    /**
     * Notification that the user has rearranged the rows.
     * consider {@link javax.swing.event.TableModelListener}
     * @param selectedRows the selected rows
     * @param insertAt the index of the target row
     * @param reorderedRows the index on the updated table with the original row index: [1,0,2,3,4]
     *                                                                          swaps rows 0 & 1
     * @param startOfSelectedRows the index of the first inserted row
     * @param endOfSelectedRows the index of the last inserted row
     */
    public abstract void notifyRowsReordered(
            int[] selectedRows,
            int insertAt,
            int[] reorderedRows,
            int startOfSelectedRows,
            int endOfSelectedRows);

    /**
     * Return a string representation of the specified row, for the
     * drag and drop image.
     */
    public abstract String toString(int row);

    private boolean once = false;

    private JComponent parent;

    /**
     * Every constructor calls this; the flag keeps a second call from adding another listener and
     * action.
     */
    private void setup() {

        if (once) {
            return;
        }
        once = true;

        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent event) {

                // When the table gets a new parent, such as a scroll pane's viewport, that parent
                // also becomes a drop target, so the empty area below the last row accepts drops.
                if (parent != getParent()) {

                    parent = (JComponent)getParent();
                    dnd.setDropTargets(Arrays.asList(new JComponent[]{RowDraggableJTable.this, parent}));
                }
            }

            public void ancestorRemoved(AncestorEvent event) {

            }

            public void ancestorMoved(AncestorEvent event) {

            }

        });

        dnd = new DragAndDropAction(this, this) {

            @Override
            protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {

                // A fresh snapshot of the selection is taken on each drag step; the drop handler
                // and the drag image both read it.
                selectedRows = getSelectedRows();

                if (selectedRows.length == 0) {
                    dragLine = -1;

                } else if (dropTarget == parent) {
                    // Over the parent rather than the rows, the selection goes to the end, and the
                    // line sits at the table's bottom edge.
                    insertRow = getRowCount();
                    dragLine = (int)getBounds().getMaxY() - 1;
                } else if (dropY < 6) {
                    // Within 6 pixels of the top, the rows go before the first row.
                    insertRow = 0;
                    dragLine = 0;
                } else {
                    // drop location on this table

                    // adjust for half of row height
                    insertRow = rowAtPoint(new Point(dropX, dropY + 6));

                    // Past the last row, rowAtPoint gives -1, so the selection is appended and the
                    // line sits on the last row's bottom edge.
                    if (insertRow < 0 || insertRow >= getRowCount()) {
                        insertRow = getRowCount();
                        dragLine = (int)getCellRect(insertRow - 1, 0, false).getMaxY() - 1;
                    } else {
                        // With 16-pixel rows, a pointer at y 20 is tested at y 26, which lies in
                        // row 1 (16 to 31). The rows therefore go before row 1, and the line is
                        // drawn at y 16.
                        dragLine = getCellRect(insertRow, 0, false).y;
                    }
                }

                repaint();
            }

            @Override
            protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {

                // With an empty selection no line was shown and nothing is reported.
                if (selectedRows.length > 0) {
                    // Java evaluates arguments left to right, so getReorderedRows runs before
                    // startOfNewSelection is read, and it is that call which sets the field.
                    notifyRowsReordered(
                            selectedRows,
                            insertRow,
                            getReorderedRows(),
                            startOfNewSelection,
                            startOfNewSelection + selectedRows.length - 1);
                }

                selectedRows = null;
                dragLine = -1;
                repaint();

            }

            @Override
            protected void componentDraggedOffTarget() {

                dragLine = -1;

                repaint();
            }

            @Override
            protected void dragAbandoned() {

                selectedRows = null;
                dragLine = -1;

                repaint();
            }
        };

        // Keeps the adapter off the table's listener lists. The click rewritten as a press in
        // processMouseEvent goes through those listeners, and a registered adapter would take it
        // as a second press.
        removeMouseListener(dnd.getMouseMultiAdapter());
        removeMouseMotionListener(dnd.getMouseMultiAdapter());

        dnd.setDragOnMousePress(false);
        dnd.setNotifyDropTargetDuringDrag(true);

        dnd.setShowOkToDrop(true);

        setAutoscrolls(true);
    }

    /**
     * Index the moved rows go before; a value equal to the row count means after the last row.
     */
    private int insertRow = -1;
    /**
     * Y of the red drop line in table coordinates; -1 means no line.
     */
    private int dragLine = -1;
    private int[] selectedRows = null;
    /**
     * Set by getReorderedRows to the position of the first moved row in the new order.
     */
    private int startOfNewSelection;

    /**
     * Order is the unselected rows before insertRow, then the selected rows in selection order,
     * then the remaining rows. With five rows, selection [1, 3] and insertRow 4, the result is [0,
     * 2, 1, 3, 4], and the new selection starts at 2.
     */
    private int[] getReorderedRows() {

        int[] order = new int[getRowCount()];
        int cursor = 0;

        for (int i = 0; i < insertRow; ++i) {
            if (!isInSelectedRows(i)) {
                order[cursor++] = i;
            }
        }

        startOfNewSelection = cursor;

        for (int i = 0; i < selectedRows.length; ++i) {
            order[cursor++] = selectedRows[i];
        }

        for (int i = insertRow; i < order.length; ++i) {
            if (!isInSelectedRows(i)) {
                order[cursor++] = i;
            }
        }

        return order;
    }

    private boolean isInSelectedRows(int row) {

        // A linear scan, so building the order costs rows times selected rows.
        for (int i : selectedRows) {
            if (i == row) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Drawn after the table so the line stays on top of the cells.
        if (dragLine > -1) {
            g.setColor(Color.red);
            g.drawLine(0, dragLine, getWidth(), dragLine);
        }
    }

    /**
     * Most rows the drag image lists before summing up the rest.
     */
    public static final int ROWSDISPLAYED = 3;

    public void paintDragImage(Graphics2D g) {
        if (selectedRows == null) {
            return; // not dragging
        }
        int y = 0;

        for (int i = 0; i < selectedRows.length; ++i) {
            // With five rows selected, three are written and a fourth line gives the remaining
            // count of two.
            if (i == ROWSDISPLAYED) {
                g.drawString(
                        MessageFormat.format(resourceBundle.getString("0.more"), getSelectedRowCount() - ROWSDISPLAYED),
                        0,
                        y);
                break;
            }

            // Lines are 12 pixels apart, starting at y 0.
            g.drawString(toString(selectedRows[i]), 0, y);
            y += 12;
        }
    }

    public Dimension getDragImageSize() {
        return new Dimension(300, 300);
    }

    /**
     * Tweak the event system just a little.
     * - Clicks reach the table as presses
     * - Presses and releases go to the multi adapter, which provides
     *   selection and drag and drop semantics from a single point of execution
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Raw presses and releases never reach the table's own handling; its listeners see a press
        // only when a click arrives.
        switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                // hand the click to the table as a press
                super.processMouseEvent(
                        new MouseEvent(
                                (Component)e.getSource(),
                                MouseEvent.MOUSE_PRESSED,
                                e.getWhen(),
                                e.getModifiersEx(),
                                e.getX(),
                                e.getY(),
                                e.getClickCount(),
                                e.isPopupTrigger(),
                                e.getButton()));
                break;
            case MouseEvent.MOUSE_PRESSED:
                dnd.getMouseMultiAdapter().mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                dnd.getMouseMultiAdapter().mouseReleased(e);
                break;
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {

        // Plain mouse moves are not passed on to the table's motion listeners.
        switch (e.getID()) {
            // only dragged events are handled
            case MouseEvent.MOUSE_DRAGGED:
                // pass through to multi adapter for dnd
                dnd.getMouseMultiAdapter().mouseDragged(e);
                scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1)); // keep dragged cursor visible
                break;
        }
    }

}
