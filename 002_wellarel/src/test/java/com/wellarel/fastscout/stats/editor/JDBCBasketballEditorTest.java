/*
 * Runs the JDBC basketball editor the way its main method starts it, against a database on
 * localhost whose tables database() clears first. database() writes the settings file into a new
 * working folder and points user.dir at it, start() launches the editor on the event thread and
 * returns its showing frame, and single() reads a one-row, one-column answer. The schedule tests
 * serve pages from an in-process HttpServer and check what the update writes to Schedule and
 * TeamMapping. The other tests cover a league rename, a blank line in the settings file, a team
 * schedule URL, a failed roster load and the normalizing of heights, classes and positions.
 */
package com.wellarel.fastscout.stats.editor;

import static com.wellarel.fastscout.BehindTheCheck.click;
import static com.wellarel.fastscout.BehindTheCheck.dialog;
import static com.wellarel.fastscout.BehindTheCheck.edt;
import static com.wellarel.fastscout.BehindTheCheck.find;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The internal stats editor on the MariaDB database that .ci/run (or README) sets up, started as its users start
 * it from a working folder holding BasketballDatabases.txt: a league edit is stored, and the NCAA schedule's
 * Check for Updates runs the espn scraper on a schedule page the test serves.
 */
public class JDBCBasketballEditorTest {

    @Test
    public void leagueNameEditIsStored() throws Exception {
        // The settings file lists this league under LOCAL, the nick the shipped file already uses.
        Connection db = database("LOCAL");
        JDBCBasketballEditor editor = start();
        // The label shows the league's Name and Nick as database() inserted them: Test League and
        // TL.
        assertEquals("Test League (TL)", edt(editor.leagueLabel::getText));
        edt(() -> {
            editor.leagueName.setText("Test League East");
            // focusLost is called directly so the name is stored as when the field loses focus,
            // before dispose runs.
            editor.leagueListener.focusLost(new FocusEvent(editor.leagueName, FocusEvent.FOCUS_LOST));
            editor.dispose();
            return null;
        });
        // single also asserts that League holds only one row.
        assertEquals("Test League East", single(db, "SELECT Name FROM League"));
    }

    @Test
    public void startsWithABlankLineInTheDatabaseList() throws Exception {
        database("LOCAL");
        File list = new File(System.getProperty("user.dir"), "BasketballDatabases.txt");
        // Puts an empty line before the LOCAL line; the editor must still find the league and show
        // its label.
        Files.write(list.toPath(), Files.readString(list.toPath()).replace("\nLOCAL ", "\n\nLOCAL ").getBytes(StandardCharsets.UTF_8));
        JDBCBasketballEditor editor = start();
        assertEquals("Test League (TL)", edt(editor.leagueLabel::getText));
        edt(() -> {
            editor.dispose();
            return null;
        });
    }

    @Test
    public void checkForUpdatesScrapesTheSchedulePage() throws Exception {
        Connection db = database("NCAAB");
        // The schedule update gets a season row 2011-2012, which spans the game date 2012-03-31.
        db.createStatement().execute("INSERT INTO Season (Name) VALUES ('2011-2012')");
        // The picked day and the game day are the same, and the matchup carries a (3) prefix
        // before Away U.
        checkForUpdates("2012-03-31", "20120331", "<tr><td>7:00 PM</td><td>(3) Away U at Home U</td></tr>");
        // One mapping row for each of the two teams of the scraped game.
        assertEquals("2", single(db, "SELECT COUNT(*) FROM TeamMapping"));
        // The joins match the teams by bare name, so the prefix must not end up in the stored
        // name.
        assertEquals("2012-03-31 ESPN", single(db, "SELECT CONCAT(s.GameDate, ' ', s.Source) FROM Schedule s"
                + " JOIN Team h ON h.Id = s.HomeTeamId AND h.Name = 'Home U' JOIN Team a ON a.Id = s.AwayTeamId AND a.Name = 'Away U'"));
    }

