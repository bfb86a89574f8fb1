/*
 * Exercises the stats engine and its editors against league databases made on the fly. Most tests
 * start the application with startWithLeague, add rows by plain SQL, make a document with
 * homeTeamDocument and drive the StatsViewer that showStatsViewer finds. insertPoints turns a
 * picked PTS cell into the inserted stat markup, which updateDataInHtml later refills from the
 * database. The editor tests go through the Stats menu and the dialog helpers. The last three
 * tests check the SQL parser, the per-sport block map and the CSV importer without any window, and
 * each test that starts the application disposes its frame at the end.
 */
package com.wellarel.fastscout.stats;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.wellarel.fastscout.stats.editor.PlayerTableEditor;
import com.wellarel.fastscout.stats.editor.SQLChoice;
import com.wellarel.fastscout.stats.extern.CsvImporter;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Period;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.Test;

/**
 * Behind the licence check: a league database made from basketball.sql with one game's box score;
 * Insert Stat picks a player's points in the StatsViewer and Update Stats fills them in from the
 * database. The stats database editor (Stats > Edit Stats Database...) saves a new team and a player on its roster;
 * Cancel in its team Set Image leaves the team without an image.
 */
public class StatsEngineTest {

    @Test
    public void insertAndUpdateStatGivePlayerTotals() throws Exception {
        // Each test uses a league nick no other test in this class uses, so their databases stay
        // apart.
        MainApp app = startWithLeague("TST", "Test League");
        Connection c = StatsManager.getConnection("TST");
        // The game supplies competition 1 and team totals, and the rows below hang Ann Smith's box
        // score of 21 points on that game and on team 1, Home U.
        gameWonByHomeU(c);
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last) VALUES (1, 'Ann Smith', 'Ann', 'Smith')");
        c.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (1, 1, 1, TRUE)");
        c.createStatement().execute("INSERT INTO CompetitionPlayerStats (CompetitionId, TeamId, PlayerId, GamesPlayed, GamesStarted,"
                + " SecondsPlayed, Points, FieldGoalsMade, FieldGoalsAttempted, ThreePointMade, ThreePointAttempted, FreeThrowsMade,"
                + " FreeThrowsAttempted) VALUES (1, 1, 1, 1, 1, 1800, 21, 8, 15, 2, 5, 3, 4)");
        Document document = homeTeamDocument(app, "TST");

        // The inserted stat is markup whose last span holds the value, here 21 points.
        String stat = insertPoints(document, "Ann Smith");
        assertTrue(stat, stat.endsWith(">21</span>"));

