/*
 * Brings an existing database up to the current basketball schema by adding three columns when
 * missing: League.WellaRel, League.MinutesPerGame and PlayerSeason.Class. All three checks run
 * from the constructor on the caller's connection. Each check reads column metadata first and
 * issues ALTER TABLE only when nothing matches.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

public class BasketballSchemaUpdater  {
	
	Connection conn;
	/**
	 * Each check handles its own failure, so one failed check does not stop the others from
	 * running.
	 */
	public BasketballSchemaUpdater(Connection conn) {
		this.conn = conn;
		testWellaRelInteger();
		testMinutesPerGame ();
		testClass ();
	}

	/**
	 * Adds League.WellaRel only when the metadata lookup finds no such column, so running it
	 * again changes nothing.
	 */
	private void testWellaRelInteger() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			DatabaseMetaData meta = conn.getMetaData ();
			// The lookup matches the exact upper-case table and column names in schema PUBLIC. If
			// the catalog stores them any other way, no row is found and the ALTER runs.
			rset = meta.getColumns (null, "PUBLIC", "LEAGUE", "WELLAREL");
			if (rset.next ()) {
				return;
			}
			
			statement = conn.createStatement();
			statement.execute("ALTER TABLE League ADD COLUMN WellaRel INTEGER");
		}
		catch (Exception x) {
			// The error goes to the handler and is not rethrown, so the constructor still
			// completes.
			new UnhandledExceptionHandler().uncaughtException(x);
		}
		finally {
			// When the column already exists, statement is still null. The closes then throw
			// NullPointerException, which the empty catches swallow.
			try {rset.close();} catch(Exception e) {}
			try {statement.close();} catch(Exception e) {}
		}
	}
	
	/**
	 * Same check-then-add pattern as testWellaRelInteger, here for League.MinutesPerGame.
	 */
	private void testMinutesPerGame() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			DatabaseMetaData meta = conn.getMetaData ();
			rset = meta.getColumns (null, "PUBLIC", "LEAGUE", "MINUTESPERGAME");
			if (rset.next ()) {
				return;
			}
			
			statement = conn.createStatement();
			statement.execute ("ALTER TABLE League ADD COLUMN MinutesPerGame INTEGER");
		}
		catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		}
		finally {
			try {rset.close();} catch(Exception e) {}
			try {statement.close();} catch(Exception e) {}
		}
	}
	
	/**
	 * Same check-then-add pattern, but for PlayerSeason.Class, a text column of up to 50
	 * characters.
	 */
	private void testClass() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			DatabaseMetaData meta = conn.getMetaData ();
			rset = meta.getColumns (null, "PUBLIC", "PLAYERSEASON", "CLASS");
			if (rset.next ()) {
				return;
			}
						
			statement = conn.createStatement();
			statement.execute("ALTER TABLE PlayerSeason ADD COLUMN Class VARCHAR(50)");
		}
		catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		}
		finally {
			try {rset.close();} catch (Exception e) {}
			try {statement.close();} catch (Exception e) {}
		}
	}
}
