/*
 * Modal editor for the entries of one LabelSet, shown as a one-column table of label texts with
 * buttons to add, delete, alphabetize and move entries. The table model reads and writes the
 * shared set directly, so every edit changes the labels at once, and fireTableDataChanged only
 * refreshes the view. The OK button, which closing the window also triggers, rewrites each label's
 * order to its current row position, marks the project modified, and asks the play editor, play
 * library and print options to refresh.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.actions.Action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class LabelSetEditor extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    JButton okButton = new JButton(resourceBundle.getString("ok"));
    JButton addButton = new JButton(resourceBundle.getString("add"));
    JButton alphabetizeButton = new JButton(resourceBundle.getString("alphabetize"));
    JButton upButton = new JButton(resourceBundle.getString("move.up"));
    JButton downButton = new JButton(resourceBundle.getString("move.down"));
    JButton deleteButton = new JButton(resourceBundle.getString("delete"));
    /**
     * A single column bound to set: row r shows the text of set.get(r), and editing a cell calls
     * setText, which updates lastModified only when the text changes. The header shows the plural
     * name.
     */
    AbstractTableModel tableModel = new AbstractTableModel() {
        public int getColumnCount() {
            return 1;
        }
        public int getRowCount() {
            return set.size();
        }
        public Object getValueAt(int row, int column) {
            Label ff = set.get(row);
            switch (column) {
                case 0: return ff.getText();
            }
            return null;
        }
        public Class getColumnClass(int column) {
            switch (column) {
                case 0: return String.class;
            }
            return null;
        }
        public String getColumnName(int column) {
            return plural;
        }
        public void setValueAt(Object value, int row, int column) {
            Label ff = set.get(row);
            switch (column) {
                // A cleared cell is stored as an empty string.
                case 0: ff.setText(value == null ? "" : (String) value); break;
            }
        }
        public boolean isCellEditable(int row, int column) {
            switch (column) {
                case 0: return true;
            }
            return false;
        }
    };
    /**
     * Row dragging reports the new sequence in reorderedIndexes. Each listed label gets order 0,
     * 1, 2 and so on in that sequence, and sorting by order then moves the labels into it. For
     * example, reorderedIndexes [2, 0, 1] gives the third label order 0, so it becomes the first
     * row. The selection is then restored to sel1..sel2.
     */
    JTable table = new RowDraggableJTable(tableModel) {
        public void notifyRowsReordered(int[] selectedRows, int dropLocation, int[] reorderedIndexes, int sel1, int sel2) {
            int order = 0;
            for (int i : reorderedIndexes)
                set.get(i).setOrder(order++);
            set.sort();
            tableModel.fireTableDataChanged();
            getSelectionModel().setSelectionInterval(sel1, sel2);
        }
        public String toString(int row) {
            return set.get(row).getText();
        }
    };
    JScrollPane scroll = new JScrollPane(table);
    LabelSet set;
    String plural;
    String singular;
    public LabelSetEditor(Frame owner, LabelSet set, String title, String plural, String singular, final Class deleteAction) {
        super(owner, title, true);
        this.set = set;
        this.plural = plural;
        this.singular = singular;
        addButton.setText(MessageFormat.format(resourceBundle.getString("new.01"), singular));
        // The table and its column were built during field initialisation, while set and plural
        // were still unassigned. This rebuilds the column so the header picks up plural.
        tableModel.fireTableStructureChanged();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each label's order becomes its row position, so the result of moves and
                // alphabetizing is the order the rest of the program sorts by.
                for (int i = 0; i < LabelSetEditor.this.set.size(); i++)
                    LabelSetEditor.this.set.get(i).setOrder(i);
                Project.getCurrent().setDirty(true);
                FastDrawController.currentPlayEditor().fillFlexPanel();
                FastDrawController.currentPlayLibrary().updateStructure();
                FastDrawController.currentPrintOptions().notifyProjectChange();
                setVisible(false);
            }
        });
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // New entries go to the end with a localized default name and an order equal to
                // the old size. With three labels, for example, the new one goes to index 3 with
                // order 3.
                LabelSetEditor.this.set.add(LabelSetEditor.this.set.size(), new Label(resourceBundle.getString("name1"), LabelSetEditor.this.set.size()));
                tableModel.fireTableDataChanged();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing is deleted unless a row is selected. The deletion itself is done by
                // deleteAction, which must be an Action class with a public constructor taking a
                // Label. Any exception from finding the constructor, creating the instance or
                // running exec is caught and ignored, and the table is refreshed either way.
                int row = table.getSelectedRow();
                if (row >= 0) {
                    Label label = LabelSetEditor.this.set.get(row);
                    try {
                        ((Action)deleteAction.getConstructor(Label.class).newInstance(label)).exec();
                    } catch (Exception e1) {
                    }
                }
                tableModel.fireTableDataChanged();
            }
        });
        alphabetizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.alphabetize.the.0.the.current.order.will.be.lost"), LabelSetEditor.this.plural),
                    Commons.getAppName(),
                    JOptionPane.YES_NO_OPTION))
                {
                    // Only the list order changes here; the order fields are rewritten to match
                    // when OK is pressed.
                    LabelSetEditor.this.set.sortAlpha();
                    tableModel.fireTableDataChanged();
                }
            }
        });
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // The check row > 0 excludes the top row and the -1 returned when nothing is
                // selected. Removing and then inserting at row - 1 keeps the UUID map in step,
                // because both calls update it. The selection follows the moved label, which is
                // scrolled into view.
                if (row > 0) {
                    LabelSetEditor.this.set.add(row - 1, LabelSetEditor.this.set.remove(row));
                    tableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row - 1, row - 1);
                    table.scrollRectToVisible(table.getCellRect(row - 1, 0, true));
                }
            }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // Excludes the case where nothing is selected and the last row, whose index is
                // size - 1.
                if (row >= 0 && row < LabelSetEditor.this.set.size() - 1) {
                    LabelSetEditor.this.set.add(row + 1, LabelSetEditor.this.set.remove(row));
                    tableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row + 1, row + 1);
                    table.scrollRectToVisible(table.getCellRect(row + 1, 0, true));
                }
            }
        });
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // A Swing client property that ends cell editing when the table loses focus, so clicking a
        // button commits the typed text first.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        scroll.setPreferredSize(new Dimension(300, 420));
        table.setGridColor(Color.lightGray);
        JInsetPanel p = new JInsetPanel(new BorderLayout(20, 20));
        p.setInsets(20);
        p.add(scroll, BorderLayout.CENTER);
        p.add(new LeftSidePanel(true,
            addButton, 5,
            deleteButton, 5,
            alphabetizeButton, 50,
            upButton, 5,
            downButton
        ), BorderLayout.EAST);
        p.add(new FlowPanel(1, 10, 10,
            okButton),
            BorderLayout.SOUTH
        );
        // Closing the window is routed through the OK button, so the same renumbering and refresh
        // take place.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                okButton.doClick();
            }
        });
        getContentPane().add(p);
        // Packing sizes the dialog to its content. The dialog is then centered on its screen, and
        // the modal setVisible blocks until OK hides it.
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(
                screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
        setVisible(true);
    }
}
