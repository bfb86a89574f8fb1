/*
 * Shows the flex fields as a four-column table over the list flexfields, with buttons that add,
 * remove and reorder rows. Every edit changes only that list, which is filled with copies in the
 * constructor. OK commits any open cell edit, hands the list to the project and refreshes the
 * document library's structure. The constructor lays out the dialog, centres it and shows it; as
 * the dialog is modal, the constructor returns only after OK or Cancel hides it.
 */
package com.wellarel.fastscout.flexfields;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modal editor for the project's flex fields; works on copies so Cancel leaves the project
 * untouched. The built-in fields may only be hidden or moved; added fields may also be renamed,
 * given a type and list, and removed.
 */
public class FlexFieldsDialog extends JDialog {
  /**
   * The index of each name is the matching FlexField type constant (Text 0 to Team 3). The table
   * translates between names and types through this array, so its order must match those
   * constants.
   */
  private static final String[] TYPES = { "Text", "List", "Date", "Team" };

  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");
  JButton addButton = new JButton("Add Field");
  JButton removeButton = new JButton("Remove Field");
  JButton upButton = new JButton("Move Up");
  JButton downButton = new JButton("Move Down");
  /**
   * Rows are read straight from flexfields by index, so the table order is the list order that OK
   * saves.
   */
  AbstractTableModel flexFieldTableModel = new AbstractTableModel() {
    public int getColumnCount() {
      return 4;
    }
    public int getRowCount() {
      return flexfields.size();
    }
    public Object getValueAt(int row, int column) {
      FlexField ff = flexfields.get(row);
      switch (column) {
        // Built-in fields show their heading form. Added fields show the raw label, so what the
        // user edits is what is stored.
        case 0: return ff.isRequired() ? ff.getDisplayLabel() : ff.getLabel();
        case 1: return TYPES[ff.getType()];
        case 2: return ff.getList();
        case 3: return ff.isVisible();
      }
      return null;
    }
    public Class getColumnClass(int column) {
      return column == 3 ? Boolean.class : String.class;
    }
    public String getColumnName(int column) {
      switch (column) {
        case 0: return "Field Name";
        case 1: return "Type";
        case 2: return "List";
        case 3: return "Visible";
      }
      return null;
    }
    public void setValueAt(Object value, int row, int column) {
      FlexField ff = flexfields.get(row);
      switch (column) {
        case 0: ff.setLabel(value == null ? "" : ((String) value).trim()); break;
        case 1:
          // Finds the type whose name matches the chosen value; a value matching no name leaves
          // the type unchanged.
          for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equals(value))
              ff.setType(i);
          // The list is reset on every type choice, even the same one. Team gets "teams", List
          // gets the first name from StatsManager.getListNames(), and any other type gets "". The
          // row is refreshed so the List column shows the new value.
          ff.setList(ff.getType() == FlexField.TEAM ? "teams"
              : ff.getType() == FlexField.LIST ? StatsManager.getListNames().get(0) : "");
          fireTableRowsUpdated(row, row);
          break;
        case 2: ff.setList((String) value); break;
        // A null from the checkbox editor counts as visible.
        case 3: ff.setVisible(value == null ? true : (Boolean) value); break;
      }
    }
    // Visible is editable on every row, and nothing else is on built-in rows. On added rows the
    // name and type are editable, and the list only when the type is List.
    public boolean isCellEditable(int row, int column) {
      FlexField ff = flexfields.get(row);
      if (column == 3)
        return true;
      if (ff.isRequired())
        return false;
      return column != 2 || ff.getType() == FlexField.LIST;
    }
  };
  JTable table = new JTable(flexFieldTableModel);
  JScrollPane scroll = new JScrollPane(table);
  /**
   * The working copies. They are separate from the project's fields, so Cancel simply discards
   * them.
   */
  ArrayList<FlexField> flexfields = new ArrayList<FlexField>();

  public FlexFieldsDialog(Frame owner) {
    super(owner, "Edit FlexFields", true);

    // Copies each field so that table edits can't reach the project before OK.
    for (FlexField ff : MainApp.getProject().getFlexFields())
      flexfields.add(new FlexField(ff.getLabel(), ff.getType(), ff.getList(), ff.isVisible()));

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ends a cell edit still in progress, so the typed value is in flexfields before it is
        // saved.
        if (table.isEditing())
          table.getCellEditor().stopCellEditing();
        MainApp.getProject().setFlexFields(flexfields);
        ApplicationFrame.getDocumentLibrary().updateStructure();
        setVisible(false);
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The new field is named from the row count: with 8 fields it becomes "field9", a visible
        // Text field with no list.
        flexfields.add(new FlexField("field" + (flexfields.size() + 1), FlexField.TEXT, "", true));
        flexFieldTableModel.fireTableDataChanged();
      }
    });

    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 (no selection) and built-in rows are ignored.
        if (row >= 0 && !flexfields.get(row).isRequired()) {
          flexfields.remove(row);
          flexFieldTableModel.fireTableDataChanged();
        }
      }
    });

    upButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row > 0) {
          // Takes the row out and inserts it one place higher. The row is then re-selected,
          // because the data-changed event clears the table's selection and the next click must
          // find it.
          flexfields.add(row-1, flexfields.remove(row));
          flexFieldTableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row-1, row-1);
        }
      }
    });

    downButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // The last row has nowhere to go, so it stays.
        if (row >= 0 && row < flexfields.size() - 1) {
          flexfields.add(row+1, flexfields.remove(row));
          flexFieldTableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row+1, row+1);
        }
      }
    });

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Ends a cell edit when the table loses focus, for example when a button is clicked.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(TYPES)));
    // The list choices are read once here; the column accepts this editor only on List rows (see
    // isCellEditable).
    table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(StatsManager.getListNames())));
    table.getColumnModel().getColumn(0).setPreferredWidth(200);
    table.getColumnModel().getColumn(1).setPreferredWidth(80);
    table.getColumnModel().getColumn(2).setPreferredWidth(100);
    table.getColumnModel().getColumn(3).setPreferredWidth(60);
    scroll.setPreferredSize(new Dimension(443, 300));
    table.setGridColor(Color.lightGray);

    JInsetPanel p = new JInsetPanel(new BorderLayout(20, 20));
    p.setInsets(20);
    p.add(scroll, BorderLayout.CENTER);
    p.add(new LeftSidePanel(new Object[] {true, addButton, 5, removeButton, 40, upButton, 5, downButton}), BorderLayout.EAST);
    p.add(new FlowPanel(new Object[] {1, 10, 10, okButton, cancelButton}), BorderLayout.SOUTH);
    getContentPane().add(p);
    pack();
    // Centres the dialog on its screen. For a 1920x1080 screen at x 0 and a dialog 600 wide, x is
    // 0 + (1920 - 600) / 2 = 660.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
    // The dialog is modal, so this call blocks until OK or Cancel hides it.
    setVisible(true);
  }
}
