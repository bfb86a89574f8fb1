package com.wellarel.fastscout.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.stats.editor.BasketballLeague;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * A league database made from basketball.sql with one game's box score: the StatsViewer table
 * (Insert Stat) and the Update Stats query of the default engine give the player's totals.
 */
public class StatsEngineTest {
    static {
        try {
            System.setProperty("user.dir", Files.createTempDirectory("fs-stats").toString());
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /** The activation the licence server would have given, set in memory. */
    static void activation() throws Exception {
        License.getInstance().init(Product.FASTSCOUT, null, "1.0", Sport.BASKETBALL);
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(new Persister().read(com.wellarel.commons.license.xml.License.class,
                "<license code=\"c\"><secret>s</secret><customer id=\"Coach\" organization=\"School\"/></license>")));
    }

    @Test
    public void boxScoreGivesPlayerTotals() throws Exception {
        activation();
        String nick = "T" + System.nanoTime();
        StatsManager.statsFolder.mkdirs();
        assertTrue(BasketballLeague.createBasketballDatabase(nick, "Test League", new String[] { "2025-2026" },
                new String[] { "Home U", "Away U" }, 40));
        Connection c = StatsManager.getConnection(nick);
        c.createStatement().execute("INSERT INTO Player (Id, Name, First, Last) VALUES (1, 'Ann Smith', 'Ann', 'Smith')");
        c.createStatement().execute("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (1, 1, 1, TRUE)");
        c.createStatement().execute("INSERT INTO Competition (Id, SeasonId, HomeTeamId, AwayTeamId, Start, Type, Neutral, Conference)"
                + " VALUES (1, 1, 1, 2, '2025-12-01 19:00:00', 'Regular Season', FALSE, FALSE)");
        PreparedStatement ps = c.prepareStatement("INSERT INTO CompetitionPlayerStats (CompetitionId, TeamId, PlayerId, GamesPlayed,"
                + " GamesStarted, SecondsPlayed, Points, FieldGoalsMade, FieldGoalsAttempted, ThreePointMade, ThreePointAttempted,"
                + " FreeThrowsMade, FreeThrowsAttempted, ReboundsOffensive, ReboundsDefensive, Assists, Steals, Blocks, Turnovers,"
                + " FoulsPersonal) VALUES (1, 1, 1, 1, 1, 1800, 21, 8, 15, 2, 5, 3, 4, 1, 6, 5, 2, 0, 3, 2)");
        ps.execute();
        for (int team = 1; team <= 2; team++) {
            c.createStatement().execute("INSERT INTO CompetitionTeamStats (CompetitionId, TeamId, GamesPlayed, GamesWon, GamesLost, Points)"
                    + " VALUES (1, " + team + ", 1, " + (2 - team) + ", " + (team - 1) + ", " + (team == 1 ? 70 : 60) + ")");
        }

        Client client = new Client(nick);
        StatsGroup group = StatDefinitions.getBoxScoreStats(Sport.BASKETBALL);
        group.setup(client);
        StatsTable.Row row = group.getStatsBlock("Player").getTable().findRow("Ann Smith");
        assertEquals("21", cellText(row, "PTS"));
        assertEquals("8-15", cellText(row, "FGMA"));

        IStatsBlock updateBlock = com.wellarel.fastscout.stats.engine2.StatDefinitions.getBlockMap(Sport.BASKETBALL).get("Player");
        String sql = updateBlock.getPlayerStatsSQL(client, updateBlock.getPlayerColumns(), updateBlock.getColumn("PTS", "P"), "Ann Smith");
        assertEquals("21", StatsManager.queryString(sql));
        for (File f : StatsManager.statsFolder.listFiles())
            f.deleteOnExit();
    }

    private static String cellText(StatsTable.Row row, String sqlLabel) {
        for (StatsTable.Cell cell : row)
            if (cell.getColumn() != null && sqlLabel.equals(cell.getColumn().getSqlLabel()))
                return cell.getText();
        return null;
    }

    /** The choices of the StatsViewer: one team, its season, totals, no splits. */
    private static class Client implements StatsClient, StatsClient.Splits {
        private final String league;
        Client(String league) { this.league = league; }
        public QueryManager getQueryManager() { return null; }
        public String getMode() { return "Player"; }
        public StatType getStatType() { return StatType.TOTAL; }
        public Scope getScope() { return Scope.TEAM; }
        public String getView() { return StatDefinitions.TOTAL; }
        public String getSortColumn() { return null; }
        public boolean isSortDescending() { return false; }
        public String getLeague() { return league; }
        public String getLeagueResolved() { return league; }
        public String getTeam() { return "Home U"; }
        public List<Integer> getPlayerGroup() { return null; }
        public String getSeason() { return "2025-2026"; }
        public String getPlayerSeason() { return "2025-2026"; }
        public String getPhase() { return StatDefinitions.ALL; }
        public boolean isTemplate() { return false; }
        public Splits getSplits() { return this; }
        public String getPlayer() { return null; }
        public String getScout() { return "Scout"; }
        public boolean canDeffer() { return false; }
        public boolean forcePlainHeaderText() { return false; }
        public void statClicked(IStatsBlock block, MouseEvent evt) { }
        public String getSite() { return " - - "; }
        public int getLast() { return 0; }
        public String getResult() { return " - - "; }
        public SplitsPanel.Month getMonth() { return null; }
        public String getWeekday() { return null; }
        public String getOpponent() { return null; }
        public String getConfSize() { return " - - "; }
        public String getConference() { return " - - "; }
        public String getDivision() { return " - - "; }
        public PlayerInclude getPlayerInclude() { return PlayerInclude.CURRENT; }
        public List<String> getCompetitions() { return null; }
        public boolean isCompetitionsInclude() { return false; }
        public boolean isCompetitionsIncludeOnly() { return false; }
        public List<String> getOpponents() { return null; }
        public boolean isOpponentsInclude() { return false; }
        public Integer getPointSpreadMin() { return null; }
        public Integer getPointSpreadMax() { return null; }
        public Date getDateMin() { return null; }
        public Date getDateMax() { return null; }
    }
}
