package com.wellarel.fastscout.stats;

import static com.wellarel.fastscout.BehindTheCheck.edt;
import static com.wellarel.fastscout.BehindTheCheck.later;
import static com.wellarel.fastscout.BehindTheCheck.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.stats.editor.BasketballLeague;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;

import javax.swing.JTextPane;

import org.junit.Test;

/**
 * Behind the licence check: a league database made from basketball.sql with one game's box score;
 * Insert Stat picks a player's points in the StatsViewer and Update Stats fills them in from the
 * database.
 */
public class StatsEngineTest {

    @Test
    public void insertAndUpdateStatGivePlayerTotals() throws Exception {
        File home = start(new FastScoutModule(Sport.BASKETBALL));
        MainApp app = MainApp.getInstance();
        edt(() -> { app.getProjectManager().setProject(new SimpleProject(), new File(home, "Master.fsb")); return null; });
        assertTrue(edt(() -> BasketballLeague.createBasketballDatabase("TST", "Test League", new String[] { "2025-2026" },
                new String[] { "Home U", "Away U" }, 40)));
        Connection c = StatsManager.getConnection("TST");
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last) VALUES (1, 'Ann Smith', 'Ann', 'Smith')");
        c.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (1, 1, 1, TRUE)");
        c.createStatement().execute("INSERT INTO Competition (Id, SeasonId, HomeTeamId, AwayTeamId, Start, Type, Neutral, Conference)"
                + " VALUES (1, 1, 1, 2, '2025-12-01 19:00:00', 'Regular Season', FALSE, FALSE)");
        c.createStatement().execute("INSERT INTO CompetitionPlayerStats (CompetitionId, TeamId, PlayerId, GamesPlayed, GamesStarted,"
                + " SecondsPlayed, Points, FieldGoalsMade, FieldGoalsAttempted, ThreePointMade, ThreePointAttempted, FreeThrowsMade,"
                + " FreeThrowsAttempted) VALUES (1, 1, 1, 1, 1, 1800, 21, 8, 15, 2, 5, 3, 4)");
        for (int team = 1; team <= 2; team++)
            c.createStatement().execute("INSERT INTO CompetitionTeamStats (CompetitionId, TeamId, GamesPlayed, GamesWon, GamesLost, Points)"
                    + " VALUES (1, " + team + ", 1, " + (2 - team) + ", " + (team - 1) + ", " + (team == 1 ? 70 : 60) + ")");
        Document document = app.getDocumentsManager().newDocument();
        document.getData().put("league", "TST");
        document.getData().put("team", "Home U");
        document.getData().put("season", "2025-2026");

        later(() -> new StatsLauncherFS().showStatsViewer(new JTextPane(), document, null, null));
        StatsViewer viewer = null;
        for (int i = 0; i < 200 && viewer == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof StatsViewer && w.isShowing())
                    viewer = (StatsViewer) w;
        IStatsBlock block = StatDefinitions.getBoxScoreStats().getStatsBlock("Player");
        StatsTable.Row row = block.getTable().findRow("Ann Smith");
        for (StatsTable.Cell cell : row)
            if (cell.getColumn() != null && "PTS".equals(cell.getColumn().getSqlLabel()))
                block.getTable().setSelectedCell(cell);
        StatsViewer shown = viewer;
        String stat = edt(() -> {
            shown.statClicked(block, new MouseEvent(block.getTable(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            String result = shown.getSelectedResult();
            shown.dispose();
            return result;
        });
        assertTrue(stat, stat.endsWith(">21</span>"));

        String html = "<html><body><p>" + stat.replace(">21<", ">0<") + "</p></body></html>";
        assertEquals(html.replace(">0<", ">21<"), StatProcessorFactory.createStatProcessor(document).updateDataInHtml(html, ""));
        edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
    }
}
