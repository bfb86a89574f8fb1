package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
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

/**
 * Class that is used to edit a set of labels -- this necessarily includes the
 * order in which the labels should be displayed. The first label thus appears
 * at position number zero, etc. This table does not display to the user the
 * order in which it appears, because that information is implicit.
 *
 */
public class LabelSetEditor extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

    // Creation arguments
    LabelSet set;

    JButton okButton = new JButton(resourceBundle.getString("ok")), addButton = new JButton(resourceBundle.getString("add")), alphabetizeButton = new JButton(
            resourceBundle.getString("alphabetize")), upButton = new JButton(resourceBundle.getString("move.up")), downButton = new JButton(
            resourceBundle.getString("move.down")), deleteButton = new JButton(resourceBundle.getString("delete"));

    /**
     * A single editable column holds the label text. Rows map directly to list indices in the set,
     * so every change to the set must be followed by a fire*Changed call.
     */
    AbstractTableModel tableModel = new AbstractTableModel() {
        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return set.size();
        }

        public Object getValueAt(final int row, final int column) {
            LabelSet.Label label = set.get(row);
            switch (column) {
            case 0: // name
                return label.getText();
            }
            return null;
        }

        @Override
        public Class getColumnClass(final int column) {
            switch (column) {
            case 0: // name
                return String.class;
            }
            return null;
        }

        @Override
        public String getColumnName(final int column) {
            return plural;
        }

        @Override
        public void setValueAt(final Object value, final int row,
                final int column) {
            LabelSet.Label label = set.get(row);
            switch (column) {
            case 0: // name
                // A null value is stored as an empty string. setText also bumps lastModified when
                // the text actually changes.
                label.setText(value == null ? "" : (String) value);
                break;
            }
        }

        /**
         * This is set to true only for the name column, and is used in allowing
         * name changes.
         */
        @Override
        public boolean isCellEditable(final int row, final int column) {
            switch (column) {
            case 0: // name
                return true;
            }
            return false;
        }
    };

    JTable table = new RowDraggableJTable(tableModel) {
        /**
         * Notification from the UI delegate that the rows have been successfully reordered,
         * that is, now the labels will be in this order.
         */
        @Override
        public void notifyRowsReordered(final int[] selectedRows,
                final int dropLocation, final int[] reorderedIndexes,
                final int sel1, final int sel2) {
            // Drop-reordered rows get order values 0..n-1 in their new sequence. sort() then
            // rearranges the list to match, so table rows and list indices stay aligned.
            int order = 0;
            for (int i : reorderedIndexes)
                set.get(i).setOrder(order++);
            set.sort();
            tableModel.fireTableDataChanged();
            getSelectionModel().setSelectionInterval(sel1, sel2);
        }

        @Override
        public String toString(int row) {
            return set.get(row).getText();
        }
    };

    JScrollPane scroll = new JScrollPane(table);
    String plural, singular;

    public LabelSetEditor(final Frame owner, final LabelSet lset,
            final String title, final String plural, final String singular,
            final Class deleteAction) {
        super(owner, title, true);
        set = lset;
        this.plural = plural;
        this.singular = singular;

        // The add button's label is built from the singular noun passed in by the caller.
        addButton.setText(MessageFormat.format(resourceBundle.getString("new.01"), singular));

        // Fired after plural is assigned, so the column header shows the caller's plural name
        // instead of null.
        tableModel.fireTableStructureChanged();

        // Once OK is hit, store the current row order in the labels and
        // refresh the views that use them.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Row position is the authoritative order. Writing it back into each label here
                // makes any later sort() reproduce what the user sees.
                for (int i = 0; i < set.size(); ++i) {
                    set.get(i).setOrder(i);
                }

                /* Update all the components in the GUI that make use of the modified LabelSet */
                Project.getCurrent().setDirty(true);
                FastDrawController.currentPlayEditor().fillFlexPanel();
                FastDrawController.currentPlayLibrary().updateStructure();
                FastDrawController.currentPrintOptions().notifyProjectChange();
                LabelSetEditor.this.setVisible(false);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The new label bypasses the text-uniqueness check, so repeated clicks give
                // several labels with the same default text.
                set.add(set.size(), new LabelSet.Label(resourceBundle.getString("name1"), set.size()));
                tableModel.fireTableDataChanged();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    LabelSet.Label label = set.get(row);
                    try {
                        // deleteAction must have a public constructor taking a single Label. Any
                        // failure, including a missing constructor or an exec error, is swallowed
                        // silently.
                        Action action = (Action) deleteAction.getConstructor(
                                LabelSet.Label.class).newInstance(label);
                        action.exec();
                    } catch (Exception x) {
                        // not reported to the user
                    }
                }

                tableModel.fireTableDataChanged();
            }
        });

        // Sort the labels into alphabetical order.
        alphabetizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (JOptionPane.YES_OPTION == JOptionPane
                        .showConfirmDialog(
                                FastDrawController.getUI()
                                        .getFrame(),
                                MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.alphabetize.the.0.the.current.order.will.be.lost"), plural),
                                Commons.getAppName(),
                                JOptionPane.YES_NO_OPTION)) {
                    set.sortAlpha();
                    tableModel.fireTableDataChanged();
                }
            }
        });

        // Move the selected label up 1
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                int row = table.getSelectedRow();
                if (row > 0) {
                    // Remove and re-insert keeps the map entry for the label's UUID and moves only
                    // its list position. The order field is left unchanged until OK is pressed.
                    set.add(row - 1, set.remove(row));
                    tableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row - 1, row - 1);
                    table.scrollRectToVisible(table.getCellRect(row - 1, 0,
                            true));
                }
            }
        });

        // Move the selected label down 1
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                int row = table.getSelectedRow();
                // The bounds check keeps the last row from moving past the end, and also skips the
                // case where nothing is selected (-1).
                if (row >= 0 && row < set.size() - 1) {
                    set.add(row + 1, set.remove(row));
                    tableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row + 1, row + 1);
                    table.scrollRectToVisible(table.getCellRect(row + 1, 0,
                            true));
                }
            }
        });
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Commits an in-progress cell edit when focus moves, e.g. to OK, so the typed text is not
        // lost.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        scroll.setPreferredSize(new Dimension(300, 420));
        table.setGridColor(Color.lightGray);

        JInsetPanel p = new JInsetPanel(new BorderLayout(20, 20));
        p.setInsets(20);
        p.add(scroll, BorderLayout.CENTER);
        p.add(
                new LeftSidePanel(true, new Object[] { addButton, 5,
                        deleteButton, 5, alphabetizeButton, 50, upButton, 5,
                        downButton }), BorderLayout.EAST);
        p.add(new FlowPanel(1, 10, 10, new Object[] { okButton }),
                BorderLayout.SOUTH);

        // Listen for the user closing the window using ALT-F4 or anything else
        // that would
        // generate a "window closing" event. In this case, treat that as a "hit
        // the Okay button"
        // sort of event, to ensure that any changes are properly processed.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // Closing the window goes through the same commit path as OK, so orders are saved
                // and the views are refreshed.
                okButton.doClick();
            }
        });

        // Display
        getContentPane().add(p);
        pack();

        // Center it on the screen
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
                + (screen.height - getHeight()) / 2);

        setVisible(true);
    }
}