        // Zeroing the value and asking updateDataInHtml to refill it checks that the stat's query
        // runs against the database: 0 must come back as 21.
        String html = "<html><body><p>" + stat.replace(">21<", ">0<") + "</p></body></html>";
        // An empty player name is passed here, unlike the cached-query test, which passes a
        // player's name.
        assertEquals(html.replace(">0<", ">21<"), StatProcessorFactory.createStatProcessor(document).updateDataInHtml(html, ""));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void playerInfoAgeCountsOnlyPassedBirthdays() throws Exception {
        MainApp app = startWithLeague("AGE", "Age League");
        Connection c = StatsManager.getConnection("AGE");
        gameWonByHomeU(c);
        // Born on December 31 twenty years back: this year's birthday is still to come (but on December 31).
        LocalDate born = LocalDate.of(LocalDate.now().getYear() - 20, 12, 31);
        // LocalDate.toString gives the ISO text yyyy-MM-dd that goes into the SQL.
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last, Birthdate) VALUES (1, 'Ann Smith', 'Ann', 'Smith', '" + born + "')");
        c.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (1, 1, 1, TRUE)");
        // Only GamesPlayed is set; the test reads no other stat.
        c.createStatement().execute("INSERT INTO CompetitionPlayerStats (CompetitionId, TeamId, PlayerId, GamesPlayed) VALUES (1, 1, 1, 1)");
        StatsViewer viewer = showStatsViewer(homeTeamDocument(app, "AGE"), null);
        String age = edt(() -> {
            // Switching the mode to PLAYER_INFO fills the Info block, whose row for Ann Smith
            // holds the Age column read below.
            viewer.modeChoice.setSelectedItem(StatsViewer.PLAYER_INFO);
            String result = null;
            for (StatsTable.Cell cell : StatDefinitions.getPlayerStats().getStatsBlock("Info").getTable().findRow("Ann Smith"))
                if (cell.getColumn() != null && "Age".equals(cell.getColumn().getSqlLabel()))
                    result = cell.getText();
            viewer.dispose();
            return result;
        });
        // Period.between counts only completed years: for a birth on December 31 twenty years back
        // this is 19 on any day but December 31, when it is 20.
        assertEquals(String.valueOf(Period.between(born, LocalDate.now()).getYears()), age);
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void cachedTeamStatOnPlayerDocumentKeepsItsValue() throws Exception {
        MainApp app = startWithLeague("TCQ", "Cache League");
        gameWonByHomeU(StatsManager.getConnection("TCQ"));
        Document document = homeTeamDocument(app, "TCQ");

        // With null the team row is used, whose PTS is Home U's 70 from gameWonByHomeU.
        String stat = insertPoints(document, null);
        assertTrue(stat, stat.endsWith(">70</span>"));

        // A document made for a player fills in its team stats from the cached queries.
        String html = "<html><body><p>" + stat.replace(">70<", ">0<") + "</p></body></html>";
        // Sets up an empty cache in a fresh DataTree, gathers the queries of the stats in html
        // into it, then loads their results, so the update below reads from the cache.
        StatProcessor processor = StatProcessorFactory.createStatProcessor(document);
        processor.initQueryCache(new DataTree());
        processor.cacheDataForHTML(html);
        processor.loadCachedData();
        String updated;
        try {
            // Ann Smith is passed as the player even though the stat is a team stat; the team
            // total of 70 must still come through.
            updated = processor.updateDataInHtml(html, "Ann Smith");
        } finally {
            // Cleared in finally so a failing update does not leave the cache filled.
            processor.clearQueryCache();
        }
        assertEquals(html.replace(">0<", ">70<"), updated);
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void rankingScopeComesBackAfterAnotherStatType() throws Exception {
        MainApp app = startWithLeague("SCP", "Scope League");
        Document document = homeTeamDocument(app, "SCP");

        StatsViewer shown = showStatsViewer(document, null);
        // A league other than the NBA offers League, Conference and Team; Team is the third link.
        StatsClient.Scope scope = edt(() -> {
            // Ranking, then Team scope, then away to Total and back; on the return the scope must
            // again be Team.
            shown.statChoice.setSelectedItem("Ranking");
            shown.scopeChoice.setSelectedItem("Team");
            shown.statChoice.setSelectedItem("Total");
            shown.statChoice.setSelectedItem("Ranking");
            StatsClient.Scope result = shown.getScope();
            shown.dispose();
            return result;
        });
        assertEquals(StatsClient.Scope.TEAM, scope);
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void editedStatOfAnotherLeagueKeepsItsSeason() throws Exception {
        MainApp app = startWithLeague("EDA", "Edit League");
        // A second league, EDB, in season 2019-2020; the stat is inserted from a document of this
        // league.
        assertTrue(edt(() -> BasketballLeague.createBasketballDatabase("EDB", "Other League", new String[] { "2019-2020" },
                new String[] { "Home U", "Away U" }, 40)));
        gameWonByHomeU(StatsManager.getConnection("EDB"));
        Document document = homeTeamDocument(app, "EDB");
        String stat = insertPoints(document, null);
        // Takes the query name from the markup: the text that starts 5 characters past sql=" (the
        // length of that marker) and ends at the first ">.
        String qname = stat.substring(stat.indexOf("sql=\"") + 5, stat.indexOf("\">"));

        // Edit Stat from a document of the other league: the stat's own league and season come back.
        document.getData().put("league", "EDA");
        // Passing qname opens the viewer as Edit Stat does; the document now names EDA and
        // 2025-2026, yet the viewer must take 2019-2020 from the stat.
        StatsViewer edited = showStatsViewer(document, qname);
        assertEquals("2019-2020", edt(() -> {
            String season = edited.getSeason();
            edited.dispose();
            return season;
        }));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    /** Starts FastScout on a project with a new league database of "Home U" and "Away U" in season 2025-2026. */
    private static MainApp startWithLeague(String league, String name) throws Exception {
        // start returns the application's home folder, where the new project gets the file name
        // Master.fsb.
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        edt(() -> { app.getProjectManager().setProject(new SimpleProject(), new File(home, "Master.fsb")); return null; });
        // Makes the league database under the given nick with teams Home U and Away U; the tests
        // then reach it through StatsManager.getConnection with the same nick.
        assertTrue(edt(() -> BasketballLeague.createBasketballDatabase(league, name, new String[] { "2025-2026" },
                new String[] { "Home U", "Away U" }, 40)));
        return app;
    }

    /** One regular-season game, Home U 70 - Away U 60. */
    private static void gameWonByHomeU(Connection c) throws SQLException {
        // Competition 1 in season 1, with team 1 at home and team 2 away; the team rows below rely
        // on these ids.
        c.createStatement().execute("INSERT INTO Competition (Id, SeasonId, HomeTeamId, AwayTeamId, Start, Type, Neutral, Conference)"
                + " VALUES (1, 1, 1, 2, '2025-12-01 19:00:00', 'Regular Season', FALSE, FALSE)");
        // Each team's numbers follow from its id: team 1 gets GamesWon 2-1=1, GamesLost 1-1=0 and
        // 70 points; team 2 gets 0 wins, 1 loss and 60 points.
        for (int team = 1; team <= 2; team++)
            c.createStatement().execute("INSERT INTO CompetitionTeamStats (CompetitionId, TeamId, GamesPlayed, GamesWon, GamesLost, Points)"
                    + " VALUES (1, " + team + ", 1, " + (2 - team) + ", " + (team - 1) + ", " + (team == 1 ? 70 : 60) + ")");
    }

    /** A new document about the league's "Home U" in season 2025-2026. */
    private static Document homeTeamDocument(MainApp app, String league) {
        // A fresh document from the application's documents manager; league, team and season are
        // the data keys these tests rely on.
        Document document = app.getDocumentsManager().newDocument();
        document.getData().put("league", league);
        document.getData().put("team", "Home U");
        document.getData().put("season", "2025-2026");
        return document;
    }

    /** Insert Stat: picks PTS in the player's row of the Player block (the team row for null) and gives the stat inserted. */
    private static String insertPoints(Document document, String player) throws Exception {
        StatsViewer viewer = showStatsViewer(document, null);
        // The Player block of the box score stats; its table gives both the team row and each
        // player's row.
        IStatsBlock block = StatDefinitions.getBoxScoreStats().getStatsBlock("Player");
        // A null player picks teamRow, the row of team totals.
        StatsTable.Row row = player == null ? block.getTable().teamRow : block.getTable().findRow(player);
        // Each cell labelled PTS in the row becomes the selection in turn, so the last such cell
        // is the one left selected.
        for (StatsTable.Cell cell : row)
            if (cell.getColumn() != null && "PTS".equals(cell.getColumn().getSqlLabel()))
                block.getTable().setSelectedCell(cell);
        return edt(() -> {
            // statClicked receives a MOUSE_CLICKED event with click count 1 on the block's table;
            // the markup then comes from getSelectedResult.
            viewer.statClicked(block, new MouseEvent(block.getTable(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            String result = viewer.getSelectedResult();
            viewer.dispose();
            return result;
        });
    }

    /** Opens the StatsViewer on the document, as Insert Stat (or Edit Stat of qname) does, and waits until it shows. */
    private static StatsViewer showStatsViewer(Document document, String qname) throws Exception {
        // Launched through later so the call does not hold up this thread; the viewer is then
        // found among the open windows.
        later(() -> new StatsLauncherFS().showStatsViewer(new JTextPane(), document, null, qname));
        StatsViewer viewer = null;
        // Polls every 100 ms for at most 200 rounds, about 20 seconds, and returns null if no
        // StatsViewer is showing by then. The sleep sits in the loop's update part, so it runs
        // once more after the viewer is found.
        for (int i = 0; i < 200 && viewer == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof StatsViewer && w.isShowing())
                    viewer = (StatsViewer) w;
        return viewer;
    }

    @Test
    public void editorSavesTeamAndPlayer() throws Exception {
        start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        // A new project from createProject becomes the current one before the Stats menu is used.
        edt(() -> { app.setNewProject(app.createProject()); return null; });
        assertTrue(edt(() -> BasketballLeague.createBasketballDatabase("EDT", "Edit League", new String[] { "2025-2026" },
                new String[] { "Home U" }, 40)));
        menu("Stats", "Edit Stats Database...");
        JDialog editor = dialog("Edit Basketball Database");
        edt(() -> {
            // The editor's first combo box picks the database by its nick, EDT.
            find(editor, JComboBox.class, 0).setSelectedItem("EDT");
            // The dialog's second JTable is the team list; the new team's name goes into its last
            // row.
            JTable teams = find(editor, JTable.class, 1);
            teams.setValueAt("Away U", teams.getRowCount() - 1, 0);
            // Then to the players page, where the roster's team choice is set to Away U by its
            // label.
            find(editor, JTabbedPane.class, 0).setSelectedIndex(BasketballEditor.PAGE_PLAYERS);
            PlayerTableEditor roster = find(editor, PlayerTableEditor.class, 0);
            for (SQLChoice.Value team : roster.getTeamChoice())
                if (team.getLabel().equals("Away U"))
                    roster.getTeamChoice().setSelectedItem(team);
            JTable players = find(roster, JTable.class, 0);
            // The player's name goes into the last row of the roster table.
            players.setValueAt("Ann Smith", players.getRowCount() - 1, 0);
            return null;
        });
        // OK saves the edits; the query below reads which team the stored player's season row
        // points at.
        click(editor, "OK");
        // Joins Player to PlayerSeason to Team to read the team name stored for Ann Smith.
        ResultSet rset = StatsManager.getConnection("EDT").createStatement().executeQuery("SELECT t.Name FROM Player p"
                + " JOIN PlayerSeason ps ON ps.PlayerId = p.Id JOIN Team t ON t.Id = ps.TeamId WHERE p.Name = 'Ann Smith'");
        assertTrue(rset.next());
        assertEquals("Away U", rset.getString(1));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void cancelledTeamSetImageLeavesNoImage() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        File png = new File(home, "owl.png");
        // A 40 by 40 RGB image written as PNG; only its existence as an image file matters here.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        MainApp app = MainApp.getInstance();
        edt(() -> { app.setNewProject(app.createProject()); return null; });
        assertTrue(edt(() -> BasketballLeague.createBasketballDatabase("IMG", "Image League", new String[] { "2025-2026" },
                new String[] { "Home U", "Mesa Foxes" }, 40)));
        menu("Stats", "Edit Stats Database...");
        JDialog editor = dialog("Edit Basketball Database");
        for (String team : new String[] { "Home U", "Mesa Foxes" }) { // an image set for one team, then Cancel for the next
            edt(() -> {
                // The database and the teams page are set again in each round, and the row whose
                // first column equals the team is selected.
                find(editor, JComboBox.class, 0).setSelectedItem("IMG");
                find(editor, JTabbedPane.class, 0).setSelectedIndex(BasketballEditor.PAGE_TEAMS);
                JTable teams = find(editor, JTable.class, 1);
                for (int row = 0; row < teams.getRowCount(); row++)
                    if (team.equals(teams.getValueAt(row, 0)))
                        teams.setRowSelectionInterval(row, row);
                return null;
            });
            click(editor, "Set Image");
            // The chooser's title names the team, which is how this round's chooser is found.
            JDialog chooser = dialog("Select an image for " + team);
            edt(() -> {
                JFileChooser files = find(chooser, JFileChooser.class, 0);
                files.setSelectedFile(png);
                // Home U approves the file, while Mesa Foxes cancels with the same file selected.
                if (team.equals("Home U"))
                    files.approveSelection();
                else
                    files.cancelSelection();
                return null;
            });
            if (team.equals("Home U"))
                click(dialog("The file for Home U has been saved"), "OK");
        }
        // An empty round trip through edt, so that work already queued on the event thread runs
        // before the files are checked.
        edt(() -> null);
        // The path where Mesa Foxes' image would be stored; it must not exist after the cancelled
        // choice.
        File logos = new File(ImageManager.getTeamImagePath("IMG", "Mesa Foxes"));
        try {
            assertTrue(new File(ImageManager.getTeamImagePath("IMG", "Home U")).isFile());
            assertFalse(logos.exists());
        } finally {
            // Removes the folder that path points into, even when an assertion fails.
            ImageManager.deleteDir(logos.getParentFile());
        }
        // The editor is closed with OK only after the checks.
        click(editor, "OK");
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }

    @Test
    public void legacyQueryWithFromOnItsOwnLineKeepsColumns() {
        // from stands alone on its line between newlines; the second column's expression must
        // still come out as SUM(STATS.Points).
        StatSQL sql = StatSQL.parse("select Player.Name, SUM(STATS.Points)\nfrom\nPlayer");
        assertEquals("SUM(STATS.Points)", sql.get(1).exp);
    }

    @Test
    public void blockMapFollowsSportChange() {
        // The basketball call comes first, so a block map for one sport exists when football is
        // asked for; the football map must still hold Rushing.
        com.wellarel.fastscout.stats.engine2.StatDefinitions.getBlockMap(Sport.BASKETBALL);
        assertNotNull(com.wellarel.fastscout.stats.engine2.StatDefinitions.getBlockMap(Sport.FOOTBALL).get("Rushing"));
    }

    @Test
    public void csvImportKeepsEmptyFieldInItsColumn() throws Exception {
        File csv = File.createTempFile("box", ".csv");
        // One line of three fields, the middle one empty.
        Files.write(csv.toPath(), "Ann Smith,,21\n".getBytes());
        DataTree source = new DataTree();
        // The importer reads the file path from the name key of its source tree.
        source.put("name", csv.getPath());
        CsvImporter importer = new CsvImporter(source);
        importer.openDataSource();
        // Row 0, column 2 must be 21; it would be in column 1 if the empty field were dropped.
        assertEquals("21", importer.getValueAt(0, 2));
    }
}
