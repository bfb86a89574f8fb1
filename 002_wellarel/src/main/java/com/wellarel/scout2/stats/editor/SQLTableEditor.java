/*
 * Shows the rows of one database table in a JTable and writes cell edits, inserts and deletes
 * straight back through an updatable, scroll-insensitive JDBC result set. The caller sets up
 * columns, SQL fragments and extra statements, then calls buildQuery, which builds a SELECT with
 * constructSQL, wraps its results in the inner model and installs per-column editors. Column
 * constants that are choice lists or date pickers act as live filters that requery when they
 * change. Other constants become fixed filters and insert defaults. Every model read and write
 * moves the single shared cursor with absolute(1 + row), and when inserts are allowed an extra
 * blank last row turns an edit into an insert.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.google.inject.Inject;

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
import java.util.UUID;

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

public class SQLTableEditor extends JPanel {

	/**
	 * Used for the model's statement, the lookup choices, and the sub-delete and post-insert
	 * statements.
	 */
	Connection conn;
	/**
	 * Stored already quoted by formatTableName, so constructSQL appends it to FROM as is.
	 */
	String tableName;
	/**
	 * Entry i describes table column i; its name must match a result set column, because the model
	 * reads and writes by name.
	 */
	Column[] columns;
	int ncols;
	/**
	 * Null until the first buildQuery and replaced on every later one, so the popup actions and
	 * deleteSelected depend on buildQuery having run.
	 */
	SQLTableEditorModel tableModel;

	/**
	 * One displayed column: name is the result set column, label the header, and type a
	 * java.sql.Types code that picks the read conversion, write conversion and column class;
	 * length is the VARCHAR truncation limit.
	 */
	static class Column {
		String name;
		String label;
		int type;
		int length;
		String table;
		String foreignTable;
		String foreignColumn;
		/**
		 * When set, setColumnChoices builds a new SQLChoice on every call instead of refreshing
		 * the existing one.
		 */
		String choiceWhere;
		/**
		 * An Object[] supplies combo choices whose first element is the insert default. A
		 * SQLChoice or JXDatePicker is a live filter. Any other non-null value is a fixed equality
		 * filter that is also written into each inserted row.
		 */
		Object constant;
		SQLChoice choice;
		/**
		 * A hidden column is shrunk to zero width but is still read and written.
		 */
		boolean hidden;
		/**
		 * Only the constructor that takes an editable flag can turn editing off.
		 */
		boolean editable = true;

		/**
		 * The constructors without a label parameter use the name as the header.
		 */
		Column(String name, int type) {
			this.name = name;
			label = name;
			this.type = type;
		}

		Column(String name, String label, int type) {
			this.name = name;
			this.label = label;
			this.type = type;
		}

		Column(String table, String name, String label, int type, int length) {
			this.table = table;
			this.name = name;
			this.label = label;
			this.type = type;
			this.length = length;
		}

		Column(String table, String name, String label, int type, int length, boolean editable) {
			this.table = table;
			this.name = name;
			this.label = label;
			this.type = type;
			this.length = length;
			this.editable = editable;
		}

		Column(String name, String label, int type, int length) {
			this.name = name;
			this.label = label;
			this.type = type;
			this.length = length;
		}

		Column(String name, int type, int length) {
			this.name = name;
			label = name;
			this.type = type;
			this.length = length;
		}

		/**
		 * In this constructor and the two below it, a null label falls back to the column name.
		 */
		Column(String name, String label, int type, int length, String foreignTable, String foreignColumn, Object constant) {
			this.name = name;
			this.label = label == null ? name : label;
			this.type = type;
			this.length = length;
			this.foreignTable = foreignTable;
			this.foreignColumn = foreignColumn;
			this.constant = constant;
		}

		Column(String name, String label, int type, int length, String foreignTable, String foreignColumn, Object constant, String choiceWhereClause) {
			this.name = name;
			this.label = label == null ? name : label;
			this.type = type;
			this.length = length;
			this.foreignTable = foreignTable;
			this.foreignColumn = foreignColumn;
			this.constant = constant;
			this.choiceWhere = choiceWhereClause;
		}

		Column(String name, String label, int type, int length, String foreignTable, String foreignColumn, Object constant, boolean hidden) {
			this.name = name;
			this.label = label == null ? name : label;
			this.type = type;
			this.length = length;
			this.foreignTable = foreignTable;
			this.foreignColumn = foreignColumn;
			this.constant = constant;
			this.hidden = hidden;
		}

	}

	/**
	 * When true, the model reports one extra empty row past the data, and editing it inserts a
	 * record.
	 */
	boolean insertAllowed = true;
	/**
	 * When true, inserts go through InsertRecordDialog and the popup offers "Add row"; set
	 * together with the owner frame.
	 */
	boolean insertFromDialog = false;
	JFrame owner;
	/**
	 * where, joinSql, aliasSql and orderBy are raw SQL fragments that constructSQL pastes in
	 * unchanged.
	 */
	String where, joinSql, aliasSql, orderBy, postInsertSQL, sql;
	/**
	 * Each statement takes one parameter, bound to the ID of the row about to be deleted; any
	 * failure is ignored.
	 */
	ArrayList <String> subDeleteStatements = new ArrayList <String>();
	/**
	 * Run without parameters after each successful insert; a failure is printed and the remaining
	 * statements still run.
	 */
	ArrayList <String> postInsertStatements = new ArrayList <String>();

	JTable table = new JTable();
	JScrollPane scroll = new JScrollPane(table);

	/**
	 * Only registers listeners and editors; no query runs until buildQuery is called.
	 */
	public SQLTableEditor(Connection conn, String tableName, Column[] columns) {
		this.conn = conn;
		this.tableName = formatTableName(tableName);
		this.columns = columns;
		ncols = columns.length;
		// Setup any listeners on lookups
		for (Column c : columns) {
			// Object[] constants only feed editors, so they get no listener; the change listeners
			// rebuild the whole query and model.
			if (c.constant != null && !(c.constant instanceof Object[])) {
				if (c.constant instanceof SQLChoice) {
					((SQLChoice) c.constant).addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							buildQuery();
						}
					});
				} else if (c.constant instanceof JXDatePicker) {
					((JXDatePicker) c.constant).addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							buildQuery();
						}
					});
				}
			}
		}
		// Makes the table stop an edit in progress when focus leaves, so the typed value reaches
		// setValueAt instead of being dropped.
		table.putClientProperty("terminateEditOnFocusLost", true);
		table.setGridColor(Color.lightGray);
		// These editors match getColumnClass: DATE and TIMESTAMP columns report Date.class and
		// INTEGER columns report Integer.class, whose text field uses IntegerDocument.
		table.setDefaultEditor(Date.class, new DatePickerCellEditor());
		table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(), "", 0)));
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// on which event carries it.
				if (e.isPopupTrigger()) {
					showPopup(e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getX(), e.getY());
				}
			}
		});
		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
	}

	public String formatTableName(String tableName) {
		// Double quotes make the name a quoted identifier, e.g. Player becomes "Player".
		return '\"' + tableName + '\"';
	}

	public void addSubDeleteStatement(String sql) {
		subDeleteStatements.add(sql);
	}

	public void addPostInsertStatement(String sql) {
		postInsertStatements.add(sql);
	}

	/**
	 * A new menu is built each time. "Add row" calls setValueAt with row nrows and column -1,
	 * which routes to insertRow with no edited column, so only constants and the dialog fill the
	 * record.
	 */
	private void showPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		if (insertFromDialog) {
			popup.add(new AbstractAction("Add row") {
				@Override
				public void actionPerformed(ActionEvent e) {
					tableModel.setValueAt(null, tableModel.nrows, -1);
				}
			});
		}
		popup.add(new AbstractAction("Delete selected rows") {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelected(true);
			}
		});
		popup.show(this, x, y);
	}

	@Inject
	public void deleteSelected(boolean confirmWithUser) {
		boolean doDelete = true;
		if (confirmWithUser) {
			if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(table, "<html>Are you sure you want to "
					+ "delete the selected data?<br><br>(Note: Data will not be deleted if "
					+ "it is in use.)", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
				doDelete = false;
			}
		}
		if (doDelete) {
			int[] selectedRows = table.getSelectedRows();
			for (int k = selectedRows.length - 1; k >= 0; k--) {
				int i = selectedRows[k];
				try {
					tableModel.resultSet.absolute(1 + i);
					// issue sub delete's for related sub-child data
					for (String sql : subDeleteStatements) {
						try {
							PreparedStatement ps = conn.prepareStatement(sql);
							// The result set must have a column named ID for the sub-deletes to
							// bind.
							ps.setObject(1, tableModel.resultSet.getObject("ID"));
							ps.execute();
						} catch (Exception ignore) {
						}
					}
					// Deleting from a scroll-insensitive set can shift or leave gaps in later
					// positions, so rows are deleted from the highest index down, which keeps the
					// remaining lower indexes valid until the requery below.
					tableModel.resultSet.deleteRow();
				} catch (SQLException e) {
					JOptionPane.showMessageDialog(null, "Error Deleting Record: " + e.getMessage(), "Delete Error", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
			// Requerying resets nrows and the row positions so they match the table again.
			try {
				tableModel.doQuery();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends, in order: SELECT *, alias, FROM table, join, WHERE where, one condition per
	 * filtering constant, and ORDER BY. For example, with where A=1 and an INTEGER constant 5 on
	 * column B, the result ends "WHERE A=1 AND "B"=5".
	 */
	protected StringBuilder constructSQL() {
		StringBuilder sql = new StringBuilder("SELECT *  ");
		if (aliasSql != null) {
			sql.append(aliasSql + " ");
		}
		sql.append(" From " + tableName);
		if (joinSql != null) {
			sql.append(joinSql + " ");
		}
		boolean hasWhere = false;
		if (where != null) {
			sql.append(" WHERE ").append(where);
			hasWhere = true;
		}
        // hasWhere picks between WHERE and AND, so the first filter opens the clause whether or
        // not a where fragment was set.
        for (Column c : columns) {
            if (c.constant != null && !(c.constant instanceof Object[])) {
                sql.append(hasWhere ? " AND " : " WHERE ");
                hasWhere = true;
                if (c.constant instanceof SQLChoice) {
                    sql.append('\"' + c.name + '\"').append('=');
                    // A choice filter compares the column with the selected id, quoted as a string
                    // literal.
                    sql.append("'" + ((SQLChoice) c.constant).getSelectedId().toString() + "'");
                } else {
                    switch (c.type) {
                        case Types.INTEGER:
                            sql.append('\"' + c.name + '\"').append('=');
                            sql.append(c.constant);
                            break;
                        case Types.VARCHAR:
                            sql.append('\"' + c.name + '\"').append('=');
                            sql.append('\'').append(c.constant).append('\'');
                            break;
                        // Matches the whole picked day by comparing the column's Date() against
                        // that day.
                        case Types.DATE: {
                            if (((JXDatePicker) c.constant).getDate() != null) {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String lowerValue = df.format(((JXDatePicker) c.constant).getDate());
                                String upperValue = df.format(((JXDatePicker) c.constant).getDate());
                                String compareString = " (Date(\"" + c.name + "\") >= '" + lowerValue + "' and Date(\"" + c.name + "\") <= '" + upperValue + "') ";
                                sql.append(compareString);
                            } else sql.append("TRUE = TRUE");
                            break;
                        }
                        // TIME constants never restrict rows.
                        case Types.TIME:
                            sql.append("TRUE = TRUE");
                            break;
                        case Types.TIMESTAMP:
                            // Covers the picked day D inclusively, from "D 00:00:00.0" to "D
                            // 23:59:59.99".
                            if (((JXDatePicker) c.constant).getDate() != null) {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String lowerValue = df.format(((JXDatePicker) c.constant).getDate()) + " 00:00:00.0";
                                String upperValue = df.format(((JXDatePicker) c.constant).getDate()) + " 23:59:59.99";
                                String compareString = " (\"" + c.name + '\"' + " >= '" + lowerValue + "' and " + '\"' + c.name + '\"' + " <= '" + upperValue + "') ";
                                sql.append(compareString);
                            } else sql.append("TRUE = TRUE");
                            break;
                        case Types.OTHER:
                            sql.append('\"' + c.name + '\"').append('=');
                            sql.append('\'').append(c.constant).append('\'');
                            break;
                        default:
                            // Constants on other types, such as BOOLEAN, throw here; buildQuery
                            // catches only SQLException, so this reaches its caller.
                            throw new UnsupportedOperationException();
                    }
                }
            }
        }
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return sql;
	}

	/**
	 * Must run after each new model, because setModel rebuilds the column model by default and
	 * drops the previous editors, renderers and widths.
	 */
	protected void setColumnChoices() {
		for (int i = 0; i < columns.length; i++) {
			Column c = columns[i];
			if (c.hidden) {
				table.getColumnModel().getColumn(i).setMinWidth(0);
				table.getColumnModel().getColumn(i).setMaxWidth(0);
			}
			if (c.foreignTable != null) {
				if (c.choiceWhere != null) {
					c.choice = new SQLChoice(conn, c.foreignTable, c.foreignColumn, c.choiceWhere, c.foreignColumn);
				} else {
					// Without a where clause, an existing choice is reused and refreshed so that
					// its listeners and selection survive a requery.
					if (c.choice == null) {
						c.choice = new SQLChoice(conn, c.foreignTable, c.foreignColumn, c.foreignColumn);
					} else {
						c.choice.refresh();
					}
				}
				table.getColumnModel().getColumn(i).setCellEditor(c.choice.getTableCellEditor());
				table.getColumnModel().getColumn(i).setCellRenderer(c.choice.getTableCellRenderer());
			}
			if (c.constant instanceof Object[]) {
				// The combo offers exactly the constant's elements.
				table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox((Object[]) c.constant)));
			}
		}
	}

	/**
	 * If the query fails, the error is printed and the previous model stays in place, but
	 * setColumnChoices still runs on it.
	 */
	public void buildQuery() {
		StringBuilder sql = constructSQL();
		try {
			table.setModel(tableModel = new SQLTableEditorModel(sql.toString()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setColumnChoices();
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

	public void setWhere(String where) {
		this.where = where;
	}

	public void setJoinSql(String joinSql) {
		this.joinSql = joinSql;
	}

	public void setAliasSql(String aliasSql) {
		this.aliasSql = aliasSql;
	}

	/**
	 * Owns one scroll-insensitive, updatable statement created when the model is built; reads,
	 * updates, inserts and deletes all move the same cursor.
	 */
	class SQLTableEditorModel extends AbstractTableModel {

		Statement statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		ResultSet resultSet;
		String sql;
		int nrows;

		SQLTableEditorModel(String sql) throws SQLException {
			this.sql = sql;
			doQuery();
		}

		public void doQuery() throws SQLException {
			// last() followed by getRow() gives the row count; an empty result yields 0, e.g.
			// three rows give nrows 3.
			resultSet = statement.executeQuery(sql);
			resultSet.last();
			nrows = resultSet.getRow();
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			// Row index nrows, present only when inserts are allowed, is the blank insert row.
			return nrows + (insertAllowed ? 1 : 0);
		}

		@Override
		public int getColumnCount() {
			return ncols;
		}

		/**
		 * Reads by column name for outside callers; returns null for the insert row or on any
		 * error.
		 */
		public Object getValueAt(int rowIndex, String columnName) {
			if (rowIndex >= nrows) {
				return null;
			}
			try {
				int col = resultSet.findColumn(columnName);
				if (col < 0) {
					return null;
				}
				resultSet.absolute(1 + rowIndex);
				return resultSet.getObject(col);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex >= nrows) {
				return null;
			}
			try {
				resultSet.absolute(1 + rowIndex);
				switch (columns[columnIndex].type) {
					case Types.INTEGER:
						if (resultSet.getObject(columns[columnIndex].name) == null) {
							return "";
						} else {
							return resultSet.getInt(columns[columnIndex].name);
						}
					case Types.BOOLEAN:
						return resultSet.getBoolean(columns[columnIndex].name);
					case Types.DATE:
						return resultSet.getDate(columns[columnIndex].name);
					case Types.TIMESTAMP:
						return resultSet.getDate(columns[columnIndex].name);
					case Types.OTHER:
						// A null OTHER value falls through to getString below.
						if (resultSet.getObject((columns[columnIndex].name)) != null) {
							return UUIDBase64.toString((UUID) resultSet.getObject((columns[columnIndex].name)));
						}
				}
				return resultSet.getString(columns[columnIndex].name);
			} catch (JdbcSQLException e) {
				// SQLState 02000 (no data) is not printed; every failure returns "".
				if (!e.getSQLState().equals("02000")) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columns[columnIndex].label;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// TIMESTAMP maps to Date.class so it uses the date picker editor, matching how
			// updateResultSet writes it.
			switch (columns[columnIndex].type) {
				case Types.INTEGER:
					return Integer.class;
				case Types.BOOLEAN:
					return Boolean.class;
				case Types.DATE:
					return Date.class;
				case Types.TIMESTAMP:
					return Date.class;
				case Types.OTHER:
					return Object.class;
				default:
					return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editability depends only on the column, including on the insert row.
			return columns[columnIndex].editable;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				// Row nrows is the blank insert row; any other row is updated in place, and
				// updateRow writes it to the database immediately.
				if (rowIndex == nrows) {
					insertRow(value, columnIndex);
				} else {
					resultSet.absolute(1 + rowIndex);
					updateResultSet(columns[columnIndex], value);
					resultSet.updateRow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Moves to the insert row and optionally runs the dialog, where an id of 0 cancels the
		 * insert. It then writes constants and the edited value, inserts, runs the post-insert
		 * statements and rebuilds the model so the new record shows in query order.
		 */
		public void insertRow(Object value, int columnIndex) {
			boolean continueInsert = true;
			try {
				resultSet.moveToInsertRow();
				if (insertFromDialog) {
					InsertRecordDialog dlg = new InsertRecordDialog(owner, resultSet, SQLTableEditor.this);
					int id = dlg.showDialog();
					if (id == 0) {
						continueInsert = false;
					}
				}
				for (Column c : columns) {
					if (columnIndex > -1 && c == columns[columnIndex]) {
						continue;
					}
					if (c.constant instanceof Object[]) {
						// An Object[] constant inserts its first element as the default.
						updateResultSet(c, ((Object[]) c.constant)[0]);
					} else if (c.constant instanceof JXDatePicker) {
						// After the dialog, the insert row already holds the date of its own picker.
						if (!insertFromDialog)
							updateResultSet(c, ((JXDatePicker) c.constant).getDate());
					} else if (c.constant != null) {
						updateResultSet(c, c.constant);
					}
				}
				// With the dialog, the value typed into the blank row is not written; the dialog
				// supplies the record.
				if (!insertFromDialog && columnIndex > -1) {
					updateResultSet(columns[columnIndex], value);
				}
				if (continueInsert) {
					resultSet.insertRow();
					for (String sql : postInsertStatements) {
						try {
							conn.createStatement().execute(sql);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					buildQuery();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void updateResultSet(Column column, Object value) throws SQLException {

			// Lookup values store their id whatever the column type.
			if (value instanceof SQLChoice.Value) {
				resultSet.updateObject(column.name, ((SQLChoice.Value) value).getId());
			} else if (value instanceof SQLChoice) {
				resultSet.updateObject(column.name, ((SQLChoice) value).getSelectedId());
			} else {
				switch (column.type) {
					case Types.INTEGER:
						// Strings are parsed, so "12" stores 12, while "" or "abc" store NULL.
						if (value instanceof String) {
							try {
								resultSet.updateInt(column.name, Integer.parseInt((String) value));
							} catch (NumberFormatException e) {
								resultSet.updateObject(column.name, null);
							}
						} else {
							try {
								resultSet.updateInt(column.name, ((Integer) value).intValue());
							} catch (SQLException e) {
								resultSet.updateObject(column.name, null);
							}
						}

						break;
					case Types.VARCHAR:
						try {
							// Strings longer than the column length are cut, e.g. with length 5,
							// "abcdefgh" becomes "abcde".
							if (((String) value).length() > column.length) {
								value = ((String) value).substring(0, column.length);
							}
							resultSet.updateString(column.name, (String) value);
						} catch (SQLException e) {
							resultSet.updateObject(column.name, null);
							break;
						}
						break;
					case Types.BOOLEAN:
						try {
							resultSet.updateBoolean(column.name, ((Boolean) value).booleanValue());
						} catch (SQLException e) {
							resultSet.updateObject(column.name, null);
							break;
						}
						break;
					case Types.DATE:
					// Both DATE and TIMESTAMP are stored through updateDate, keeping day precision
					// only.
					case Types.TIMESTAMP:
						try {
							resultSet.updateDate(column.name, new java.sql.Date(((java.util.Date) value).getTime()));
						} catch (SQLException e) {
							resultSet.updateObject(column.name, null);
							break;
						}
						break;
					case Types.TIME:
						Time time = null;
						try {
							// Expects hh:mm:ss text; anything unparsable, including null, becomes
							// midnight.
							time = Time.valueOf(value.toString());
						} catch (Exception e) {
							time = Time.valueOf("00:00:00");
						}
						resultSet.updateTime(column.name, time);
						break;
					case Types.OTHER: {
						try {
							// A UUID is stored directly, and a String is decoded from the same
							// UUIDBase64 form that getValueAt shows; values of any other type are
							// left unwritten.
							if (value instanceof UUID) {
								resultSet.updateObject(column.name, value);
							} else if (value instanceof String) {
								resultSet.updateObject(column.name, UUIDBase64.fromString((String) value));
							}
						} catch (SQLException e) {
							resultSet.updateObject(column.name, null);
						}
						break;
					}
					default:
						// Unsupported types throw; setValueAt and insertRow catch this and print
						// it.
						throw new UnsupportedOperationException();
				}
			}
		}

		public ResultSet getResultSet() {
			return resultSet;
		}

		/**
		 * Closes the result set and ignores any failure.
		 */
		public void close() {
			try {
				resultSet.close();
			} catch (Exception ignore) {
			}
		}
	}
}
