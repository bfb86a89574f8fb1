/*
 * Brings an existing league database up to the current schema by adding columns an older one may
 * lack: League.WellaRel, League.MinutesPerGame and PlayerSeason.Class. The constructor runs the
 * three checks in that order on the given connection. Each check looks the column up through JDBC
 * metadata and issues ALTER TABLE only when the column is absent, so on an up-to-date database
 * nothing changes. A failed check is passed to UnhandledExceptionHandler and does not stop the
 * later ones.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Updates the schema in case an old, incompatible schema is encountered.
 */
public class BasketballSchemaUpdater
{
    /**
     * The caller owns this connection, and nothing here closes it.
     */
    Connection conn;

    public BasketballSchemaUpdater(Connection conn)
    {
        this.conn = conn;
        testWellaRelInteger();
        testMinutesPerGame();
        testClass();
    }

    private void testWellaRelInteger()
    {
        ResultSet rset = null;
        Statement statement = null;
        try
        {
            DatabaseMetaData md = conn.getMetaData();
            // H2 stores unquoted identifiers in upper case in the PUBLIC schema, so the lookup
            // uses upper-case names. Lower-case names would find nothing and lead to a second
            // ALTER on an existing column.
            rset = md.getColumns(null, "PUBLIC", "LEAGUE", "WELLAREL");
            if(rset.next())
                return;
            statement = conn.createStatement();
            statement.execute("ALTER TABLE League ADD COLUMN WellaRel INTEGER");
        }
        catch(Exception x)
        {
            new UnhandledExceptionHandler().uncaughtException(x);
        }
        finally
        {
            // Close errors are ignored so that one failed close does not stop the other.
            try { rset.close(); } catch(Exception x) {}
            try { statement.close(); } catch(Exception x) {}
        }
    }

    private void testMinutesPerGame()
    {
        ResultSet rset = null;
        Statement statement = null;
        try
        {
            DatabaseMetaData md = conn.getMetaData();
            rset = md.getColumns(null, "PUBLIC", "LEAGUE", "MINUTESPERGAME");
            if(rset.next())
                return;
            statement = conn.createStatement();
            statement.execute("ALTER TABLE League ADD COLUMN MinutesPerGame INTEGER");
        }
        catch(Exception x)
        {
            new UnhandledExceptionHandler().uncaughtException(x);
        }
        finally
        {
            try { rset.close(); } catch(Exception x) {}
            try { statement.close(); } catch(Exception x) {}
        }
    }

    private void testClass()
    {
        ResultSet rset = null;
        Statement statement = null;
        try
        {
            DatabaseMetaData md = conn.getMetaData();
            // PlayerSeason is checked the same way, and the new Class column holds text of up to
            // 50 characters.
            rset = md.getColumns(null, "PUBLIC", "PLAYERSEASON", "CLASS");
            if(rset.next())
                return;
            statement = conn.createStatement();
            statement.execute("ALTER TABLE PlayerSeason ADD COLUMN Class VARCHAR(50)");
        }
        catch(Exception x)
        {
            new UnhandledExceptionHandler().uncaughtException(x);
        }
        finally
        {
            try { rset.close(); } catch(Exception x) {}
            try { statement.close(); } catch(Exception x) {}
        }
    }
}
