/*
 * Modal editor for the current project's flex field list, shown in a three-column table of label,
 * width and visible. The dialog edits copies of the project's fields, so Cancel simply discards
 * them. OK numbers each field's order by its row, replaces the project's list with the edited one,
 * stamps the change time and marks the project dirty. It then refreshes the play editor, play
 * library and print options. Add, Move up and Move down change the working list and repaint the
 * table.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class FlexFieldsDialog extends JDialog {
  private static ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
  JButton okButton = new JButton(resourceBundle.getString("ok"));
  JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
  JButton addButton = new JButton(resourceBundle.getString("add.field"));
  JButton upButton = new JButton(resourceBundle.getString("move.up"));
  JButton downButton = new JButton(resourceBundle.getString("move.down"));
  /**
   * Reads and writes the flexfields working list directly, and every cell is editable.
   */
  AbstractTableModel flexFieldTableModel = new AbstractTableModel() {
    public int getColumnCount() {
      return 3;
    }
    public int getRowCount() {
      return flexfields.size();
    }
    public Object getValueAt(int row, int column) {
      FlexField ff = flexfields.get(row);
      switch (column) {
        case 0: return ff.label;
        case 1: return ff.width;
        case 2: return ff.visible;
      }
      return null;
    }
    public Class getColumnClass(int column) {
      switch (column) {
        case 0: return String.class;
        case 1: return Integer.class;
        case 2: return Boolean.class;
      }
      return null;
    }
    public String getColumnName(int column) {
      switch (column) {
        case 0: return resourceBundle.getString("field.name");
        case 1: return resourceBundle.getString("width");
        case 2: return resourceBundle.getString("visible");
      }
      return null;
    }
    public void setValueAt(Object value, int row, int column) {
      FlexField ff = flexfields.get(row);
      switch (column) {
        case 0: ff.label = (value == null ? "" : (String)value); break;
        // A cleared cell falls back to a default: empty label, width 20 or visible.
        case 1: ff.width = (value == null ? 20 : (Integer)value); break;
        case 2: ff.visible = (value == null ? true : (Boolean)value); break;
      }
    }
    public boolean isCellEditable(int row, int column) {
      return true;
    }
  };
  JTable table = new JTable(flexFieldTableModel);
  JScrollPane scroll = new JScrollPane(table);
  ArrayList<FlexField> flexfields = new ArrayList<FlexField>();

  public FlexFieldsDialog(Frame owner) {
    super(owner, resourceBundle.getString("flex.fields"), true);

    // Each field is copied, so table edits do not touch the project until OK.
    for (FlexField ff : Project.getCurrent().flexfields)
      flexfields.add(new FlexField(ff));

    // Ok Button
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Save fields to project
        for (int i = 0; i < flexfields.size(); i++)
          flexfields.get(i).order = i;
        Project.getCurrent().flexfields = flexfields;
        Project.getCurrent().flexfieldsModified = new Date();
        Project.getCurrent().setDirty(true);
        // Refresh editors
        FastDrawController.currentPlayEditor().fillFlexPanel();
        FastDrawController.currentPlayLibrary().updateStructure();
        FastDrawController.currentPrintOptions().notifyProjectChange();
        setVisible(false);
      }
    });

    // Cancel Button
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    // Add Button
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The new field takes the next free slot and the last order. With 3 fields it gets slot 4
        // and order 3.
        flexfields.add(new FlexField(resourceBundle.getString("field.name"), 20, flexfields.size()+1, flexfields.size(), true));
        flexFieldTableModel.fireTableDataChanged();
      }
    });

    // Up Button
    upButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row > 0) {
          // Swaps the selected row with the one above it. With row 2 selected, that field is
          // removed and reinserted at index 1, and the selection follows it.
          flexfields.add(row-1, flexfields.remove(row));
          flexFieldTableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row-1, row-1);
        }
      }
    });

    // Down Button
    downButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // Row -1 means nothing is selected, and the last row cannot move down.
        if (row >= 0 && row < flexfields.size() - 1) {
          flexfields.add(row+1, flexfields.remove(row));
          flexFieldTableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row+1, row+1);
        }
      }
    });

    // Table
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Stops cell editing when focus leaves the table, so a half-typed value is committed before
    // the OK handler reads the list.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.getColumnModel().getColumn(0).setPreferredWidth(300);
    table.getColumnModel().getColumn(1).setPreferredWidth(60);
    table.getColumnModel().getColumn(2).setPreferredWidth(60);
    scroll.setPreferredSize(new Dimension(423, 423));
    table.setGridColor(Color.lightGray);

    // Panel
    JInsetPanel p = new JInsetPanel(new BorderLayout(20, 20));
    p.setInsets(20);
    p.add(scroll, BorderLayout.CENTER);
    p.add(new LeftSidePanel(new Object[] {true, addButton, 40, upButton, 5, downButton}), BorderLayout.EAST);
    p.add(new FlowPanel(new Object[] {1, 10, 10, okButton, cancelButton}), BorderLayout.SOUTH);
    getContentPane().add(p);
    pack();
    // Centred on the owning screen in the same way as the other dialogs.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
    // Blocks until OK or Cancel hides the dialog.
    setVisible(true);
  }
}
