/*
 * Backs a Swing table with the results of one SQL query. The constructor creates a scrollable,
 * read-only statement and runs the query; doQuery reruns it, counts the rows and notifies
 * listeners. Cells are fetched lazily: the open result set is moved to the requested row, and the
 * column is read by name with a getter chosen by its Types code. getColumnClass maps the same
 * codes to classes, so renderers match the values returned.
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
    protected SQLColumn columns[];
    protected int nrows, ncols;

    public SQLTableModel(final String sql, final SQLColumn[] columns, final Connection conn)
      {
        this.sql = sql;
        this.conn = conn;
        this.columns = columns;
        ncols = columns.length;

        try
          {
            // A scroll-insensitive result set is needed for last() and absolute(). If creating the
            // statement fails, statement stays null, doQuery skips the query, and the model
            // reports zero rows.
            statement = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
          }
        catch (final SQLException e)
          {
          }

        doQuery();
      }

    public void doQuery()
      {
        // The previous results are closed before the query is rerun, so repeated calls do not
        // leave earlier result sets open.
        if (resultSet != null)
          try
            {
              resultSet.close();
              resultSet = null;
            }
          catch (final SQLException e1)
            {
            }

        if (statement != null)
        try
          {
            resultSet = statement.executeQuery( sql );
            // Moving to the last row and reading its number gives the row count. With 25 rows,
            // getRow returns 25; with no rows, last() returns false and getRow returns 0.
            resultSet.last();
            nrows = resultSet.getRow();
          }
        catch (final SQLException e)
          {
            // A failed query gives an empty table instead of an exception.
            nrows = 0;
          }

        fireTableDataChanged();
      }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
      {
        return nrows;
      }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
      {
        return ncols;
      }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex)
      {
        // Rows past the count, which means every row after a failed query, return null without
        // touching the result set.
        if (rowIndex >= nrows)
          return null;

        try
          {
            // JDBC rows start at 1, so table row 0 is result row 1.
            resultSet.absolute( 1 + rowIndex );

            switch (columns[columnIndex].type)
              {
                case Types.INTEGER:
                  // getInt returns 0 for SQL NULL, so a null integer is shown as 0.
                  return resultSet.getInt( columns[columnIndex].name );
                case Types.BOOLEAN:
                  return resultSet.getBoolean( columns[columnIndex].name );
                case Types.DATE:
                  return resultSet.getDate( columns[columnIndex].name );
                default:
                  return resultSet.getString( columns[columnIndex].name );
              }
          }
        catch (final Exception e)
          {
            // Any failure, such as a column name the query did not return, gives an empty cell.
            return null;
          }
      }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(final int columnIndex)
      {
        return columns[columnIndex].label;
      }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(final int columnIndex)
      {
        switch (columns[columnIndex].type)
          {
            case Types.INTEGER:
              return Integer.class;
            case Types.BOOLEAN:
              return Boolean.class;
            case Types.DATE:
              return Date.class;
            default:
              return String.class;
          }
      }

    /**
     * @return Returns the resultSet.
     */
    public ResultSet getResultSet()
      {
        return resultSet;
      }

    public void close()
      {
        try
          {
            resultSet.close();
            statement.close();
          }
        catch (final Exception ex)
          {
            // Do not care at this point.
          }
      }
  }
