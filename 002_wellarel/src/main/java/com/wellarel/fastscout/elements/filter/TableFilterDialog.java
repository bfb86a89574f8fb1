/*
 * Shows a modal dialog for editing a copy of a TableFilter as a table of column name, comparison
 * and value, plus a choice between requiring all conditions or any one. The constructor builds the
 * editors and buttons, copies the filter, lays out the window and then blocks in setVisible until
 * OK or Cancel hides it. The caller reads getFilter once construction returns. The table model
 * reads and writes the copy's rules directly. The value editor accepts a number or a range of two
 * numbers, and OK refuses to close while any rule lacks a column name or value.
 */
package com.wellarel.fastscout.elements.filter;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TableFilterDialog extends JDialog {

	TableFilter filter;
	FSRichTextTable table;
	JRadioButton matchAll = new JRadioButton("All Conditions must be met");
	JRadioButton matchAny = new JRadioButton("At least one Condition must be met");
	ButtonGroup matchGroup = new ButtonGroup();
	AbstractTableModel filterTableModel;
	JComboBox columnNameChoice;
	JComboBox opChoice;
	JFormattedTextField valueEdit;
	JTable tableEdit;
	JButton addRule;
	JButton deleteRule;
	JButton ok;
	JButton cancel;
	
	public TableFilterDialog (JFrame owner, TableFilter filter, FSRichTextTable table) {
		super(owner, "Filters", true);
		matchGroup.add(matchAll);
		matchGroup.add(matchAny);
		
		// Rows map one-to-one to the rules of this.filter, which is assigned later in the
		// constructor but before the table is shown. Cell edits write straight into the rule, and
		// the button actions fire the row events after changing the list.
		filterTableModel = new AbstractTableModel () {

			@Override
			public int getRowCount () {
				return TableFilterDialog.this.filter.size();
			}

			@Override
			public int getColumnCount () {
				return 3;
			}

			@Override
			public Object getValueAt (int rowIndex, int columnIndex) {
				switch (columnIndex) {
				case 0: return TableFilterDialog.this.filter.get(rowIndex).getColumnName();
				case 1: return TableFilterDialog.this.filter.get(rowIndex).getOp();
				case 2: return TableFilterDialog.this.filter.get(rowIndex).getValue();
				}
				return null;
			}
			
			@Override
			public void setValueAt (Object aValue, int rowIndex, int columnIndex) {
				switch (columnIndex) {
				case 0:
					TableFilterDialog.this.filter.get(rowIndex).setColumnName((String) aValue);
					break;
				case 1:
					TableFilterDialog.this.filter.get(rowIndex).setOp((TableFilter.Comparison) aValue);
					break;
				case 2:
					TableFilterDialog.this.filter.get(rowIndex).setValue((String) aValue);
					break;
				}
			}
			
			@Override
			public String getColumnName (int column) {
				switch (column) {
				case 0: return "Statistic";
				case 1: return "Comparison";
				case 2: return "Value";
				}
				return null;
			}

			@Override
			public Class<?> getColumnClass (int columnIndex) {
				switch (columnIndex) {
				case 0: return String.class;
				case 1: return TableFilter.Comparison.class;
				case 2: return String.class;
				}
				return String.class;
			}

			@Override
			public boolean isCellEditable (int rowIndex, int columnIndex) {
				return true;
			}
		};
		
		columnNameChoice = new JComboBox();
		opChoice = new JComboBox(new DefaultComboBoxModel<>(TableFilter.Comparison.values()));
		valueEdit = new JFormattedTextField(
			new JFormattedTextField.AbstractFormatter() {
				
				@Override
				public Object stringToValue (String text) throws ParseException {
					text = text.replaceAll(" ", "");
					String value = text;
					if (value.equals("")) return text;
					
					Matcher matcher = Pattern.compile("^-?[0-9]+(\\.[0-9]*)?%?").matcher(value);
					if (!matcher.find()) {
						throw new ParseException(text, 0);
					}
					int offset = matcher.end();
					value = value.substring(offset).trim();
					if (value.length() > 0) {
						if (!value.startsWith("-")) {
							throw new ParseException(text, offset);
						}
						value = value.substring(1).trim();
						// The offset is measured against the full text, so an error in the second
						// number points at its start. For 10-x the second match fails and the
						// offset is 3.
						offset = text.length() - value.length();
					}
					if (value.length() > 0) {
						matcher.reset(value);
						if (!matcher.find()) {
							throw new ParseException(text, offset);
						}
						value = value.substring(matcher.end()).trim();
						if (value.length() > 0) {
							throw new ParseException(text, offset + matcher.end());
						}
					}
					return text;
				}
				
				@Override
				public String valueToString (Object value) throws ParseException {
					return (String) value;
				}
				
				@Override
				protected DocumentFilter getDocumentFilter () {
					return new DocumentFilter() {
						// Each edit is applied to a copy of the current text and checked with
						// stringToValue; text ending in a minus sign is checked as if a digit
						// followed, so a sign can be typed before its number. Edits that would make
						// the text invalid are refused with invalidEdit, so the field only ever holds
						// parseable text or such text still awaiting the digits after a sign.
						@Override
						public void insertString (FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
							String text = valueEdit.getText();
							text = text.substring(0, offset) + string + text.substring(offset);
							try {
								stringToValue(text.endsWith("-") ? text + "0" : text);
							} catch (ParseException e) {
								invalidEdit();
								return;
							}
							fb.insertString(offset, string, attr);
						}
						
						@Override
						public void remove (FilterBypass fb, int offset, int length) throws BadLocationException {
							String text = valueEdit.getText();
							text = text.substring(0, offset) + text.substring(offset + length);
							try {
								stringToValue(text.endsWith("-") ? text + "0" : text);
							} catch (ParseException e) {
								invalidEdit();
								return;
							}
							fb.remove(offset, length);
						}
						
						@Override
						public void replace (FilterBypass fb, int offset, int length, String subst, AttributeSet attrs) throws BadLocationException {
							String text = valueEdit.getText();
							text = text.substring(0, offset) + subst + text.substring(offset + length);
							try {
								stringToValue(text.endsWith("-") ? text + "0" : text);
							} catch (ParseException e) {
								invalidEdit();
								return;
							}
							fb.replace(offset, length, subst, attrs);
						}
					};
				}
			});
		tableEdit = new JTable(filterTableModel);
		
		addRule = new JButton(new AbstractAction("Add") {
			@Override
			public void actionPerformed (ActionEvent e) {
				// The new rule's index is the old size. The insert event must follow the add so
				// the table knows the row exists before it is selected.
				int row = TableFilterDialog.this.filter.size();
				TableFilterDialog.this.filter.add(new TableFilter.FilterRule());
				TableFilterDialog.this.filterTableModel.fireTableRowsInserted(row, row);
				TableFilterDialog.this.tableEdit.setRowSelectionInterval(row, row);
			}
		});
		deleteRule = new JButton(new AbstractAction("Delete") {
			@Override
			public void actionPerformed (ActionEvent e) {
				// The open edit is cancelled before removal, so its value cannot be written into
				// the rule that shifts into the deleted row's place.
				if (tableEdit.getCellEditor() != null) {
					tableEdit.getCellEditor().cancelCellEditing();
				}
				int row = tableEdit.getSelectedRow();
				if (row != -1) {
					TableFilterDialog.this.filter.remove(row);
					TableFilterDialog.this.filterTableModel.fireTableRowsDeleted(row, row);
					// Deleting the last row moves the selection up. With three rules, deleting row
					// 2 selects row 1, and deleting the only rule leaves nothing selected.
					if (row == TableFilterDialog.this.filter.size()) {
						row--;
					}
					if (row != -1) {
						tableEdit.setRowSelectionInterval(row, row);
					}
				}
			}
		});
		
		ok = new JButton(new AbstractAction("OK") {
			@Override
			public void actionPerformed (ActionEvent e) {
				if (tableEdit.getCellEditor() != null) {
					// Stopping the edit commits the pending value. If the editor refuses to stop,
					// the dialog stays open.
					if (!tableEdit.getCellEditor().stopCellEditing()) return;
				}
				for (int i=0; i<TableFilterDialog.this.filter.size(); i++) {
					TableFilter.FilterRule rule = TableFilterDialog.this.filter.get(i);
					// c ends up as the column of the first missing field
					int c = 0;
					// The empty branches only choose c. A blank column name leaves c at 0.
					// Otherwise the assignment inside the condition sets c to 2 before the value
					// is tested. A rule with both filled skips to the next. The comparison column
					// is not checked.
					if (c == 0 && (rule.getColumnName() == null || rule.getColumnName().equals(""))) {
						
					} else if ((c = 2) == 2 && (rule.getValue() == null || rule.getValue().equals(""))) {
						
					} else {
						continue;
					}
					// The bad cell is opened for editing before the warning, so focus can go
					// straight into its editor afterwards.
					tableEdit.setRowSelectionInterval(i, i);
					tableEdit.setColumnSelectionInterval(c, c);
					tableEdit.editCellAt(i, c);
					JOptionPane.showMessageDialog(tableEdit, "<html>This Filter rule is incomplete.<br>" +
							"Please make sure it is complete, or else remove it.", "Filter Error", JOptionPane.WARNING_MESSAGE);
					tableEdit.getEditorComponent().requestFocusInWindow();
					return;
				}
				// Rule edits were already written to the copy as cells were committed, so only the
				// mode remains to apply.
				TableFilterDialog.this.filter.setMatchAll(matchAll.isSelected());
				setVisible(false);
			}
		});
		cancel = new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed (ActionEvent e) {
				// A null filter tells the caller the dialog was cancelled. The filter passed in is
				// unchanged because only a copy was edited.
				TableFilterDialog.this.filter = null;
				setVisible(false);
			}
		});
		// Closing the window is routed through Cancel so both have the same effect.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter () {
			@Override
			public void windowClosing (WindowEvent e) {
				cancel.doClick();
			}
		});
		
		// An empty filter gets one blank rule so the table has a row to edit.
		if (filter == null) {
			filter = new TableFilter();
		} else {
			filter = new TableFilter(filter);
		}
		if (filter.size() == 0) {
			filter.add(new TableFilter.FilterRule());
		}
		this.filter = filter;
		this.table = table;
		matchAll.setSelected(filter.isMatchAll());
		matchAny.setSelected(!filter.isMatchAll());
		Vector<String> columnNames = new Vector<>();
		for (int col=0; col<table.getColumnCount(); col++) {
			columnNames.add(table.getColumnTitle(col));
		}
		// The column choices are the given table's column titles in column order.
		columnNameChoice.setModel(new DefaultComboBoxModel<>(columnNames));
		tableEdit.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(columnNameChoice));
		tableEdit.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(opChoice));
		tableEdit.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(valueEdit));
		tableEdit.setGridColor(Color.lightGray);
		tableEdit.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableEdit.setRowSelectionAllowed(true);
		tableEdit.setColumnSelectionAllowed(false);
		// Rows take the comparison combo's height so the combo editors fit.
		tableEdit.setRowHeight((int) opChoice.getPreferredSize().getHeight());
		// On focus loss the text is committed if stringToValue accepts it, and is otherwise left
		// in the field uncommitted.
		valueEdit.setFocusLostBehavior(JFormattedTextField.COMMIT);
		JScrollPane tableScroll = new JScrollPane(tableEdit);
		tableScroll.setPreferredSize(new Dimension(450, 150));
		JInsetPanel body = new BorderPanel(10, 10,
			tableScroll,
			new MatrixPanel(1, 2,
				new BottomPanel(0, 10,
					addRule,
					deleteRule),
				new BottomPanel(2,
					new LeftSidePanel(2, 2,
						matchAll,
						matchAny))),
			null,
			new BottomPanel(1,
				new JInsetPanel(new GridLayout(1, 2, 10, 0),
					ok,
					cancel)));
		body.setInsets(10);
		add(body);
		pack();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centres the dialog on its screen. For a 1920-pixel screen at x 0 and a 470-pixel dialog,
		// x is (1920 - 470) / 2 = 725.
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		// The dialog is modal, so this call blocks until OK or Cancel hides it.
		setVisible(true);
	}
	
	/**
	 * Returns the edited copy after OK, or null after Cancel or closing the window.
	 */
	public TableFilter getFilter () {
		return filter;
	}

}
