/*
 * Describes the settings a stats table is queried with, such as league, team, season, scope, stat
 * type, sort and split filters, and receives clicks on the table's stats.
 */
package com.wellarel.fastscout.stats;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

/**
 * Provides context for a stats table.
 *
 */
public interface StatsClient {

    /**
     * Each scope pairs a display label, returned by toString, with a join string returned by
     * getJoin.
     */
    enum Scope {
        LEAGUE("League", "leagueid"),
        CONFERENCE("Conference", "conference"),
        DIVISION("Division", "division"),
        TEAM("Team", "id");

        String join;
        String name;

        Scope(String name, String join) {
            this.name = name;
            this.join = join;
        }

        public String toString() {
            return name;
        }

        public String getJoin() {
            return join;
        }
    }

    /**
     * As with Scope, toString returns the display label, not the constant name; code that needs
     * the constant should use name().
     */
    enum PlayerInclude {
        CURRENT("Current"),
        NON_CURRENT("Non-Current"),
        TOTAL("Total");
        String name;
        PlayerInclude(String name) {
            this.name = name;
        }
        public String toString() {
            return name;
        }
    }

    enum StatType {
        TOTAL("Total"),
        AVERAGE("Average"),
        NORMALIZED("Normalized"),
        PERCENT_OF_TEAM("% of Team Total"),
        DIFFERENTIAL("Differential"),
        RANKING("Ranking");

        String name;
        StatType(String name) {
            this.name = name;
        }
        public String toString() {
            return name;
        }
    }

    /**
     * League, phase, player, player group, scope, scout, season, sort column, sort direction,
     * splits, stat type and team are the settings AbstractStatsClient compares for equality.
     */
    String getMode();
    StatType getStatType();
    Scope getScope();
    String getView();
    String getSortColumn();
    boolean isSortDescending();
    String getLeague();
    String getLeagueResolved();
    String getTeam();
    List<Integer> getPlayerGroup();
    String getSeason();
    String getPhase();
    boolean isTemplate();
    Splits getSplits();
    String getPlayer();
    String getScout();
    boolean canDeffer();
    boolean forcePlainHeaderText();

    /**
     * Split filters for a query; AbstractStatsClient compares a client's splits as one value,
     * using this object's equals and hashCode.
     */
    interface Splits {
        String getSite();
        int getLast();
        String getResult();
        SplitsPanel.Month getMonth();
        String getWeekday();
        String getOpponent();
        String getConfSize();
        String getConference();
        String getDivision();
        PlayerInclude getPlayerInclude();
        List<String> getCompetitions();
        boolean isCompetitionsInclude();
        boolean isCompetitionsIncludeOnly();
        List<String> getOpponents();
        boolean isOpponentsInclude();
        Integer getPointSpreadMin();
        Integer getPointSpreadMax();
        Date getDateMin();
        Date getDateMax();
    }

    /**
     * Receives a mouse event on a stat shown by the given block.
     */
    void statClicked(StatsBlock block, MouseEvent e);

}
