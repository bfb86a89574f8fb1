/*
 * Brings an existing basketball stats database up to the current schema when constructed, adding
 * League.WellaRel, League.MinutesPerGame and PlayerSeason.Class if JDBC metadata shows them
 * missing. The three checks run in turn. A failure in one is passed to UnhandledExceptionHandler
 * and does not stop the next.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class BasketballSchemaUpdater {
	Connection conn;

	public BasketballSchemaUpdater(Connection conn) {
		this.conn = conn;
		testWellaRelInteger();
		testMinutesPerGame();
		testClass();
	}

	private void testWellaRelInteger() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			// Upper-case schema, table and column names are used because H2 stores unquoted
			// identifiers in upper case.
			rset = conn.getMetaData().getColumns(null, "PUBLIC", "LEAGUE", "WELLAREL");
			// A matching row means the column exists. Returning here still runs the finally block,
			// where closing the never-created statement fails and is ignored.
			if (rset.next())
				return;
			statement = conn.createStatement();
			statement.execute("ALTER TABLE League ADD COLUMN WellaRel INTEGER");
		} catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		} finally {
			try {
				rset.close();
			} catch (Exception x) {
			}
			try {
				statement.close();
			} catch (Exception x) {
			}
		}
	}

	private void testMinutesPerGame() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			rset = conn.getMetaData().getColumns(null, "PUBLIC", "LEAGUE", "MINUTESPERGAME");
			if (rset.next())
				return;
			statement = conn.createStatement();
			statement.execute("ALTER TABLE League ADD COLUMN MinutesPerGame INTEGER");
		} catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		} finally {
			try {
				rset.close();
			} catch (Exception x) {
			}
			try {
				statement.close();
			} catch (Exception x) {
			}
		}
	}

	private void testClass() {
		ResultSet rset = null;
		Statement statement = null;
		try {
			rset = conn.getMetaData().getColumns(null, "PUBLIC", "PLAYERSEASON", "CLASS");
			if (rset.next())
				return;
			statement = conn.createStatement();
			statement.execute("ALTER TABLE PlayerSeason ADD COLUMN Class VARCHAR(50)");
		} catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		} finally {
			try {
				rset.close();
			} catch (Exception x) {
			}
			try {
				statement.close();
			} catch (Exception x) {
			}
		}
	}
}
