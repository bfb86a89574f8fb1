package com.wellarel.fastscout.stats.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Runs an SQL script: lines starting with "#" or "-" are comments, and a statement runs once a
 * line ends with ";".
 */
public class ExecSQL 
{
	public static void exec( Connection conn, InputStream script ) throws Exception 
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader( script, "UTF-8" ) );
		StringBuilder sb = new StringBuilder();
		String line;
		while( ( line = reader.readLine() ) != null )
		{
			// Only lines that begin with the marker are skipped; an indented comment is sent as
			// SQL.
			if( line.startsWith( "#" ) || line.startsWith( "-" ) )
				continue;
			sb.append( line ).append( '\n' );
			// The ";" must be the last character. Trailing spaces keep the statement open, and
			// text after the last ";" is never run.
			if( line.endsWith( ";" ) )
			{
				Statement stmt = conn.createStatement();
				// The text sent includes the ";" and the line breaks.
				stmt.execute( sb.toString() );
				stmt.close();
				sb.setLength( 0 );
			}
		}
		reader.close();
	}
}
