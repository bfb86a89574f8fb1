/*
 * Lets the user edit, add and reorder the current project's flex fields in a table inside a modal
 * dialog. The constructor copies each project FlexField into a private list, and the anonymous
 * table model reads and writes that list directly. Edits therefore touch only the copies until OK.
 * OK renumbers order from the row positions, installs the list on the project and marks it
 * modified and dirty. It then asks the play editor, play library and print options to refresh.
 * Cancel just hides the dialog and drops the copies.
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

/**
 *   <p>
 *   This dialog is used to set up the Flex Fields of the Fast-Draw document.
 */

public class FlexFieldsDialog extends JDialog {
	
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    
	JButton okButton = new JButton(resourceBundle.getString("ok"));
	JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	JButton addButton = new JButton(resourceBundle.getString("add.field"));
	JButton upButton = new JButton(resourceBundle.getString("move.up"));
	JButton downButton = new JButton(resourceBundle.getString("move.down"));
	
	/**
	 * Columns 0, 1 and 2 map to label, width and visible; getColumnClass reports Integer and
	 * Boolean for the last two, so JTable uses its number editor and a checkbox there.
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
			// Null values fall back to an empty label, a width of 20 and visible true.
			case 0: ff.label = (value == null) ? "" : (String) value; break;
			case 1: ff.width = (value == null) ? 20 : (Integer) value; break;
			case 2: ff.visible = (value == null) ? true : (Boolean) value; break;
			}
		}
		
		public boolean isCellEditable(int row, int column) {
			return true;
		}
		
	};
	
	JTable table = new JTable(flexFieldTableModel);
	JScrollPane scroll = new JScrollPane(table);
	
	/**
	 * Working copies; the table row index equals the list index, which the up and down buttons
	 * rely on.
	 */
	ArrayList<FlexField> flexfields = new ArrayList<FlexField>();
	
	public FlexFieldsDialog(Frame owner) {
		super(owner, resourceBundle.getString("flex.fields"), true);
		
		// Only copies are edited, so Cancel leaves the project's own FlexField objects untouched.
		for (FlexField ff : Project.getCurrent().flexfields)
			flexfields.add(new FlexField(ff));
		
		okButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Row position becomes the saved order; e.g. a field moved to the top gets
						// order 0.
						for (int i = 0; i < flexfields.size(); i++) {
							flexfields.get(i).order = i;
						}
						Project.getCurrent().flexfields = flexfields;
						Project.getCurrent().flexfieldsModified = new Date();
						Project.getCurrent().setDirty(true);
						FastDrawController.currentPlayEditor().fillFlexPanel();
						FastDrawController.currentPlayLibrary().updateStructure();
						FastDrawController.currentPrintOptions().notifyProjectChange();
						setVisible(false);
					}
				}
		);
		
		cancelButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				}
		);
		
		addButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Appends a field with width 20; with three existing fields it gets slot 4
						// and order 3.
						flexfields.add(new FlexField(resourceBundle.getString("field.name"), 20, flexfields.size() + 1, flexfields.size(), true));
						flexFieldTableModel.fireTableDataChanged();
					}
				}
		);
		
		upButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int row = table.getSelectedRow();
						if (row > 0) {
							// remove returns the moved element, which is reinserted one row
							// higher; e.g. the field at row 2 goes to index 1 and the selection
							// follows it.
							flexfields.add(row-1, flexfields.remove(row));
							flexFieldTableModel.fireTableDataChanged();
							table.setRowSelectionInterval(row - 1, row - 1);
						}
					}
				}
		);
		
		downButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int row = table.getSelectedRow();
						// The guard excludes the no-selection value -1 and the last row, which has
						// nowhere to move.
						if (row >= 0 && row < flexfields.size()-1) {
							flexfields.add(row+1, flexfields.remove(row));
							flexFieldTableModel.fireTableDataChanged();
							table.setRowSelectionInterval(row + 1, row + 1);
						}
					}
				}
		);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Ends a cell edit when the table loses focus, so a value still being typed when OK is
		// clicked reaches the model before the list is saved.
		table.putClientProperty("terminateEditOnFocusLost", true);
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(2).setPreferredWidth(60);
		scroll.setPreferredSize(new Dimension(423, 423));
		table.setGridColor(Color.lightGray);
		JInsetPanel p = new JInsetPanel(new BorderLayout(20, 20));
		p.setInsets(20);
		p.add(scroll, BorderLayout.CENTER);
		p.add(new LeftSidePanel(true, new Object[] {addButton, 40, upButton,5,downButton}), BorderLayout.EAST);
		p.add(new FlowPanel(1, 10, 10, new Object[] {okButton, cancelButton}), BorderLayout.SOUTH);
		
		getContentPane().add(p);
		pack();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width-getWidth())/2,
				screen.y + (screen.height-getHeight())/2);
		
		setVisible(true);
		
		
	}
	
}