    @Test
    public void checkForUpdatesScrapesTwoWeeksAheadWithEveningTimes() throws Exception {
        Connection db = database("NCAAB");
        db.createStatement().execute("INSERT INTO Season (Name) VALUES ('2013-2014')");
        // The game is nine days after the picked day, 2014-01-01 to 2014-01-10, and the pages list
        // it on that day only, so the update must fetch days ahead of the one picked.
        checkForUpdates("2014-01-01", "20140110", "<tr><td>7:30 PM</td><td>Away U at Home U</td></tr>");
        // The 7:30 PM on the page must be stored as 19:30:00.
        assertEquals("2014-01-10 19:30:00", single(db, "SELECT CONCAT(GameDate, ' ', GameTime) FROM Schedule"));
    }

    @Test
    public void pasteDataSetsTheScheduleURLOfATeamWithoutOne() throws Exception {
        Connection db = database("LOCAL");
        db.createStatement().execute("INSERT INTO Season (Name) VALUES ('2013-2014')");
        // Two teams and one game between them, so the editor has a competition to open.
        db.createStatement().execute("INSERT INTO Team (Name, Conference) VALUES ('Home U', 'East'), ('Away U', 'East')");
        db.createStatement().execute("INSERT INTO Competition (SeasonId, HomeTeamId, AwayTeamId, Start) SELECT s.Id, h.Id, a.Id,"
                + " '2014-01-10 19:30' FROM Season s, Team h, Team a WHERE h.Name = 'Home U' AND a.Name = 'Away U'");
        // The generated ids are read back for editCompetition.
        int season = Integer.parseInt(single(db, "SELECT Id FROM Season"));
        int home = Integer.parseInt(single(db, "SELECT Id FROM Team WHERE Name = 'Home U'"));
        int game = Integer.parseInt(single(db, "SELECT Id FROM Competition"));
        JDBCBasketballEditor editor = start();
        edt(() -> {
            editor.editCompetition(game, season, home);
            return null;
        });
        // Paste Data, then Set Team URL, then OK in the input dialog and Cancel in the paste
        // dialog.
        click(editor, "Paste Data");
        JDialog paste = dialog("Paste Data");
        click(paste, "Set Team URL");
        JDialog input = dialog("Set Team Schedule URL");
        edt(() -> {
            find(input, JTextField.class, 0).setText("http://home.example/schedule");
            return null;
        });
        click(input, "OK");
        click(paste, "Cancel");
        edt(() -> {
            editor.dispose();
            return null;
        });
        // The paste dialog was cancelled, yet the URL confirmed with OK must be stored in TeamURL
        // for the home team.
        assertEquals("http://home.example/schedule", single(db, "SELECT ScheduleURL FROM TeamURL WHERE TeamID = " + home));
    }

    @Test(expected = IllegalStateException.class)
    public void failedRosterLoadIsNotAnEmptyRoster() throws Exception {
        Connection db = database("LOCAL");
        // With the connection closed the roster load fails; the StatTeam constructor must throw
        // IllegalStateException rather than give a team with no players.
        db.close();
        new StatTeam(1, db);
    }

    @Test
    public void rosterHeightInFeetAndInchesIsStoredInInches() throws Exception {
        Connection db = database("LOCAL");
        // Player and PlayerSeason are cleared here because database() leaves them.
        db.createStatement().execute("DELETE FROM PlayerSeason");
        db.createStatement().execute("DELETE FROM Player");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("FIRST", "Sam");
        properties.put("LAST", "Carter");
        // 6-2 reads as 6 feet 2 inches: 6 × 12 + 2 = 74 inches is what ResolvePlayer must store.
        properties.put("HEIGHT", "6-2");
        StatPlayer player = new StatPlayer();
        player.setProperties(properties, "roster");
        new StatTeam(1, db).ResolvePlayer(player, 1, db);
        assertEquals("74", single(db, "SELECT Height FROM Player"));
        // The scout2 StatPlayer takes feet and inches written with ' and ": 6 × 12 + 8 = 80.
        properties.put("HEIGHT", "6'8\"");
        com.wellarel.scout2.stats.editor.StatPlayer scout2Player = new com.wellarel.scout2.stats.editor.StatPlayer();
        scout2Player.setProperties(properties, "roster");
        assertEquals(80, scout2Player.getHeight());
    }

