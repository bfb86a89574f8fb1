/*
 * Offers rows of a database table or query as a Swing combo box of id/label pairs, and can also
 * serve as a JTable cell editor and renderer. Each constructor stores either table, column and
 * filter settings or a SQL string, then calls refresh. Refresh queries the connection, rebuilds
 * the options vector and the model, and restores the previous selection by id. A choice built with
 * other SQLChoice arguments binds their selected ids as query parameters and reloads whenever any
 * of them changes selection. Selection, lookup and rendering all search the same options vector.
 */
package com.wellarel.scout2.stats.editor;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SQLChoice extends JComboBox implements Iterable<SQLChoice.Value>
{	
	
	/**
	 * One option: a row id (null for the empty entry) and the text shown, which toString returns
	 * so the combo box displays the label.
	 */
	public static class Value
	{
		UUID id;
		String label;
		
		public Value(UUID id, String label)
		{ 
			this.id = id;
			this.label = label;
		}
		
		public UUID getId()
		{
			return id;
		}
		
		public String getLabel()
		{
			return label;
		}
		@Override
		public String toString()
		{
			return label;
		}
	}
	
	Vector<Value> options = new Vector<Value>();
	Connection conn;
	/**
	 * When sql is non-null, refresh uses it instead of the table settings.
	 */
	String tableName, displayColumn, orderColumn,whereClause,sql;
	/**
	 * Sources of the query's parameters, bound in array order.
	 */
	SQLChoice args[];
	boolean includeEmpty = false;
	
	
	public SQLChoice(Connection conn, String tableName, String displayColumn)
	{
		// The display column doubles as the order column.
		this(conn, tableName, displayColumn, displayColumn);
	}
	
	public SQLChoice(Connection conn, String tableName, String displayColumn,String whereClause,String orderColumn)
	{
		this.conn = conn;
		this.tableName = formatTableName(tableName);
		this.displayColumn = displayColumn;
		this.orderColumn = formatOrderColumn(orderColumn);
		
		setWhereClause(whereClause);

		refresh();
	}
	
	public SQLChoice(Connection conn, String tableName, String displayColumn, String orderColumn)
	{
		this.conn = conn;
		this.tableName = formatTableName(tableName);
		this.displayColumn = displayColumn;
		this.orderColumn = formatOrderColumn(orderColumn);
		// The default filter compares the display column with itself, so it keeps every row whose
		// display value is non-null.
		whereClause = String.format("\"%s\"=\"%s\"",displayColumn,displayColumn);

		refresh();
	}
	public SQLChoice(Connection conn, String sql)
	{
		this.conn = conn;
		this.sql = sql;
		refresh();
	}
	public SQLChoice(Connection conn, String sql, SQLChoice... args)
	{
		this.conn = conn;
		this.sql = sql;
		this.args = args;
		// make this reloaded from DB when the var inputs change
		for (SQLChoice s : args)
			s.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					refresh();
				}
			});
		refresh();
	}

	public String formatTableName(String tableName)
	{
		return '"' + tableName + '"';
	}

	public String formatOrderColumn(String orderColumn)
	{
		// Example: "name DESC" becomes "\"name\" DESC" and "name" becomes "\"name\""; only the
		// first two space-separated tokens are kept.
		return orderColumn.contains(" ")?String.format("\"%s\" %s", orderColumn.split(" ")[0],orderColumn.split(" ")[1]):'"' + orderColumn + '"';
	}

	public String formatDisplayColumn(String displayColumn)
	{
		return '"'+displayColumn+'"';
	}

	@Override
	public Iterator<SQLChoice.Value> iterator()
	{
		return options.iterator();
	}
	
	public Vector<SQLChoice.Value> getOptions()
	{
		return options;
	}

	public void setWhereClause(String whereClause)
	{
		this.whereClause = whereClause!=null?whereClause:String.format("\"%s\"=\"%s\"",displayColumn,displayColumn);
	}

	public boolean isIncludeEmpty()
	{
		return includeEmpty;
	}

	public void setIncludeEmpty(boolean includeEmpty)
	{
		this.includeEmpty = includeEmpty;
	}

	public void refresh(Connection conn){
		this.conn = conn;
		refresh();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void refresh()
	{
		// Captured before the options are cleared so the same row can be reselected after the
		// reload.
		UUID id = getSelectedId();
		
		options.clear();
		try
		{
			// The blank entry is added before any query, so it always leads the list.
			if (includeEmpty)
			{
				options.add(new Value(null, ""));
			}

			if (sql == null)
			{
				Statement statement = conn.createStatement();
				String formatteDisplayColumn = formatDisplayColumn(this.displayColumn);
				ResultSet rset = statement.executeQuery("SELECT id," + formatteDisplayColumn + " FROM " + this.tableName + " WHERE " + whereClause + " ORDER BY " + this.orderColumn);
				while (rset.next())
				{
					// Table mode reads the id column by name and the label by the unquoted display
					// column name.
					options.add(new Value((UUID) rset.getObject("id"), rset.getString(displayColumn)));
				}
				statement.close();
			}
			else
			{
				PreparedStatement ps = conn.prepareStatement(sql);
				if (args != null)
					for (int i = 0; i < args.length; i++)
						ps.setObject(i + 1, args[i].getSelectedId());
				ResultSet rset = ps.executeQuery();
				while (rset.next())
				{
					options.add(new Value((UUID) rset.getObject(1), rset.getString(2)));
				}
				ps.close();
			}
		}
		catch (SQLException e)
		{
			// On failure the error is printed, and the options loaded so far still go into the
			// model.
			e.printStackTrace();
		}
		
		setModel(new DefaultComboBoxModel(options));
		// If the previous id is gone, or was the blank entry, no option is selected by this call.
		setSelectedId(id);
	}
	
	public void setSQL(String sql, SQLChoice... args)
	{
		this.sql = sql;
		this.args = args;
		for (SQLChoice s : args)
		{
			s.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					refresh();
				}
			});
		}
		
		refresh();
	}
	public void setSQL(String sql)
	{
		this.sql = sql;
		
		refresh();
	}
	/**
	 * Stores the names as given, without the quoting the constructors apply, and clears sql so
	 * refresh uses table mode.
	 */
	public void setSQLTable(String tableName,String  displayColumn, String orderColumn)
	{
		this.tableName = tableName;
		this.displayColumn = displayColumn;
		this.orderColumn = orderColumn;
		this.sql=null;
		refresh();
	}

	public String getSQL()
	{
		return sql;
	}
	
	public UUID getSelectedId()
	{
		try
		{
			// Any failure, such as no selection or a non-Value item, yields null.
			return ((Value)getSelectedItem()).id;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public String getSelectedString()
	{
		try
		{
			return ((Value)getSelectedItem()).label;
		}
		catch (Exception e)
		{   
			// Any failure yields an empty string.
			return "";
		}
	}
	
	public Value getSelectedValue()
	{
		return (Value)getSelectedItem();
	}
	
	public void setSelectedId(UUID id)
	{
		// the empty option has no id
		for (Value v : options)
			if (v.id != null && v.id.equals(id))
			{
				super.setSelectedItem(v);
				break;
			}
	}
	
	public Value getValue(Object id)
	{
		// The key is cast to String and converted with UUIDBase64.fromString before being compared
		// with UUID ids; a non-String key throws, and null is returned when no option matches.
		for (Value v : options)
			if (
				(v.id instanceof UUID && UUIDBase64.fromString((String)id).equals(v.id)) 
				||
				v.id == id)
				return v;
		
		return null;
	}
	
	@Override
	public void setSelectedItem(Object s){
		if (s instanceof SQLChoice.Value){
			// A Value with a UUID is resolved to the list's own entry with that id; the blank
			// entry goes straight to the superclass.
			if(((Value) s).getId() instanceof UUID)
				setSelectedId(((Value) s).getId());
			else
				super.setSelectedItem(s);
		}else if (s instanceof String){
			// Text selects the first option whose label equals it; if nothing matches, the
			// selection stays as it is.
			for(Value v:options){
				if(v.getLabel().equals(s)){
					super.setSelectedItem(v);
					break;
				}
			}
		}else super.setSelectedItem(s);
	}
	
	public TableCellRenderer getTableCellRenderer()
	{
		return new DefaultTableCellRenderer(){
			
			@Override
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column){
				try{
					// The cell value is treated as an id key; any failure in the lookup, including
					// no matching option, renders an empty cell.
					return super.getTableCellRendererComponent(table,value==null?null:getValue(value).label,isSelected, hasFocus, row, column);
				}catch(Exception e){
					return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
				}
			}
		};
	}
	
	public TableCellEditor getTableCellEditor()
	{
		// The combo box itself becomes the editor, so one SQLChoice instance is shared by every
		// edited cell.
		return new DefaultCellEditor(this);
	}
}
