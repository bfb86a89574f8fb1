/*
 * Presents the rows of one SQL query as a Swing table model. The constructor opens a scrollable,
 * read-only statement and runs the query through doQuery, which counts the rows by moving to the
 * last one. Cells are then read on demand by moving the cursor to the requested row. The
 * java.sql.Types code of each SQLColumn picks both the getter used for the value and the class
 * reported for the column. The caller passes in the connection, and close releases the result set
 * and the statement.
 */
package com.wellarel.fastscout.stats.model;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.table.AbstractTableModel;

public class SQLTableModel extends AbstractTableModel
{
	protected Connection conn;
	protected Statement statement;
	protected ResultSet resultSet;
	protected String sql;
	protected SQLColumn[] columns;
	protected int nrows;
	protected int ncols;


	public SQLTableModel(String sql, SQLColumn[] columns, Connection conn) 
	{
		this.sql = sql;
		this.conn = conn;
		this.columns = columns;
		ncols = columns.length;
		
		try {
			// A scrollable cursor is required because doQuery calls last() and getValueAt calls
			// absolute(). If creating the statement fails, statement stays null, doQuery skips the
			// query and the table reports zero rows.
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
		}
		doQuery();
	}

	public void doQuery()
	{
		// The previous result set is closed before the query runs again, so each call to doQuery
		// holds only one open cursor.
		if (resultSet != null) 
		{
			try { resultSet.close(); resultSet = null;} 
			catch (SQLException ex) {}
		}
	 
		if (statement != null)
		try 
		{
			resultSet = statement.executeQuery(sql);
			// The row count comes from jumping to the last row and reading its 1-based number, so
			// a 12-row result gives 12. An empty result has no current row, and getRow() then
			// returns 0.
			resultSet.last();
			nrows = resultSet.getRow();
		} 
		catch (SQLException e) 
		{
			nrows = 0;
		}
	
		// Fired even when the query threw, so listeners refresh to an empty table.
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() 
	{
		return nrows;
	}
	
	@Override
	public int getColumnCount() 
	{
		return ncols;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		// Rows past the count from the last query return null without moving the cursor.
		if (rowIndex >= nrows) {
		    return null;
		}
		
		try
		{
			// JDBC rows are 1-based, so table row 0 maps to result row 1.
			resultSet.absolute(rowIndex + 1);
			// This switch must stay in step with the one in getColumnClass, so that each value
			// matches the class its renderer expects. Any other type is read as a String.
			switch (columns[columnIndex].type)
			{
			case Types.INTEGER:
				return resultSet.getInt(columns[columnIndex].name);
			case Types.DATE:
				return resultSet.getDate(columns[columnIndex].name);
			case Types.BOOLEAN:
				return resultSet.getBoolean(columns[columnIndex].name);
			default:
				return resultSet.getString(columns[columnIndex].name);
			}
		}
		catch (Exception e) {
		    // Any read failure shows as an empty cell rather than being thrown into the table
		    // renderer; null suits every column class's renderer.
		    return null;
		}
	}
	
    @Override
	public String getColumnName(int columnIndex) 
    {
        return columns[columnIndex].label;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
		switch (columns[columnIndex].type)
		{
    	case Types.INTEGER:
			return Integer.class;
    	case Types.DATE:
			return Date.class;
    	case Types.BOOLEAN:
			return Boolean.class;
		default:
			return String.class;
		}
    }
    
    public ResultSet getResultSet()
    {
    		return this.resultSet;
    }

    public void close()
    {
		try {
			resultSet.close();
			statement.close();
		} catch (Exception e) {}
    }
}
