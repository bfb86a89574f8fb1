/*
 * Each league database first gets its schema from the basketball.sql resource, and then the
 * league's rows are copied from the main database one table at a time. copyTable builds a
 * parameterized INSERT from the source query's metadata, so target columns are matched to the
 * selected columns by name. League, Season, Team and Player are filtered to the league and Venue
 * is copied whole. The remaining four tables are copied whole with failed inserts skipped.
 */
package com.wellarel.fastscout.stats.util;

import com.wellarel.fastscout.stats.editor.BasketballEditor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Splits the main stats database into one H2 database per league, named "stats-" plus the league's
 * NICK. The databases are in the folder named by the system property stats.dir (C:\Stats by default).
 */
public class Build3DBs 
{
	public static void main( String args[] ) throws Exception 
	{
		Class.forName( "org.h2.Driver" );
		String dir = System.getProperty( "stats.dir", "C:\\Stats" ) + File.separator;
		Connection main = DriverManager.getConnection( "jdbc:h2:" + dir + "stats", "sa", "" );
		
		ResultSet leagueSet = main.createStatement().executeQuery( "SELECT * FROM League" );		
		while ( leagueSet.next() )
		{
			int leagueId = leagueSet.getInt( "ID" );
			String leagueNick = leagueSet.getString( "NICK" );
			Connection conn = DriverManager.getConnection( "jdbc:h2:" + dir + "stats-" + leagueNick, "sa", "" );
						
			// The schema script runs before any inserts. Autocommit is then turned on, so each
			// inserted row is committed on its own.
			ExecSQL.exec( conn, BasketballEditor.class.getResourceAsStream( "basketball.sql" ) );
			conn.setAutoCommit( true );
			
			copyTable( "League", "SELECT * FROM League WHERE Id=" + leagueId, main, conn, false );
			copyTable( "Season", "SELECT * FROM Season WHERE LeagueId=" + leagueId, main, conn, false );
			copyTable( "Venue", "SELECT * FROM Venue", main, conn, false );
			copyTable( "Team", "SELECT * FROM Team WHERE LeagueId=" + leagueId, main, conn, false );
			// Keeps only the players who have at least one PlayerSeason row on a team in this
			// league.
			copyTable( "Player", "SELECT * from Player where Id in ( select distinct PlayerId from Player, PlayerSeason, Team where PLayer.id=PlayerSeason.playerid AND Team.id=PlayerSeason.teamid AND LeagueId=" + leagueId + " ) ", main, conn, false );
			// These tables are copied in full with ignore set to true, so rows that the new
			// database rejects are skipped and the run continues.
			copyTable( "PlayerSeason", "SELECT * FROM PlayerSeason", main, conn, true );
			copyTable( "Competition", "SELECT * FROM Competition", main, conn, true );
			copyTable( "CompetitionTeamStats", "SELECT * FROM CompetitionTeamStats", main, conn, true );
			copyTable( "CompetitionPlayerStats", "SELECT * FROM CompetitionPlayerStats", main, conn, true );
			
			conn.close();
		}
		
		main.close();
	}

    public static void copyTable(final String tableName, final String selectSQL, final Connection fromConn, final Connection toConn, boolean ignore)
      throws Exception
      {
        System.out.println( tableName );

        // The column count and names come from the query's metadata, so the INSERT gets one
        // placeholder for each selected column.
        final ResultSet rset = fromConn.createStatement().executeQuery( selectSQL );
        final ResultSetMetaData mdata = rset.getMetaData();
        int ncol = mdata.getColumnCount();

        final StringBuilder insertSQL = new StringBuilder( "INSERT INTO " );
        insertSQL.append( tableName ).append( " (" );
        for (int i = 1; i <= ncol; ++i)
          {
            String colname = mdata.getColumnName( i );
            
            if ( "Season".equals(tableName) )
            {
	            // For Season, STARTDATE and ENDDATE lose their last four characters: STARTDATE (9
	            // characters) becomes START, so the INSERT names START and END.
	            if ( colname.equalsIgnoreCase( "STARTDATE" ) ||
	                 colname.equalsIgnoreCase( "ENDDATE" ) )
	            {
	            	colname = colname.substring( 0, colname.length()-4 );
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

        final PreparedStatement insert = toConn.prepareStatement( insertSQL.toString() );
        while (rset.next())
          {
            for (int i = 1; i <= ncol; ++i)
              insert.setObject( i, rset.getObject( i ) );
            try
	            {
            	  insert.execute();
	            }
            catch ( SQLException ex )
	            {
            	  // When ignore is false, the first rejected row ends the copy, and the exception
            	  // propagates out of main.
            	  if (!ignore) throw ex;
	            }
          }
      }
}
