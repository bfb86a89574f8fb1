/*
 * Beyond the accessors for its table, columns and group, a block exposes builders for player,
 * competition and team stats. Each builder takes the StatsClient holding the current criteria
 * together with a ColumnSet and a test column, and returns SQL as a string.
 */
package com.wellarel.fastscout.stats;

/**
 * Contract for a stats block, which holds the {@link StatsTable} with its data and
 * builds the SQL queries for it.
 */
public interface IStatsBlock {

    public StatsTable getTable();

    String getTitle();

    public ColumnSet getPlayerColumns();

    public ColumnSet getTeamColumns();

    public StatsGroup getGroup();

    public void setGroup(StatsGroup g);

    StatsTable.Row getGroupHeader();

    public String getSelectedResult();

    IColumn getColumn(String id, String type);

    String getStatSql(StatsTable.Cell cell);

    public void setup(StatsClient statsClient);

    public String composeCompetitionIdsSql(StatsClient statsClient, boolean isOpponents);

    public String getPlayerStatsSQL(StatsClient statsClient, ColumnSet colset, IColumn colTest, String player);


    public String getCompetitionStatsSQL(StatsClient statsClient, ColumnSet colset, IColumn colTest, String player, String competitionsSql, boolean isOpponents);

    public String getTeamStatsSQL(StatsClient statsClient, ColumnSet colset, IColumn colTest, boolean isPlayerTable);

    /**
     * Unlike the builders above, this adds to the supplied QueryBuilder rather than returning SQL.
     */
    public void appendTeamStatsJoin(QueryBuilder query);
}
