/*
 * Contract for one stat column: its SQL for each stat type and aggregate (average, sum,
 * differential, percent of team, normalized, ranking), its sort expression, its headers and its
 * display width. Most SQL methods take the QueryBuilder being assembled.
 */
package com.wellarel.fastscout.stats;

public interface IColumn {

    public String getSql(StatsClient.StatType statType, QueryBuilder query);

    public String getSort(StatsClient.StatType type, QueryBuilder query, String direction);

    public int getWidth(StatsClient.StatType statType);

    public boolean isPlain();

    String getHeader();

    String getHeader(StatsClient.StatType statType);

    String getHeader(int idx);

    String getHeaderAvg();

    String getSqlLabel();
    String getSqlAvg(QueryBuilder query);
    String getSqlSum(QueryBuilder query);
    String getSqlDifferential(QueryBuilder query);
    String getSqlPercentOfTeam(QueryBuilder query);
    String getSqlNormalized(QueryBuilder query);
    String getSqlRanking(QueryBuilder query);
}
