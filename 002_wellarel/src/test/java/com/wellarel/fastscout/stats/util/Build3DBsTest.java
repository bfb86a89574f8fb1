/*
 * Builds H2 databases from the application's basketball.sql schema in temporary folders, fills
 * them with a few linked rows, runs a utility's main method, and then opens the resulting files to
 * check which rows landed where. The split test points Build3DBs at its folder through the
 * stats.dir system property, and the copy test writes the config file that DBCopy reads. single
 * reads a one-value query and also asserts that exactly one row came back.
 */
package com.wellarel.fastscout.stats.util;

import static org.junit.Assert.assertEquals;

import com.wellarel.fastscout.stats.editor.BasketballEditor;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Build3DBs splits a stats database holding two leagues into one database per league; DBCopy copies tables
 * between two databases as its config file lists them.
 */
public class Build3DBsTest {

    @Test
    public void splitsDatabasePerLeague() throws Exception {
        File dir = Files.createTempDirectory("stats").toFile();
        // Loading the class registers the H2 driver with DriverManager before any jdbc:h2 URL is
        // opened.
        Class.forName("org.h2.Driver");
        Connection main = DriverManager.getConnection("jdbc:h2:" + new File(dir, "stats"), "sa", "");
        ExecSQL.exec(main, BasketballEditor.class.getResourceAsStream("basketball.sql"));
        // Each league l gets season l, teams 2l-1 and 2l, player l playing for team 2l, and one
        // game with team 2l at home. For l = 2 that is teams 3 and 4, game 2 (home 4, away 3) and
        // 20 player points.
        for (int l = 1; l <= 2; l++) {
            main.createStatement().execute("INSERT INTO League (Id, Name, Nick) VALUES (" + l + ", 'League " + l + "', 'L" + l + "')");
            main.createStatement().execute("INSERT INTO Season (Id, LeagueId, Name) VALUES (" + l + ", " + l + ", '2025-2026')");
            for (int t = 2 * l - 1; t <= 2 * l; t++)
                main.createStatement().execute("INSERT INTO Team (Id, LeagueId, Name) VALUES (" + t + ", " + l + ", 'Team " + t + "')");
            main.createStatement().execute("INSERT INTO Player (Id, Name) VALUES (" + l + ", 'Player " + l + "')");
            main.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId) VALUES (" + l + ", " + l + ", " + (2 * l) + ")");
            main.createStatement().execute("INSERT INTO Competition (Id, SeasonId, HomeTeamId, AwayTeamId) VALUES (" + l + ", " + l + ", " + (2 * l) + ", " + (2 * l - 1) + ")");
            main.createStatement().execute("INSERT INTO CompetitionTeamStats (CompetitionId, TeamId, Points) VALUES (" + l + ", " + (2 * l) + ", 80)");
            main.createStatement().execute("INSERT INTO CompetitionPlayerStats (CompetitionId, TeamId, PlayerId, Points) VALUES (" + l + ", " + (2 * l) + ", " + l + ", " + (10 * l) + ")");
        }
        main.close();

        // System.setProperty is JVM-wide, so stats.dir stays set for any later test in the same
        // run.
        System.setProperty("stats.dir", dir.getPath());
        Build3DBs.main(new String[0]);

        for (int l = 1; l <= 2; l++) {
            // Opens stats-L1 and stats-L2, names made from "stats-" and each league's Nick.
            // Because single fails on a second row, the League and Player queries also prove that
            // the other league's rows were left out.
            Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(dir, "stats-L" + l), "sa", "");
            assertEquals("League " + l, single(conn, "SELECT Name FROM League"));
            assertEquals("2", single(conn, "SELECT COUNT(*) FROM Team WHERE LeagueId=" + l));
            assertEquals("Player " + l, single(conn, "SELECT Name FROM Player"));
            assertEquals("1", single(conn, "SELECT COUNT(*) FROM Competition"));
            // The summed points, 10 for the first league and 20 for the second, show that each
            // split got only its own player stats row.
            assertEquals(String.valueOf(10 * l), single(conn, "SELECT SUM(Points) FROM CompetitionPlayerStats"));
            conn.close();
        }
    }

    @Test
    public void dbCopyCopiesListedTables() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        Class.forName("org.h2.Driver");
        for (String db : new String[] { "from", "to" }) {
            Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(dir, db), "sa", "");
            ExecSQL.exec(conn, BasketballEditor.class.getResourceAsStream("basketball.sql"));
            if (db.equals("from")) {
                conn.createStatement().execute("INSERT INTO League (Id, Name, Nick) VALUES (7, 'Test League', 'TL')");
                conn.createStatement().execute("INSERT INTO Team (Id, LeagueId, Name) VALUES (3, 7, 'Home U')");
            }
            conn.close();
        }
        File config = new File(dir, "copy.txt");
        // Each database takes four config lines: driver class, JDBC URL with the file path filled
        // in, user, and an empty password matching the "" used elsewhere. The source comes first,
        // then the target, then the table names.
        String h2 = "org.h2.Driver\njdbc:h2:%s\nsa\n\n";
        // Only the source has rows, so finding them in the target after the copy shows that DBCopy
        // moved League and Team. The Team row must also keep its LeagueId of 7.
        Files.write(config.toPath(), (String.format(h2, new File(dir, "from")) + String.format(h2, new File(dir, "to")) + "League\n\nTeam\n").getBytes());

        DBCopy.main(new String[] { config.getPath() });

        Connection to = DriverManager.getConnection("jdbc:h2:" + new File(dir, "to"), "sa", "");
        assertEquals("Test League", single(to, "SELECT Name FROM League WHERE Id=7"));
        assertEquals("Home U", single(to, "SELECT Name FROM Team WHERE Id=3 AND LeagueId=7"));
        to.close();
    }

    /** The only value of a query that must return one row. */
    private static String single(Connection conn, String sql) throws Exception {
        ResultSet rset = conn.createStatement().executeQuery(sql);
        // With no row, the cursor is past the end and getString raises an SQLException, so an
        // empty result also fails the test.
        rset.next();
        String value = rset.getString(1);
        assertEquals(false, rset.next());
        return value;
    }
}