    @Test
    public void redshirtSeniorPowerForwardIsNormalizedToSeniorForward() throws Exception {
        Connection db = database("LOCAL");
        // Earlier rows for team 77 are removed, so single sees only the row inserted next.
        db.createStatement().execute("DELETE FROM PlayerSeason WHERE TeamId = 77");
        db.createStatement().execute("INSERT INTO PlayerSeason (TeamId, Position, Class) VALUES (77, 'PF', 'RS Sr.')");
        StatTeam team = new StatTeam(77);
        // Classes are normalized before positions; together PF and RS Sr. must become F and SR.
        team.normalizePlayerClassStrings(db);
        team.normalizePlayerPositionStrings(db);
        assertEquals("F SR", single(db, "SELECT CONCAT(Position, ' ', Class) FROM PlayerSeason WHERE TeamId = 77"));
    }

    /** NCAA Schedule > Check for Updates from the day picked, against schedule pages that list the row on the game day only. */
    private static void checkForUpdates(String picked, String gameDay, String row) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer pages = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        pages.createContext("/mens-college-basketball/schedule", ex -> {
            // Only the query date=gameDay gets the game row, and every other day gets the header
            // row alone, so the result shows which day the scraper asked for.
            boolean isGameDay = ex.getRequestURI().getQuery().equals("date=" + gameDay);
            byte[] page = ("<html><body><table class='tablehead'><tr class='colhead'><td>TIME</td><td>MATCHUP</td></tr>"
                    + (isGameDay ? row : "") + "</table></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        pages.start();
        try {
            // The system property points the scraper at this server and is set before the editor
            // starts.
            System.setProperty("espn.server", "http://localhost:" + pages.getAddress().getPort());
            JDBCBasketballEditor editor = start();
            edt(() -> {
                // Picks the day in the editor's date field, presses the update button and disposes
                // the editor, all in one task on the event thread.
                editor.gameDate.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(picked));
                editor.updateSchedule.doClick();
                editor.dispose();
                return null;
            });
        } finally {
            // Stopped in finally with no delay, so the port is freed even when the update throws.
            pages.stop(0);
        }
    }

    /** The shipped settings file in a fresh working folder, under the nick given; one league in the database. */
    private static Connection database(String nick) throws Exception {
        // A new temporary working folder per call keeps each test's settings file apart.
        File home = Files.createTempDirectory("editor").toFile();
        try (InputStream in = JDBCBasketballEditor.class.getResourceAsStream("/BasketballDatabases.txt")) {
            // The shipped file's line starting with LOCAL is renamed to the given nick; for LOCAL
            // it is written unchanged.
            Files.write(new File(home, "BasketballDatabases.txt").toPath(),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\nLOCAL ", "\n" + nick + " ").getBytes(StandardCharsets.UTF_8));
        }
        // user.dir is set to this folder, the working folder BasketballDatabases.txt is read from.
        System.setProperty("user.dir", home.getPath());
        // Opens the basketball database on localhost port 3306 as user stats; each test needs it
        // running.
        Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/basketball?permitMysqlScheme", "stats", "stats");
        // Clears the seven tables the tests fill; Player and PlayerSeason are not among them.
        for (String table : new String[] { "League", "Season", "Team", "TeamMapping", "Schedule", "Competition", "TeamURL" })
            db.createStatement().execute("DELETE FROM " + table);
        // One league, Test League with nick TL and 40 minutes per game, so the editor has a league
        // to show.
        db.createStatement().execute("INSERT INTO League (Name, Nick, MinutesPerGame) VALUES ('Test League', 'TL', 40)");
        return db;
    }

    private static JDBCBasketballEditor start() throws Exception {
        return edt(() -> {
            // main runs on the event thread, and the frame it leaves showing is returned.
            JDBCBasketballEditor.main(new String[0]);
            // Frame.getFrames also lists frames left from earlier tests, so only a showing
            // JDBCBasketballEditor counts.
            for (Frame f : Frame.getFrames())
                if (f instanceof JDBCBasketballEditor && f.isShowing())
                    return (JDBCBasketballEditor) f;
            // If main shows no editor, the test fails here.
            throw new AssertionError("no editor");
        });
    }

    private static String single(Connection db, String sql) throws Exception {
        ResultSet rset = db.createStatement().executeQuery(sql);
        // Moves to the first row; with no row at all, getString throws.
        rset.next();
        String value = rset.getString(1);
        // A second row fails the check, so every caller gets exactly one value.
        assertEquals(false, rset.next());
        return value;
    }
}
