/*
 * Panel that edits one database table through a JTable backed by a scrollable, updatable JDBC
 * result set. Column descriptors fix which columns are shown and their types. They can also name
 * foreign-key lookups drawn as SQLChoice combo boxes, and constants that both filter the query and
 * fill new rows. buildQuery() must run before any rows appear or the popup actions are used: it
 * composes the SELECT from the where clause, the constants and the ordering, then installs a fresh
 * SQLTableEditorModel. Cell edits write back through updateRow and editing the extra last row
 * inserts a record. Deletes first run registered sub-delete statements per row; inserts and
 * deletes then re-query.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.h2.jdbc.JdbcSQLException;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.table.DatePickerCellEditor;

@SuppressWarnings("serial")
public class SQLTableEditor extends JPanel {
	
	Connection conn;
	String tableName;
	Column[] columns;
	int ncols;
	SQLTableEditorModel tableModel;
	
	/**
	 * Describes one shown column. name is the result set column, label the header, type a
	 * java.sql.Types code that picks read, write and filter handling, and length the VARCHAR
	 * cut-off (0 unless given). foreignTable and foreignColumn turn the cells into a lookup on
	 * that table's id and display column. A constant filters the query and fills inserted rows; an
	 * Object[] constant instead only offers its elements in a combo box and gives the first to new
	 * rows.
	 */
	static class Column {
		String name;
		String label;
		int type;
		int length;
		String foreignTable;
		String foreignColumn;
		Object constant;
		SQLChoice choice;
		
		Column (String name, int type) {
			this.name = name;
			this.label = name;
			this.type = type;
		}
		Column (String name, String label, int type) {
			this.name = name;
			this.label = label;
			this.type = type;
		}
		Column (String name, String label, int type, int length) {
			this.name = name;
			this.label = label;
			this.type = type;
			this.length = length;
		}
		Column (String name, int type, int length) {
			this.name = name;
			this.label = name;
			this.type = type;
			this.length = length;
		}
		Column (String name, String label, int type, int length, String foreignTable, String foreignColumn, Object constant) {
			this.name = name;
			this.label = label != null ? label : name;
			this.type = type;
			this.length = length;
			this.foreignTable = foreignTable;
			this.foreignColumn = foreignColumn;
			this.constant = constant;
		}
	}
	/**
	 * When true, one blank row follows the data rows and editing it inserts a record.
	 */
	boolean insertAllowed = true;
	/**
	 * When true, inserts go through InsertRecordDialog with owner as its parent, and the popup
	 * offers Add row.
	 */
	boolean insertFromDialog = false;
	JFrame owner;
	String where;
	String orderBy;
	String postInsertSQL;
	
	/**
	 * Each is prepared with the row's ID bound to its one parameter and run before that row is
	 * deleted; their errors are ignored.
	 */
	ArrayList<String> subDeleteStatements = new ArrayList<String>();	// SQL to begin a delete.
	/**
	 * Run without parameters after each successful insert, before the re-query; their errors are
	 * ignored.
	 */
	ArrayList<String> postInsertStatements = new ArrayList<String>();

	
	JTable table = new JTable();
	JScrollPane scroll = new JScrollPane(table);
	
	public SQLTableEditor(Connection conn, String tableName, Column[] columns) {
		this.conn = conn;
		this.tableName = tableName;
		this.columns = columns;
		ncols = columns.length;
		// Filter constants the user can change trigger a full rebuild, so the shown rows follow
		// the picked value or date.
		for (Column c : columns) {
			if (c.constant != null && !(c.constant instanceof Object[])) {
				if (c.constant instanceof SQLChoice) {
					((SQLChoice) c.constant).addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							buildQuery();
						}
					});
					
				} else if (c.constant instanceof JXDatePicker) {
					((JXDatePicker) c.constant).addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buildQuery();
						}
					});
				}
			}
		}
		// Makes the table stop a cell edit when focus leaves it, so a typed value still reaches
		// setValueAt.
		table.putClientProperty("terminateEditOnFocusLost", true);
		table.setGridColor(Color.lightGray);
		// DATE and TIMESTAMP columns map to Date.class in getColumnClass and so get this date
		// picker; Integer columns get a text field using IntegerDocument.
		table.setDefaultEditor(Date.class, new DatePickerCellEditor());
		table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(), "", 0)));
		table.addMouseListener(new MouseAdapter() {
			// Checked on both press and release because platforms differ on which event is the
			// popup trigger.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getX(), e.getY());
			}
		});

		setLayout(new BorderLayout());
		add(scroll, "Center");
	}
	
	public void addSubDeleteStatement(String sql) {
		subDeleteStatements.add(sql);
	}

	public void addPostInsertStatement(String sql) {
		postInsertStatements.add(sql);
	}
	
	
	/**
	 * Built anew on each trigger; Add row appears only in dialog mode, since otherwise inserts
	 * happen by editing the blank last row.
	 */
	private void showPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();

		if (insertFromDialog) {
			popup.add(new AbstractAction("Add row") {
				public void actionPerformed(ActionEvent e) {
					// Row index nrows with column -1 reaches insertRow with no edited column, so
					// the dialog alone supplies the values.
					tableModel.setValueAt(null, tableModel.nrows, -1);
				}
			});
		}
		popup.add(new AbstractAction("Delete selected rows") {
			public void actionPerformed(ActionEvent e) {
				deleteSelected(true);
			}
		});
		popup.show(this, x, y);
	}

	/**
	 * Delete the selected rows.  If confirmWithUser is true then
	 * we show an Are You Sure? dialog box.  If false, then perform
	 * the delete automatically.
	 * 
	 * @param confirmWithUser 
	 */
	public void deleteSelected(boolean confirmWithUser)
	{
		boolean doDelete = true;
		if (confirmWithUser)
		{
			// Confirm the user really wants to delete this data.
			int mRetVal = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
							"<html>Are you sure you want to delete the selected data?<br><br>(Note: Data will not be deleted if it is in use.)",
						 	"FastDraw",
						    JOptionPane.YES_NO_OPTION);
			// Only YES proceeds. NO or closing the dialog cancels the delete.
			if (mRetVal != JOptionPane.YES_OPTION)
				doDelete = false;
		}
		if (doDelete)
		{
			// Selected view indexes are used directly as 0-based model rows; absolute() is
			// 1-based, so view row 0 is result set row 1.
			for (int i : table.getSelectedRows()) {
				try {
					tableModel.resultSet.absolute(1 + i);
					
					for (String sql: subDeleteStatements)
					{
						try
						{
							PreparedStatement ps = conn.prepareStatement(sql);
							ps.setInt(1, tableModel.resultSet.getInt("ID"));
							ps.execute();
						}
						catch (Exception ex)
						{
							
						}
					}
					
					// Deletes through the updatable result set; a refused delete is reported for
					// that row and the loop goes on with the next one.
					tableModel.resultSet.deleteRow();
				} catch (SQLException e1) {
					JOptionPane.showMessageDialog(null, "Error Deleting Record: " + e1.getMessage(), "Delete Error", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
			try {
				// Re-executes the same SELECT so nrows and the shown rows match the table after
				// the deletes.
				tableModel.doQuery();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Rebuilds the query and model from the current where, orderBy and constant values; it runs
	 * after setup, when a filter choice or picker changes, and after each insert. Example: where
	 * "A=1", an SQLChoice constant on column TEAM with id 7 selected, and orderBy NAME give SELECT
	 * * FROM T WHERE A=1 AND TEAM=7 ORDER BY NAME.
	 */
	public void buildQuery() {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
		
		boolean hasWhere = false;
		if (where != null) {
			sql.append(" WHERE ").append(where);
			hasWhere = true;
		}

		for (Column c : columns) {
			// Each non-array constant adds one condition, joined by AND after the first WHERE.
			if (c.constant != null && !(c.constant instanceof Object[])) {
				sql.append(hasWhere ? " AND " : " WHERE ");
				hasWhere = true;
				
				if (c.constant instanceof SQLChoice) {
					sql.append(c.name).append('=');
					sql.append(((SQLChoice) c.constant).getSelectedId());
				} else	{
					switch(c.type) {
					case Types.INTEGER:
						sql.append(c.name).append('=');
						sql.append(c.constant);
						break;
					case Types.VARCHAR:
	 					sql.append(c.name).append('=');
						// Single quotes are doubled, so O'Neil becomes 'O''Neil'.
						sql.append('\'').append(String.valueOf(c.constant).replace("'", "''")).append('\'');
						break;
					case Types.DATE:
						// DATE and TIMESTAMP constants must be JXDatePicker instances, or this
						// cast fails.
						if (((JXDatePicker) c.constant).getDate() != null) {
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							String lowerValue = df.format(((JXDatePicker) c.constant).getDate());
							String upperValue = df.format(((JXDatePicker) c.constant).getDate());
							// Both bounds are the same day, so this matches rows whose date part
							// equals the picked date.
							String compareString = " (Date(" + c.name + ") >= '"+ lowerValue +"' and Date(" + c.name + ") <= '"+ upperValue +"') ";
							sql.append(compareString);
						} else {
							// An always-true term keeps the AND chain valid when there is no date
							// to filter by; TIME constants below use the same term.
							sql.append("TRUE = TRUE");
						}
						break;
					case Types.TIMESTAMP:
						if (((JXDatePicker) c.constant).getDate() != null) {
							// Match the whole day of the picked date
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							String lowerValue = df.format(((JXDatePicker) c.constant).getDate()) + " 00:00:00.0";
							String upperValue = df.format(((JXDatePicker) c.constant).getDate()) + " 23:59:59.99";
							String compareString = " ("+ c.name +" >= '"+ lowerValue +"' and "+ c.name +" <= '"+ upperValue +"') ";
							sql.append(compareString);
						} else {
							sql.append("TRUE = TRUE");
						}
						break;
					case Types.TIME:
						sql.append("TRUE = TRUE");
						break;
					default:
						// Constants of any other type, BOOLEAN included, throw out of buildQuery
						// here.
						throw new UnsupportedOperationException();
					}
				}
			}
		}
		
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		
		if (tableModel != null) {
			try {
				// Closing the old statement also closes its result set before the model is
				// replaced.
				tableModel.statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try {
			// JTable.setModel rebuilds the column model from the new model, so the per-column
			// editors and renderers below are installed again on every rebuild.
			table.setModel(tableModel = new SQLTableEditorModel(sql.toString()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Deal with columns having foreign key references and constants objects
		for (int i = 0; i < columns.length; i++) {
			Column c = columns[i];
			if (c.foreignTable != null) {
				// The lookup is built once and later only refreshed, so rebuilds reuse it and
				// still pick up new foreign rows.
				if (c.choice == null)
					c.choice = new SQLChoice(conn, c.foreignTable, c.foreignColumn);
				else
					c.choice.refresh();
				
				table.getColumnModel().getColumn(i).setCellEditor(c.choice.getTableCellEditor());
				table.getColumnModel().getColumn(i).setCellRenderer(c.choice.getTableCellRenderer());
			}
			// Array constants get a combo box editor offering exactly their elements.
			if (c.constant instanceof Object[])
				table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox((Object[]) c.constant)));
		}
	}
	
	
	public boolean isInsertAllowed() {
		return insertAllowed;
	}

	public void setInsertAllowed(boolean insertAllowed) {
		this.insertAllowed = insertAllowed;
	}

	public boolean isInsertFromDialog() {
		return insertFromDialog;
	}

	/**
	 * owner becomes the parent window of InsertRecordDialog.
	 */
	public void setInsertFromDialog(boolean insertFromDialog, JFrame owner) {
		this.insertFromDialog = insertFromDialog;
		this.owner = owner;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getWhere() {
		return where;
	}

	/**
	 * Raw SQL condition placed first after WHERE; like setOrderBy, it takes effect only at the
	 * next buildQuery.
	 */
	public void setWhere(String where) {
		this.where = where;
	}


	/**
	 * Table model over one result set: table row i is result set row i+1, and row nrows is the
	 * insert row. Every cell read and write repositions the cursor first.
	 */
	class SQLTableEditorModel extends AbstractTableModel {
		Statement statement;
		ResultSet resultSet;		
		String sql;
		int nrows;
		
		SQLTableEditorModel(String sql) throws SQLException {
			// Scroll-insensitive so absolute() can jump to any row; updatable so edits, inserts
			// and deletes write through the result set.
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			this.sql = sql;
			doQuery();
		}
		
		private void doQuery() throws SQLException {
			resultSet = statement.executeQuery(sql);
			// Counts rows by moving to the last one; on an empty result there is no row, getRow()
			// gives 0 and nrows is 0.
			resultSet.last();
			nrows = resultSet.getRow();
			
			fireTableDataChanged();
		}
		
		@Override
		public int getRowCount() {
			// Example: 3 data rows with inserts allowed gives 4, the last being the blank insert
			// row.
			return nrows + (insertAllowed ? 1 : 0);
		}

		@Override
		public int getColumnCount() {
			// The count comes from the descriptors, not from SELECT *; cells are read by name, so
			// descriptor order sets display order.
			return ncols;
		}
		/**
		 * Reads a cell by result set column name; rows past the data, the insert row included, and
		 * any failure give null.
		 */
		public Object getValueAt(int rowIndex, String columnName) {
			if (rowIndex >= nrows)
				return null;

			try {
				int col = resultSet.findColumn(columnName);
				if (col < 0)
					return null;
				resultSet.absolute(1 + rowIndex);
				return resultSet.getObject(col);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The insert row and anything beyond it read as null, so the blank row stays empty.
			if (rowIndex >= nrows)
				return null;
			
			try {
				resultSet.absolute(1 + rowIndex);
				
				switch (columns[columnIndex].type) {
				case Types.INTEGER:
					// SQL NULL integers show as blank instead of the 0 that getInt returns for
					// NULL.
					if (resultSet.getObject(columns[columnIndex].name) == null)
						return "";
					
					return resultSet.getInt(columns[columnIndex].name);
				case Types.BOOLEAN:
					return resultSet.getBoolean(columns[columnIndex].name);
				case Types.DATE:
				case Types.TIMESTAMP:
					return resultSet.getDate(columns[columnIndex].name);
				}					
				return resultSet.getString(columns[columnIndex].name);
				
			} catch (JdbcSQLException e1){
				// SQL state 02000 means no data; don't report it
				if (!e1.getSQLState().equals("02000")) e1.printStackTrace();
				
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Any read failure shows as an empty cell.
			return "";			

		}

		@Override
		public String getColumnName(int columnIndex) {
			return columns[columnIndex].label;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columns[columnIndex].type) {
			case Types.INTEGER:
				return Integer.class;
			case Types.BOOLEAN:
				return Boolean.class;
			case Types.DATE:
			case Types.TIMESTAMP:
				// Date.class routes DATE and TIMESTAMP cells to the date picker editor registered
				// in the constructor.
				return Date.class;
			default:
				return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				// Editing a cell of the blank last row inserts a record carrying that value; any
				// other row is updated in place.
				if (rowIndex == nrows)
					insertRow(value, columnIndex);
				else {
					resultSet.absolute(1 + rowIndex);
					updateResultSet(columns[columnIndex], value);
					resultSet.updateRow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void insertRow(Object value, int columnIndex) {
			boolean continueInsert = true;
			try {
				
				
				// Every updateResultSet call that follows fills the insert row, until insertRow()
				// or moveToCurrentRow() leaves it.
				resultSet.moveToInsertRow();
				
				if (insertFromDialog) {
					InsertRecordDialog dlg = new InsertRecordDialog(owner, resultSet, SQLTableEditor.this);

					
					int id = dlg.showDialog();
					// A result of 0 from the dialog cancels the insert.
					if (id == 0)
					{
						continueInsert = false;
					}
				}
				
				// Initialise all fields to the current value
				for (Column c : columns) {
					// The edited column is skipped here and written afterwards, so the user's
					// value wins over its constant.
					if (columnIndex > -1 && c == columns[columnIndex])
						continue;
					
					// An array constant gives its first element, an SQLChoice constant its
					// selected id, and any other constant is written as it is.
					if (c.constant instanceof Object[])
						updateResultSet(c, ((Object[]) c.constant)[0]);
					else if (c.constant instanceof JXDatePicker) {
						// After the dialog, the insert row already holds the date of its own picker.
						if (!insertFromDialog)
							updateResultSet(c, ((JXDatePicker) c.constant).getDate());
					}
					else if (c.constant != null)
						updateResultSet(c, c.constant);
				}

				// In dialog mode the edited cell's value is not written.
				if (!insertFromDialog && columnIndex > -1)
					updateResultSet(columns[columnIndex], value);
				
				//Insert into DB
				if (continueInsert)
				{
					resultSet.insertRow();
					
					// Execute any post insert statements that might repair DB relationships and whatnot
					for (String sql : postInsertStatements)
					{
						try
						{
							// Each statement runs without parameters on a new Statement.
							conn.createStatement().execute(sql);
						}
						catch (Exception ex)
						{
							// Asume it is ok
						}
					}
					// Rebuilds the whole query and model so the new row appears under the current
					// filters.
					buildQuery();
				}
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Error Inserting Record: " + e.getMessage(), "Insert Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				try {
					// Leaves the insert row so later absolute() and update calls act on data rows
					// again.
					resultSet.moveToCurrentRow();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Writes one value into the current or insert row according to the descriptor type.
		 * SQLChoice values and choices store their id. INTEGER parses Strings, so "12" stores 12
		 * and "x" stores NULL. A typed update that throws SQLException falls back to NULL.
		 */
		private void updateResultSet(Column column, Object value) throws SQLException {
			
			if (value instanceof SQLChoice.Value)
				resultSet.updateInt(column.name, ((SQLChoice.Value) value).getId());
			else if (value instanceof SQLChoice)
				resultSet.updateInt(column.name, ((SQLChoice) value).getSelectedId());
			else {
				switch (column.type) {
				case Types.INTEGER:
					if (value instanceof String) {
						try { 
							resultSet.updateInt(column.name, Integer.parseInt((String) value)); 
						} 
						catch (NumberFormatException e) { 
							resultSet.updateObject(column.name, null); 
						}
					}
					else {
						try {
							resultSet.updateInt(column.name, (Integer) value);
						}
						catch (SQLException e)
						{
							resultSet.updateObject(column.name, null); 					
						}
					}
					break;
						
				case Types.VARCHAR:
					try {
						// Longer strings are cut to length, so length 5 turns "abcdefgh" into
						// "abcde"; descriptors built without a length have length 0 here.
						if (((String) value).length() > column.length)
							value = ((String) value).substring(0, column.length);
						resultSet.updateString(column.name, (String) value);
					}
					catch (SQLException e)
					{
						resultSet.updateObject(column.name, null); // Note - if table doesn't allow NULLs then ignore any errors.
					}
					break;
				case Types.BOOLEAN:
					try {
						// Booleans are stored as 1 or 0.
						resultSet.updateInt(column.name, ((Boolean) value) ? 1 : 0);
					} catch (SQLException e) {
						resultSet.updateObject(column.name, null); 					
					}
					break;
				case Types.DATE:
				case Types.TIMESTAMP:
					try {
						// A java.util.Date, as from the picker, becomes a java.sql.Date with the
						// same milliseconds.
						resultSet.updateDate(column.name, new Date(((java.util.Date) value).getTime()));
					}
					catch (SQLException e)
					{
						resultSet.updateObject(column.name, null); 					
					}
					break;
				case Types.TIME:
					Time time = null;
					try {
						// Expects hh:mm:ss text such as "12:30:00"; anything unparsable, or null,
						// stores midnight.
						time = Time.valueOf(value.toString());
					}
					catch (Exception e)
					{
						time = Time.valueOf("00:00:00");
					}
					resultSet.updateTime(column.name, time);

					break;

				default:
					throw new UnsupportedOperationException();
				}
			}
		}
		public ResultSet getResultSet()
		{
			return resultSet;
		}
		
		/**
		 * Closes the result set and ignores any failure; the statement stays open until buildQuery
		 * closes it.
		 */
		public void close()
		{
			try
			{
				resultSet.close();
			}
			catch(Exception ex)
			{
				
			}
		}
	}
}
