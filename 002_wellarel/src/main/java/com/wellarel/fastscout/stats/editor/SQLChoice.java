/*
 * Combo box whose options are (id, label) pairs loaded over JDBC. They come either from one
 * table's id column and a display column, with a where clause and an ordering, or from a custom
 * query whose first two columns give id and label. refresh() rebuilds the options and reselects
 * the previous id; it runs at construction, after each query setter, and whenever a parent choice
 * passed as a query argument changes selection. That last case binds the parent's selected id into
 * the query, so chained choices reload. The same instance supplies a JTable editor and renderer
 * that map stored integer ids to labels.
 */
package com.wellarel.fastscout.stats.editor;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SQLChoice extends JComboBox implements Iterable<SQLChoice.Value> {
	// One option: the id used for selection and storage, and the label shown; toString returns the
	// label, so the combo box displays it.
	public static class Value {
		int id;
		String label;
		
		Value(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public int getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
	
		@Override public String toString() {
			return label;
		}
	}
	
	// Current options in display order, rebuilt by refresh() and searched by the id and label
	// lookups.
	Vector<Value> options = new Vector<Value>();
	Connection conn;
	String tableName;
	String displayColumn;
	String orderColumn;
	String whereClause;
	// When non-null, refresh() runs this query instead of building one from the table, column and
	// where fields.
	String sql;
	// Parent choices whose selected ids fill this query's parameters in array order.
	SQLChoice[] args;
	// When true, refresh() puts an option with id 0 and an empty label first; a change takes
	// effect only at the next refresh.
	boolean includeEmpty = false;
	
	public SQLChoice(Connection conn, String tableName, String displayColumn) {
		this(conn, tableName, displayColumn, displayColumn);
	}
	public SQLChoice(Connection conn, String tableName, String displayColumn, String whereClause, String orderColumn) {
		this.conn = conn;
		this.tableName = tableName;
		this.displayColumn = displayColumn;
		this.orderColumn = orderColumn;
		setWhereClause(whereClause);
		refresh();
	}
	
	public SQLChoice(Connection conn, String tableName, String displayColumn, String orderColumn) {
		this.conn = conn;
		this.tableName = tableName;
		this.displayColumn = displayColumn;
		this.orderColumn = orderColumn;
		// A column compared with itself is true for every row where that column isn't NULL, so
		// this filters out only rows with a NULL label.
		whereClause = String.format("%s=%s", displayColumn, displayColumn);
		refresh();
	}
	
	public SQLChoice(Connection conn, String sql) {
		this.conn = conn;
		this.sql = sql;
		refresh();
	}

	public SQLChoice(Connection conn, String sql, SQLChoice... args) {
		this.conn = conn;
		this.sql = sql;
		this.args = args;
		// Each selection change in a parent reloads this choice so its options follow the parent.
		for (SQLChoice s : args) {
			s.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					refresh();
				}				
			});
		}
		refresh();
	}

	@Override
	public Iterator<Value> iterator() {
		return options.iterator();
	}
	
	
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause != null ? whereClause : String.format("%s=%s", displayColumn, displayColumn);
	}
	
	public boolean isIncludeEmpty() {
		return includeEmpty;
	}
	
	public void setIncludeEmpty(boolean includeEmpty) {
		this.includeEmpty = includeEmpty;
	}
	
	public void refresh() {
		// Saved before the model is replaced so the same option can be reselected; it is -1 when
		// nothing is selected yet, as during construction.
		int id = getSelectedId();
		options.clear();
		try {
			if (includeEmpty)
				options.add(new Value(0, ""));
			if (sql == null) {
				Statement statement = conn.createStatement();
				ResultSet rset = statement.executeQuery("SELECT id," + displayColumn + " FROM " + tableName + " WHERE " + whereClause + " ORDER BY " + orderColumn);
				while (rset.next())
					options.add(new Value(rset.getInt("id"), rset.getString(displayColumn)));
				statement.close();
			} else {
				PreparedStatement ps = conn.prepareStatement(sql);
				if (args != null)
					for (int i = 0; i < args.length; i++)
						ps.setInt(i + 1, args[i].getSelectedId());
				ResultSet rset = ps.executeQuery();
				while (rset.next())
					options.add(new Value(rset.getInt(1), rset.getString(2)));
				ps.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setModel(new DefaultComboBoxModel(options));
		
		// If the saved id is no longer among the options, nothing is reselected here and the new
		// model's own default selection stands.
		setSelectedId(id);
	}
	
	public void setSQL(String sql, SQLChoice... args) {
		this.sql = sql;
		this.args = args;
		for (SQLChoice s : args) {
			s.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					refresh();
				}				
			});
		}
		refresh();
	}
	
	public void setSQL(String sql) {
		this.sql = sql;
		refresh();
	}
	
	public void setSQLTable(String tableName, String displayColumn, String orderColumn) {
		this.tableName = tableName;
		this.displayColumn = displayColumn;
		this.orderColumn = orderColumn;
		this.sql = null;
		refresh();
	}
	
	public String getSQL() {
		return sql;
	}
	

	// Returns -1 when nothing is selected, because reading the id of null fails into the catch,
	// and also when the item isn't a Value.
	public int getSelectedId() {
		try {
			return ((Value) getSelectedItem()).id;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public String getSelectedString() {
		try {
			return ((Value) getSelectedItem()).label;
		} catch (Exception e) {
			return "";
		}
	}

	public Value getSelectedValue() {
		return (Value) getSelectedItem();
	}
	
	// Selects the first option with this id; an unknown id leaves the selection unchanged.
	public void setSelectedId(int id) {
		for (Value v : options) {
			if (v.id == id) {
				super.setSelectedItem(v);
				break;
			}
		}
	}
	
	public Value getValue(int id) {
		for (Value v : options) {
			if (v.id == id)
				return v;
		}
		return null;
	}
	
	
	// DefaultCellEditor and callers may pass a stored Integer id or a label String. An Integer
	// selects by id. A String selects the first option with exactly that label and does nothing if
	// none matches. Anything else goes to JComboBox unchanged.
	@Override
	public void setSelectedItem(Object value) {
		if (value instanceof Integer)
			setSelectedId((Integer) value);
		else if (value instanceof String) {
			for (Value v : options) {
				if (v.getLabel().equals(value)) {
					super.setSelectedItem(v);
					return;
				}
			}
		} else 
			super.setSelectedItem(value);
	}
	
	public TableCellRenderer getTableCellRenderer() {
		return new DefaultTableCellRenderer() {
			// Cell values are integer ids, shown as the matching option's label; a null value
			// shows an empty cell, and an id not among the options or a non-Integer value also
			// renders empty through the catch.
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				try {
					return super.getTableCellRendererComponent(table, value == null ? null : getValue((Integer) value).label, isSelected, hasFocus, row, column);
				} catch (Exception e) {
					return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
				}
			}
		};
	}
	
	public TableCellEditor getTableCellEditor() {
		return new DefaultCellEditor(this);
	}
}
