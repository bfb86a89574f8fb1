/*
 * Shows a modal dialog with one row per key of the map it is given, field name on the left and an
 * editable value on the right. The keys are copied to a list and the values to an array in
 * matching order at construction; the table model reads and writes only that array, so the map
 * stays unchanged until OK copies every value back into it. Cancel or closing the window leaves
 * the map as it was, and showDialog then returns false. setAsComboBox must be called before
 * showDialog to reach the curator, since showDialog blocks until the dialog closes.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.fastdraw.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Lets the curator fill in the flex fields given to the plays of an imported trade: a table of
 * field names and values. OK writes the values back into the map it was given.
 */
@SuppressWarnings("serial")
public class CurateFlexFieldDlg extends JDialog {

    /** The flex fields every curated trade gets, by the label they are stored under. */
    public enum FlexFieldsBasics {
        PUBLISHER("Publisher"),
        TRADE("Trade"),
        TRADE_DATE("Trade Date"),
        COACH("Coach"),
        PACK_NAME("Pack Name"),
        AUTHOR("Author");

        private final String displayName;

        private FlexFieldsBasics(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * The caller's map; written only by the OK action.
     */
    private final Map<String, String> field2Value;
    private final List<String> fields;
    private final String[] values;
    private final Map<String, TableCellEditor> comboEditors = new HashMap<String, TableCellEditor>();
    private final JTable table;
    private boolean accepted = false;

    public CurateFlexFieldDlg(Window owner, Map<String, String> field2Value, Message message, Project importProject) {
        // The title is the message subject with the number of plays in the imported project, e.g.
        // subject Drills with 3 plays gives Drills (3).
        super(owner, message.getSubject() + " (" + importProject.getPlays().size() + ")", ModalityType.APPLICATION_MODAL);
        this.field2Value = field2Value;
        // Row order is fixed by the key set at this point; values[i] always belongs to
        // fields.get(i), and keys added to the map later get no row.
        fields = new ArrayList<String>(field2Value.keySet());
        values = new String[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = field2Value.get(fields.get(i));
        }

        table = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return fields.size();
            }

            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int column) {
                return column == 0 ? TradeStrings.getString("flex.field") : TradeStrings.getString("value");
            }

            public Object getValueAt(int row, int column) {
                return column == 0 ? fields.get(row) : values[row];
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                // A null from the editor is kept as null rather than turned into the text null.
                values[row] = value == null ? null : value.toString();
            }
        }) {
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                // A combo editor is used only in the value column of a field registered through
                // setAsComboBox; every other cell falls back to the table's default editor.
                TableCellEditor editor = comboEditors.get(fields.get(row));
                return editor != null && column == 1 ? editor : super.getCellEditor(row, column);
            }
        };

        JButton ok = new JButton(TradeStrings.getString("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Commits a value still being typed; without this the last edited cell would not
                // reach values and would be lost.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                // Every row is written back, unchanged ones included, so the map ends up with
                // exactly its original keys.
                for (int i = 0; i < values.length; i++) {
                    CurateFlexFieldDlg.this.field2Value.put(fields.get(i), values[i]);
                }
                // Set before dispose so that showDialog, which returns once the modal dialog
                // closes, reports acceptance.
                accepted = true;
                dispose();
            }
        });
        JButton cancel = new JButton(TradeStrings.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Offers the given values for a field in an editable combo box.
     */
    public void setAsComboBox(String field, List<String> values) {
        JComboBox<String> combo = new JComboBox<String>(values.toArray(new String[values.size()]));
        // Editable, so the curator may type a value that is not offered; a second call for the
        // same field replaces the earlier editor.
        combo.setEditable(true);
        comboEditors.put(field, new DefaultCellEditor(combo));
    }

    /**
     * Shows the dialog and waits for it to close.
     *
     * @return false when the curator cancelled
     */
    public boolean showDialog() {
        // The dialog is application-modal, so this call blocks until OK or cancel disposes it.
        setVisible(true);
        return accepted;
    }
}
