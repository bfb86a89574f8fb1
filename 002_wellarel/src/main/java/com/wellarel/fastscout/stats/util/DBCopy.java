/*
 * Copies whole tables between two JDBC databases described in a text file named by the first
 * argument. The file holds, one per line, the source driver class, URL, user and password, then
 * the same four lines for the target, then table names. Blank table lines are skipped. Each table
 * is read with select * and written through a parameterized INSERT built from the result's
 * metadata, wrapped in SET IDENTITY_INSERT ON and OFF.
 */
package com.wellarel.fastscout.stats.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DBCopy
  {

    public static void main(final String[] args)
      throws Exception
      {
        final BufferedReader reader = new BufferedReader( new FileReader( args[0] ) );

        // The order of the readLine calls fixes the file layout: each connection takes the driver
        // line first, then the URL, user and password lines.
        Class.forName( reader.readLine() );
        final Connection fromConn = DriverManager.getConnection( reader.readLine(),
                                                           reader.readLine(),
                                                           reader.readLine() );
        Class.forName( reader.readLine() );
        final Connection toConn = DriverManager.getConnection( reader.readLine(),
                                                         reader.readLine(),
                                                         reader.readLine() );
        toConn.setAutoCommit( true );

        String table;
        while ((table = reader.readLine()) != null)
          {
            table = table.trim();
            if (table.length() == 0)
              continue;

            copyTable( table, fromConn, toConn );
          }

        toConn.close();
        fromConn.close();

        reader.close();
      }

    public static void copyTable(final String tableName, final Connection fromConn, final Connection toConn)
      throws Exception
      {
        System.out.println( tableName );

        final ResultSet rset = fromConn.createStatement().executeQuery( "select * from " + tableName );
        final ResultSetMetaData mdata = rset.getMetaData();
        final int ncol = mdata.getColumnCount();

        final StringBuilder insertSQL = new StringBuilder( "INSERT INTO " );
        insertSQL.append( tableName ).append( " (" );
        for (int i = 1; i <= ncol; ++i)
          {
        	String colname = mdata.getColumnName( i );
            if ( "Season".equals(tableName) )
            {
	            // For Season, START and END get Date appended, so START becomes STARTDate; this is
	            // the reverse of the renaming in Build3DBs.
	            if ( colname.equalsIgnoreCase( "START" ) ||
	                 colname.equalsIgnoreCase( "END" ) )
	            {
	            	colname += "Date";
	            }
            }
            insertSQL.append( colname ).append( "," );
          }

        insertSQL.setLength( insertSQL.length() - 1 ); // Eat the final ','
        insertSQL.append( ") VALUES (" );

        for (int i = 1; i <= ncol; ++i)
          insertSQL.append( "?," );
        insertSQL.setLength( insertSQL.length() - 1 ); // Eat the final ','
        insertSQL.append( ")" );

        // A target that rejects this statement throws, and the error is ignored so the copy still
        // runs.
        try {toConn.createStatement().execute( "SET IDENTITY_INSERT " + tableName + " ON"); } catch (SQLException ex) {}
        final PreparedStatement insert = toConn.prepareStatement( insertSQL.toString() );
        while (rset.next())
          {
            for (int i = 1; i <= ncol; ++i)
              insert.setObject( i, rset.getObject( i ) );
            // Unlike Build3DBs, a failed row here is not caught, so it stops the whole program.
            insert.execute();
          }
        try {toConn.createStatement().execute( "SET IDENTITY_INSERT " + tableName + " OFF"); } catch (SQLException ex) {}
      }
  }
