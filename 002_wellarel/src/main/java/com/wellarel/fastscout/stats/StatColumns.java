/*
 * Turns a stats-table column definition into SQL expression text, a header and a width for each
 * StatType. Column stores a header, an SQL label and sum and average expressions, and getSql picks
 * the expression for the requested stat type. Each subclass widens or narrows the supported types
 * and overrides the per-type builders. For unsupported types the column yields the SQL literal '',
 * an empty header and width 0. Differential, percent-of-team and ranking builders nest subqueries
 * filtered by the client's scope, team and competitions, and StatsClientProxy swaps the stat type
 * or team the nested queries see.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.stats.StatsClient.Scope;
import com.wellarel.fastscout.stats.StatsClient.StatType;

import java.awt.event.MouseEvent;
import java.util.List;

import static com.wellarel.fastscout.stats.StatsClient.StatType.NORMALIZED;
import static com.wellarel.fastscout.stats.StatsClient.StatType.PERCENT_OF_TEAM;
import static com.wellarel.fastscout.stats.StatsClient.StatType.RANKING;
import static com.wellarel.fastscout.stats.StatsClient.StatType.TOTAL;

/**
 * Holder for the column kinds. Each nested class fills Column's sum and average SQL in its
 * constructor and overrides only the builders its stat types need.
 */
public class StatColumns {

    /**
     * Base column. Its per-type builders return the SQL literal '', so a subclass must widen
     * supportedType and override the matching builder before a type yields real SQL.
     */
    public static class Column implements IColumn {

        private String header;

        /**
         * Header used for AVERAGE. It is set once in the five-argument constructor and never
         * changes.
         */
        private String headerAvg;

        private String sqlLabel;

        private String sqlSum;

        private String sqlAvg;

        /**
         * Default width, kept by the constructors that take no width argument.
         */
        private int width = 50;

        /**
         * True when one SQL expression serves as both sum and average. A plain column returns that
         * expression, the bare header and its width for every stat type.
         */
        private boolean plain = false;

        /**
         * The label doubles as the header, so this column shows its SQL label as heading text.
         */
        public Column(String sqlLabel, String sqlSum, int width) {
            this(sqlLabel, sqlLabel, sqlSum, sqlSum, width);
            plain = true;
        }

        public Column(String header, String sqlLabel, String sqlSum) {
            this(header, sqlLabel, sqlSum, sqlSum, 50);
            plain = true;
        }

        /**
         * Only the four-string and five-argument constructors leave plain false. Subclasses go
         * through the five-argument one.
         */
        public Column(String header, String sqlLabel, String sqlSum, String sqlAvg) {
            this(header, sqlLabel, sqlSum, sqlAvg, 50);
        }

        public Column(String header, String sqlLabel, String sqlSum, int width) {
            this(header, sqlLabel, sqlSum, sqlSum, width);
            plain = true;
        }

        public Column(String header, String sqlLabel, String sqlSum, String sqlAvg, int width) {
            this.header = header;
            this.sqlLabel = sqlLabel;
            this.sqlSum = sqlSum;
            this.sqlAvg = sqlAvg;
            this.width = width;
            // The average header gets angle brackets only when the average SQL differs from the
            // sum SQL. For example, header PTS with sum SUM(x) and average ROUND(AVG(1.0*x), 1)
            // gives <PTS>, while a plain column passes the same string twice and keeps PTS.
            this.headerAvg = sqlSum.equals(sqlAvg) ? header : "<" + header + ">";
        }

        @Override
        public String getSqlAvg(QueryBuilder sql) {
            return sqlAvg;
        }

        @Override
        public String getSqlSum(QueryBuilder sql) {
            return sqlSum;
        }

        /**
         * Base support covers TOTAL and AVERAGE only. The switch throws NullPointerException on a
         * null type, so callers must test for null first, as getHeader does.
         */
        protected boolean supportedType(StatType type) {
            switch (type) {
                case TOTAL:
                case AVERAGE:
                    return true;
            }
            return false;
        }

        @Override
        public String getSql(StatType stat, QueryBuilder sql) {
            // The plain test comes before the support test, so a plain column ignores the stat
            // type entirely, even for types that would otherwise be blanked.
            if (plain)
                return getSqlSum(sql);
            // Returning the SQL empty-string literal keeps a value in the select list for every
            // column, so the result column positions stay fixed when a type is unsupported.
            if (!supportedType(stat))
                return "\'\'";

            switch (stat) {
                case AVERAGE:
                    return getSqlAvg(sql);
                case NORMALIZED:
                    return getSqlNormalized(sql);
                case PERCENT_OF_TEAM:
                    return getSqlPercentOfTeam(sql);
                case DIFFERENTIAL:
                    return getSqlDifferential(sql);
                case RANKING:
                    return getSqlRanking(sql);
            }
            // Reached for TOTAL, which has no case of its own, and for any type the switch does
            // not list.
            return getSqlSum(sql);
        }

        /**
         * Sorting reuses the exact select expression for the stat type and appends dir verbatim,
         * so a column sorts on what it displays unless a subclass overrides this.
         */
        @Override
        public String getSort(StatType stat, QueryBuilder sql, String dir) {
            return getSql(stat, sql) + " " + dir;
        }

        @Override
        public String getHeader() {
            return header;
        }

        /**
         * Decorates the header by stat type. With header PTS: TOTAL gives PTS, AVERAGE gives
         * headerAvg, NORMALIZED wraps headerAvg in another pair of angle brackets (<<PTS>> when
         * averages differ), PERCENT_OF_TEAM gives "PTS %T", DIFFERENTIAL prefixes the character at
         * code point 0xB1, and RANKING gives "PTS Rk".
         */
        @Override
        public String getHeader(StatType stat) {
            if (plain)
                return header;

            // This null check must come before supportedType, whose base switch would throw on
            // null.
            if (stat == null)
                return header;

            if (!supportedType(stat))
                return "";

            switch (stat) {
                case TOTAL:
                    return header;
                case AVERAGE:
                    return headerAvg;
                case NORMALIZED:
                    return "<" + headerAvg + ">";
                case PERCENT_OF_TEAM:
                    return header + " %T";
                case DIFFERENTIAL:
                    return new String(Character.toChars(0xB1)) + header;
                case RANKING:
                    return header + " Rk";
            }
            return header;
        }

        /**
         * Maps an ordinal back to the enum. An index outside StatType.values() throws
         * ArrayIndexOutOfBoundsException rather than falling back to the bare header.
         */
        @Override
        public String getHeader(int stat) {
            return getHeader(StatType.values()[stat]);
        }

        @Override
        public String getHeaderAvg() {
            return headerAvg;
        }

        public String getSqlLabel() {
            return sqlLabel;
        }

        /**
         * Width 0 goes with the empty header and the '' SQL that unsupported types produce, so
         * such a column has no width in the layout.
         */
        public int getWidth(StatType stat) {
            if (plain)
                return width;

            if (!supportedType(stat))
                return 0;

            return width;
        }

        @Override
        public boolean isPlain() {
            return plain;
        }

        /**
         * getSql reaches these four defaults only through a subclass that widens supportedType
         * without overriding them. PairColumn also calls them directly on its base columns.
         */
        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            return "\'\'";
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            return "\'\'";
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            return "\'\'";
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            return "\'\'";
        }
    }

    /**
     * Column over one field expression. It supports every stat type, and the derived forms
     * (differential, percent of team, normalized, ranking) are built from fieldExp.
     */
    public static class SimpleColumn extends Column {
        private String fieldExp;

        /**
         * When true, the ranking orders ascending, so the lowest value ranks first.
         */
        private boolean invertOrder = false;

        public SimpleColumn(String header, String sqlLabel, String fieldExp, int width, boolean invOrder) {
            // With fieldExp STATS.Points the sum is SUM(STATS.Points) and the average is
            // ROUND(AVG(1.0*STATS.Points), 1). The 1.0* forces non-integer averaging, and because
            // the two strings differ the average header gains angle brackets.
            super(header, sqlLabel, "SUM(" + fieldExp + ")", "ROUND(AVG(1.0*" + fieldExp + "), 1)", width);
            this.fieldExp = fieldExp;
            invertOrder = invOrder;
        }

        public SimpleColumn(String header, String sqlLabel, String fieldExp) {
            this(header, sqlLabel, fieldExp, 50, false);
        }

        /**
         * In the constructors without sqlLabel, the header doubles as the SQL label.
         */
        public SimpleColumn(String header, String fieldExp, int width) {
            this(header, header, fieldExp, width, false);
        }

        public SimpleColumn(String header, String fieldExp, int width, boolean invOrder) {
            this(header, header, fieldExp, width, invOrder);
        }

        public SimpleColumn(String header, String fieldExp) {
            this(header, header, fieldExp, 50, false);
        }

        public SimpleColumn(String header, String fieldExp, boolean invOrder) {
            this(header, header, fieldExp, 50, invOrder);
        }

        @Override
        protected boolean supportedType(StatType type) {
            return true;
        }

        /**
         * Subtracts a domain-wide average from the subject's average and rounds the difference to
         * one decimal. For example, a subject average of 12.4 against a domain average of 10.1
         * gives 2.3. The identity test tcol == this picks the team table when the block's team
         * column set resolves this very object, and the player table otherwise.
         */
        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            IColumn tcol = sql.getBlock().getTeamColumns().getColumn(this);
            StringBuilder sql2 = new StringBuilder();
            sql2.append("select AVG(1.0*").append(fieldExp).append(")\n") //
                .append("    from ").append(tcol == this ? sql.getBlock().getTeamColumns().table : sql.getBlock().getPlayerColumns().table).append(" as STATS \n");
            // For any scope but LEAGUE, the two joins keep only STATS rows whose team shares the
            // scope's join field with the subject team. The later name filter needs the
            // SubjectTeam alias, so both tests must stay identical.
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.").append(joinField).append("\n");
            }
            sql2.append("    where STATS.competitionid in (").append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true)).append(")");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                // The client's team name is escaped before it goes inside the quotes, because it
                // is pasted into the SQL text.
                sql2.append(" AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam())).append("\'\n");
            }
            return "ROUND(AVG(1.0*" + fieldExp + ") - (" + sql2 + "), 1)";
        }

        /**
         * Player sum times 100 over the team total from the block's team stats SQL, built through
         * a proxy that forces TOTAL. For example, 25 of a team's 100 gives 25 rounded to one
         * decimal with % appended. NULLIF turns a zero team total into NULL, so the division does
         * not fail.
         */
        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            IColumn teamCol = sql.getBlock().getTeamColumns().getColumn(this);
            String sql2 = sql.getBlock().getTeamStatsSQL(new StatsClientProxy(sql.getClient(), TOTAL), sql.getBlock().getTeamColumns(), teamCol, false);
            return "CONCAT(ROUND(SUM(" + fieldExp + ")*100.0/NULLIF((" + sql2 + "), 0), 1), '%')";
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            // When this column is itself a team column, normalized is just the average. Otherwise
            // it is a per-game rate scaled by League.MinutesPerGame over minutes played per game.
            // For example, 200 over 10 games in 18000 seconds is 20 per game at 30 minutes, and a
            // league value of 48 gives 32.0. The text needs a League alias and STATS.gamesplayed
            // and secondsplayed in the enclosing query.
            if (sql.getBlock().getTeamColumns().getColumn(this) == this) {
                return getSqlAvg(sql);
            }
            return "ROUND((SUM(" + fieldExp + ")"
                    + "*1.0/NULLIF(SUM(STATS.gamesplayed),0)) * (1.0*League.MinutesPerGame/(NULLIF(SUM(STATS.secondsplayed),0)/(60.0 * NULLIF(SUM(STATS.gamesplayed),0)))), 1)";
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            // Rounding to six decimals gives the subject value and each group value the same
            // expression, so the equality test in buildRanking can match them.
            String expression = "ROUND(AVG(1.0*(" + fieldExp + ")),6)";
            return buildRanking(sql, expression, invertOrder);
        }

        static String buildRanking(QueryBuilder sql, String expression, boolean invertOrder) {
            StringBuilder sql2 = new StringBuilder();
            sql2.append("CASEWHEN( SET(@val, ").append(expression).append(")=@val, \n");
            sql2.append("   (SELECT MIN(Rank) from (Select ROWNUM() Rank, * from \n");
            sql2.append("    (SELECT ").append(expression).append(" Stat\n");
            sql2.append("    FROM ").append(sql.getColumns().table).append(" as STATS\n");
            // Scope joins apply for team columns even at LEAGUE scope. For opponent (against)
            // queries, OTHER pairs each row with rows of the same competition from a different
            // team, and the team joins then follow OTHER's team rather than STATS's.
            if (sql.getClient().getScope() != Scope.LEAGUE || sql.isTeamColumns()) {
                if (sql.isAgainst()) {
                    sql2.append("     INNER JOIN ").append(sql.getColumns().table)
                        .append(" as OTHER on OTHER.competitionId = STATS.competitionId and OTHER.teamId != STATS.teamId\n");
                }
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=").append(sql.isAgainst() ? "OTHER" : "STATS").append(".teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.")
                    .append(joinField).append("\n");
            }
            sql2.append("    WHERE STATS.competitionid in (\n") //
                .append(sql.getBlock().composeCompetitionIdsSql(new StatsClientProxy(sql.getClient(), (String) null), true)).append("     ) \n");
            // This test must equal the join test above, because SubjectTeam exists only when those
            // joins were added.
            if (sql.getClient().getScope() != Scope.LEAGUE || sql.isTeamColumns()) {
                sql2.append("     AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam()))
                    .append("\'\n");
            }
            // Player columns rank per team and player, team columns per team. The XOR flips the
            // order for against queries, so a non-inverted stat ranks ascending there and an
            // inverted one descending.
            sql2.append("    GROUP BY ").append(sql.isAgainst() ? "OTHER" : "STATS").append(".teamid")
                .append(!sql.isTeamColumns() ? ", STATS.playerid" : "")
                .append(" ORDER BY Stat ").append(invertOrder ^ sql.isAgainst() ? "ASC" : "DESC").append("))\n");
            sql2.append("   GROUP BY Stat HAVING Stat=@val),0)");
            return sql2.toString();
        }
    }

    /**
     * Column for a ratio of two fields. The sum form divides the two sums, so 30 yards over 4
     * attempts gives 7.5. The average form divides the two averages. NULLIF on the denominator
     * yields NULL instead of a division error when it totals zero.
     */
    public static class AvgColumn extends Column {
        String fieldExp1;

        String fieldExp2;

        public AvgColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2, int width) {
            super(header, sqlLabel, "ROUND(1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "),0), 1)",
                    "ROUND(AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0), 1)", width);
            this.fieldExp1 = fieldExp1;
            this.fieldExp2 = fieldExp2;
        }

        public AvgColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2) {
            this(header, sqlLabel, fieldExp1, fieldExp2, 50);
        }

        public AvgColumn(String header, String fieldExp1, String fieldExp2, int width) {
            this(header, header, fieldExp1, fieldExp2, width);
        }

        public AvgColumn(String header, String fieldExp1, String fieldExp2) {
            this(header, header, fieldExp1, fieldExp2, 50);
        }

        @Override
        protected boolean supportedType(StatType type) {
            return true;
        }

        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            // Unlike the sum form, the domain average here averages the per-row ratios, with rows
            // whose denominator is zero becoming NULL and thus left out of AVG.
            IColumn tcol = sql.getBlock().getTeamColumns().getColumn(this);
            StringBuilder sql2 = new StringBuilder();
            sql2.append("select AVG(1.0*").append(fieldExp1).append("/NULLIF(").append(fieldExp2).append(",0))\n") //
                .append("    from ").append(tcol == this ? sql.getBlock().getTeamColumns().table : sql.getBlock().getPlayerColumns().table).append(" as STATS \n");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.").append(joinField).append("\n");
            }
            sql2.append("    where STATS.competitionid in (").append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true)).append(")");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                sql2.append(" AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam())).append("\'\n");
            }
            return "ROUND(AVG(1.0*" + fieldExp1 + "/NULLIF(" + fieldExp2 + ",0)) - (" + sql2 + "), 1)";
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            IColumn teamCol = sql.getBlock().getTeamColumns().getColumn(this);
            String sql2 = sql.getBlock().getTeamStatsSQL(new StatsClientProxy(sql.getClient(), TOTAL), sql.getBlock().getTeamColumns(), teamCol, false);
            return "CONCAT(ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "),0))*100.0/NULLIF((" + sql2 + "),0), 1), '%')";
        }

        /**
         * The ratio already cancels games and minutes, so normalized reuses the average form.
         */
        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            return getSqlAvg(sql);
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            // Ranks on the ratio of sums. invertOrder is always false here, so higher ratios rank
            // first except in against queries.
            String expression = "ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0)),6)";
            return SimpleColumn.buildRanking(sql, expression, false);
        }
    }

    /**
     * Shows two other columns side by side joined by a hyphen, for example 12-20. The '' strings
     * handed to super are placeholders, since every SQL getter here is overridden to delegate to
     * the resolved base columns.
     */
    public static class PairColumn extends Column {
        String col1;

        String col2;

        /**
         * Base columns cached after the first resolution and never cleared, so the first block
         * passed in fixes them for the column's lifetime.
         */
        IColumn c1;

        IColumn c2;

        public PairColumn(String header, String sqlLabel, String colName1, String colName2, int width) {
            super(header, sqlLabel, "\'\'", "\'\'", width);
            this.col1 = colName1;
            this.col2 = colName2;
        }

        public PairColumn(String header, String sqlLabel, String colName1, String colName2) {
            this(header, sqlLabel, colName1, colName2, 50);
        }

        public PairColumn(String header, String colName1, String colName2, int width) {
            this(header, header, colName1, colName2, width);
        }

        public PairColumn(String header, String colName1, String colName2) {
            this(header, header, colName1, colName2, 50);
        }

        /**
         * Resolves col1 and col2 in the team column set when this object belongs to it, and in the
         * player set otherwise. The assert runs only with assertions enabled; without it an
         * unresolved name surfaces later as a NullPointerException.
         */
        public void getBaseColumns(IStatsBlock model) {
            if (c1 == null || c2 == null) {
                if (model.getTeamColumns().getColumn(this) == this) {
                    c1 = model.getTeamColumns().getColumn(col1);
                    c2 = model.getTeamColumns().getColumn(col2);
                } else {
                    c1 = model.getPlayerColumns().getColumn(col1);
                    c2 = model.getPlayerColumns().getColumn(col2);
                }
                assert c1 != null && c2 != null;
            }
        }

        @Override
        protected boolean supportedType(StatType type) {
            // RANKING is excluded, and getSqlRanking is not overridden, so it would return ''
            // anyway.
            return type != RANKING;
        }

        @Override
        public String getSqlAvg(QueryBuilder sql) {
            getBaseColumns(sql.getBlock());
            return "CONCAT(" + c1.getSqlAvg(sql) + ", '-', " + c2.getSqlAvg(sql) + ")";
        }

        @Override
        public String getSqlSum(QueryBuilder sql) {
            getBaseColumns(sql.getBlock());
            return "CONCAT(" + c1.getSqlSum(sql) + ", '-', " + c2.getSqlSum(sql) + ")";
        }

        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            getBaseColumns(sql.getBlock());
            return "CONCAT(" + c1.getSqlDifferential(sql) + ", '-', " + c2.getSqlDifferential(sql) + ")";
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            getBaseColumns(sql.getBlock());
            return "CONCAT(" + c1.getSqlNormalized(sql) + ", '-', " + c2.getSqlNormalized(sql) + ")";
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            getBaseColumns(sql.getBlock());
            return "CONCAT(" + c1.getSqlPercentOfTeam(sql) + ", '-', " + c2.getSqlPercentOfTeam(sql) + ")";
        }

        /**
         * Sorts by the first base column, then by the second, each with its own expression and the
         * same direction.
         */
        @Override
        public String getSort(StatType stat, QueryBuilder sql, String dir) {
            getBaseColumns(sql.getBlock());
            return c1.getSort(stat, sql, dir) + ", " + c2.getSort(stat, sql, dir);
        }
    }

    /**
     * Column for a percentage of two field sums, formatted with a trailing %. Where CONCAT skips a
     * NULL ratio and leaves only %, the outer NULLIF turns that bare % back into NULL.
     */
    public static class PercentColumn extends Column {
        String fieldExp1;

        String fieldExp2;

        /**
         * Same ratio without the rounding, the factor of 100 and the % suffix. It is kept numeric
         * so it can serve as a denominator in getSqlPercentOfTeam.
         */
        IColumn unroundedColumn;

        public PercentColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2,
                int width) {
            super(header, sqlLabel, "NULLIF(CONCAT(ROUND(100.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0), 1), '%'), '%')",
                    "NULLIF(CONCAT(ROUND(100*AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0), 1), '%'), '%')", width);
            this.fieldExp1 = fieldExp1;
            this.fieldExp2 = fieldExp2;
            unroundedColumn = new Column(header, sqlLabel,
                    "1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0)",
                    "AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0)");
        }

        public PercentColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2) {
            this(header, sqlLabel, fieldExp1, fieldExp2, 50);
        }

        public PercentColumn(String header, String fieldExp1, String fieldExp2, int width) {
            this(header, header, fieldExp1, fieldExp2, width);
        }

        public PercentColumn(String header, String fieldExp1, String fieldExp2) {
            this(header, header, fieldExp1, fieldExp2, 50);
        }

        @Override
        protected boolean supportedType(StatType type) {
            return true;
        }

        /**
         * The difference is in percentage points: the subject's ratio of averages times 100, minus
         * the domain's ratio of averages times 100.
         */
        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            IColumn tcol = sql.getBlock().getTeamColumns().getColumn(this);
            StringBuilder sql2 = new StringBuilder();
            sql2.append("select 100.0*(AVG(1.0*").append(fieldExp1).append(")/NULLIF(AVG(1.0*").append(fieldExp2).append("),0))\n") //
                .append("    from ").append(tcol == this ? sql.getBlock().getTeamColumns().table : sql.getBlock().getPlayerColumns().table).append(" as STATS \n");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.").append(joinField).append("\n");
            }
            sql2.append("    where STATS.competitionid in (").append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true)).append(")");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                sql2.append(" AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam())).append("\'\n");
            }
            return "NULLIF(CONCAT(ROUND(100.0*(AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "),0)) - (" + sql2 + "), 1), '%'), '%')";
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            // The builder wraps the team columns and a proxy forcing TOTAL. The text appended to
            // it becomes the return value.
            QueryBuilder sql2 = new QueryBuilder(new StatsClientProxy(sql.getClient(), TOTAL), sql.getBlock().getTeamColumns(), sql.getBlock());

            sql2.append("NULLIF(CONCAT(ROUND((1.0*SUM(").append(fieldExp1).append(")/NULLIF(SUM(").append(fieldExp2).append("),0))*100.0/NULLIF(");
            // The denominator selects the unrounded ratio of averages as Stat, over whatever
            // tables appendTeamStatsJoin adds. For example, a subject ratio of 0.45 against a team
            // ratio of 0.50 gives 90.0 with %.
            sql2.append("(SELECT ").append(unroundedColumn.getSqlAvg(sql)).append(" Stat\n");
            sql.getBlock().appendTeamStatsJoin(sql2);
            sql2.append("),0), 1), '%'), '%')");
            return sql2.toString();
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            return getSqlAvg(sql);
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            // Unlike the displayed value, the ranking uses the raw ratio without the factor of 100
            // or the % suffix. Both give the same ordering.
            String expression = "ROUND(1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0), 6)";
            return SimpleColumn.buildRanking(sql, expression, false);
        }
    }

    /**
     * Column for a ratio that stays readable at a zero denominator. Numerator 7 over 0 shows 7/0,
     * while 9 over 2 shows 4.5. Both branches yield text because of the CAST, which CASEWHEN needs
     * to return one type.
     */
    public static class RatioColumn extends Column {
        String fieldExp1;

        String fieldExp2;

        public RatioColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2, int width) {
            // The average form still tests SUM of the denominator for zero, and in that case shows
            // the numerator's average with /0 appended.
            super(header, sqlLabel, "CASEWHEN(SUM(" + fieldExp2 + ")=0,CONCAT(SUM(" + fieldExp1 + "),\'/0\'),CAST(ROUND(SUM(1.0*" + fieldExp1 + ")/SUM(1.0*" + fieldExp2 + "),1) AS VARCHAR))",
                    "CASEWHEN(SUM(" + fieldExp2 + ")=0,CONCAT(AVG(" + fieldExp1 + "),\'/0\'),CAST(ROUND(AVG(1.0*" + fieldExp1 + ")/AVG(1.0*" + fieldExp2 + "),1) AS VARCHAR))", width);
            this.fieldExp1 = fieldExp1;
            this.fieldExp2 = fieldExp2;
        }

        public RatioColumn(String header, String sqlLabel, String fieldExp1, String fieldExp2) {
            this(header, sqlLabel, fieldExp1, fieldExp2, 50);
        }

        public RatioColumn(String header, String fieldExp1, String fieldExp2, int width) {
            this(header, header, fieldExp1, fieldExp2, width);
        }

        public RatioColumn(String header, String fieldExp1, String fieldExp2) {
            this(header, header, fieldExp1, fieldExp2, 50);
        }

        @Override
        protected boolean supportedType(StatType type) {
            return true;
        }

        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            IColumn tcol = sql.getBlock().getTeamColumns().getColumn(this);
            StringBuilder sql2 = new StringBuilder();
            sql2.append("select AVG(1.0*").append(fieldExp1).append("/NULLIF(").append(fieldExp2).append(",0))\n") //
                .append("    from ").append(tcol == this ? sql.getBlock().getTeamColumns().table : sql.getBlock().getPlayerColumns().table).append(" as STATS \n");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.").append(joinField).append("\n");
            }
            sql2.append("    where STATS.competitionid in (").append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true)).append(")");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                sql2.append(" AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam())).append("\'\n");
            }
            // The zero-denominator branch shows the average numerator with /0, and no difference
            // is computed in that branch.
            return "CASEWHEN(SUM(" + fieldExp2 + ")=0, CONCAT(AVG(" + fieldExp1 + "), '/0'), CAST(ROUND(AVG(1.0*" + fieldExp1 + "/NULLIF(" + fieldExp2 + ",0)) - (" + sql2 + "), 1) AS VARCHAR))";
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            // The cast throws ClassCastException unless the team column set resolves this column
            // to a RatioColumn. Wrapping its fields in an AvgColumn gives a numeric team ratio
            // with no /0 text as the denominator.
            RatioColumn ratioCol = (RatioColumn) sql.getBlock().getTeamColumns().getColumn(this);
            IColumn avgCol = new AvgColumn(getHeader(), getSqlLabel(), ratioCol.fieldExp1, ratioCol.fieldExp2);
            String sql2 = sql.getBlock().getTeamStatsSQL(new StatsClientProxy(sql.getClient(), TOTAL), sql.getBlock().getTeamColumns(), avgCol, false);
            return "NULLIF(CONCAT(ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "),0))*100.0/NULLIF((" + sql2 + "),0), 1), '%'), '%')";
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            return getSqlAvg(sql);
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            StringBuilder sql2 = new StringBuilder();
            sql2.append("ROUND(1.0*SUM(").append(fieldExp1).append(")/NULLIF(SUM(").append(fieldExp2).append("),0), 6)");
            return SimpleColumn.buildRanking(sql, sql2.toString(), false);
        }
    }

    /**
     * Column holding a number of seconds, shown as minutes:seconds with two-digit seconds. For an
     * integer field, 125 becomes 2:05 through integer division and MOD. Default width 60.
     */
    public static class TimeColumn extends Column {
        String fieldExp;

        public TimeColumn(String header, String sqlLabel, String fieldExp, int width) {
            super(header, sqlLabel, "CONCAT(SUM(" + fieldExp + ")/60,\':\',LPAD(MOD(SUM(" + fieldExp + "),60), 2, \'0\'))",
                    "CONCAT(AVG(" + fieldExp + ")/60,\':\',LPAD(MOD(AVG(" + fieldExp + "),60), 2, \'0\'))", width);
            this.fieldExp = fieldExp;
        }

        public TimeColumn(String header, String sqlLabel, String fieldExp) {
            this(header, sqlLabel, fieldExp, 60);
        }

        public TimeColumn(String header, String fieldExp) {
            this(header, header, fieldExp, 60);
        }

        @Override
        protected boolean supportedType(StatType type) {
            // Supports TOTAL, AVERAGE, DIFFERENTIAL and RANKING.
            return type != PERCENT_OF_TEAM && type != NORMALIZED;
        }

        /**
         * Sorts on numeric seconds rather than the formatted text, where 10:00 would sort before
         * 9:00. Unsupported types sort on the constant 0. A null stat throws in the switch.
         */
        @Override
        public String getSort(StatType stat, QueryBuilder sql, String dir) {
            String sql2;
            switch (stat) {
                case TOTAL:
                    sql2 = "SUM(" + fieldExp + ")";
                    break;
                case AVERAGE:
                    sql2 = "AVG(" + fieldExp + ")";
                    break;
                case DIFFERENTIAL:
                    sql2 = getDifferentialValue(sql);
                    break;
                case RANKING:
                    sql2 = getSqlRanking(sql);
                    break;
                default:
                    sql2 = "0";
            }
            return sql2 + " " + dir;
        }

        @Override
        public String getSqlDifferential(QueryBuilder sql) {
            // The difference is rounded to whole seconds and stored in @time. The sign is written
            // separately, then the absolute value is formatted. For example, -75.4 rounds to -75
            // and shows as -1:15.
            String sql2 = getDifferentialValue(sql);
            return "CONCAT(CASEWHEN(SET(@time, ROUND(" + sql2 + ", 0))<0, \'-\', \'\'), "
                    + "CAST(FLOOR(ABS(@time)/60) as integer), ':', LPAD(MOD(ABS(@time), 60), 2, '0'))";
        }

        /**
         * Numeric difference in seconds between the subject average and the domain average. Both
         * getSort and getSqlDifferential use it.
         */
        private String getDifferentialValue(QueryBuilder sql) {
            String sql2 = getDomainAverage(sql);
            return "AVG(1.0*" + fieldExp + ") - (" + sql2 + ")";
        }

        /**
         * Builds the domain subquery with the same table choice, scope joins, competition filter
         * and team filter as the other differential builders.
         */
        private String getDomainAverage(QueryBuilder sql) {
            IColumn tcol = sql.getBlock().getTeamColumns().getColumn(this);
            StringBuilder sql2 = new StringBuilder();
            sql2.append("select AVG(1.0*").append(fieldExp).append(")\n") //
                .append("    from ").append(tcol == this ? sql.getBlock().getTeamColumns().table : sql.getBlock().getPlayerColumns().table).append(" as STATS \n");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                String joinField = sql.getClient().getScope().getJoin();
                sql2.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n") //
                    .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(joinField).append("=StatTeam.").append(joinField).append("\n");
            }
            sql2.append("    where STATS.competitionid in (").append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true)).append(")");
            if (sql.getClient().getScope() != Scope.LEAGUE) {
                sql2.append(" AND SubjectTeam.Name=\'").append(DefaultStatProcessor.escape(sql.getClient().getTeam())).append("\'\n");
            }
            return sql2.toString();
        }

        @Override
        public String getSqlPercentOfTeam(QueryBuilder sql) {
            return "\'\'";
        }

        @Override
        public String getSqlNormalized(QueryBuilder sql) {
            return "\'\'";
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            return SimpleColumn.buildRanking(sql, "ROUND( AVG(1.0*" + fieldExp + "), 6)", false);
        }
    }

    /**
     * Column for a summed count with TOTAL and RANKING only. The average SQL is the '' literal,
     * and AVERAGE is blanked anyway by supportedType.
     */
    public static class CountColumn extends Column {
        private String fieldExp;

        private boolean teamEquiv;

        public CountColumn(String header, String sqlLabel, String fieldExp, int width) {
            super(header, sqlLabel, "SUM(" + fieldExp + ")", "\'\'", width);
            this.fieldExp = fieldExp;
        }

        public CountColumn(String header, String sqlLabel, String fieldExp) {
            this(header, sqlLabel, fieldExp, 50);
        }

        public CountColumn(String header, String fieldExp, int width) {
            this(header, header, fieldExp, width);
        }

        public CountColumn(String header, String fieldExp) {
            this(header, header, fieldExp, 50);
        }

        @Override
        protected boolean supportedType(StatType type) {
            return type == TOTAL || type == RANKING;
        }

        @Override
        public String getSqlRanking(QueryBuilder sql) {
            // Ranks on the raw sum without rounding, since a sum of counts compares exactly.
            String expression = "SUM(" + fieldExp + ")";
            return SimpleColumn.buildRanking(sql, expression, false);
        }
    }

    /**
     * The arguments fill Column's (sqlLabel, sqlSum, width) constructor: header becomes both
     * header and SQL label, sqlLabel becomes the SQL expression returned for every stat type, and
     * the width is 0.
     */
    public static class HiddenColumn extends Column {

        public HiddenColumn(String header, String sqlLabel) {
            super(header, sqlLabel, 0);
        }
    }

    /**
     * Rank of the client's team among subjects in subjectTable, by the sum or the average of
     * rankExpression. ${COMP} and ${TEAM} stay in the SQL text as literal placeholders. When
     * descending is false no keyword is added, so the order is ascending.
     */
    public static class RankColumn extends Column implements NoOpponentColumn {

        public RankColumn(String header, String sqlLabel, String rankExpression, String subjectField, String subjectTable, boolean descending, int width) {
            super(header, sqlLabel, "(select Rank from (select ROWNUM() Rank, * from (select TS." + subjectField + ", SUM(" + rankExpression + ") PtsTot from " + subjectTable
                    + " as TS where TS.competitionid in (${COMP}) group by TS." + subjectField + " order by PtsTot " + (descending ? "DESC" : "") + ")) as F inner join Team as T on F."
                    + subjectField + "=T.id where T.Name='${TEAM}')",
                    "(select Rank from (select ROWNUM() Rank, * from (select TS." + subjectField + ", AVG(1.0*" + rankExpression + ") PtsTot from " + subjectTable
                            + " as TS where TS.competitionid in (${COMP}) group by TS."
                            + subjectField + " order by PtsTot " + (descending ? "DESC" : "") + ")) as F inner join Team as T on F." + subjectField
                            + "=T.id where T.Name='${TEAM}')",
                    width);
        }

        /**
         * This overload takes subjectField before rankExpression and swaps them back for the main
         * constructor. The others take rankExpression first.
         */
        public RankColumn(String header, String sqlLabel, String subjectField, String rankExpression, String subjectTable, boolean descending) {
            this(header, sqlLabel, rankExpression, subjectField, subjectTable, descending, 50);
        }

        public RankColumn(String header, String rankExpression, String subjectField, String subjectTable, boolean descending, int width) {
            this(header, header, rankExpression, subjectField, subjectTable, descending, width);
        }

        public RankColumn(String header, String rankExpression, String subjectField, String subjectTable, boolean descending) {
            this(header, header, rankExpression, subjectField, subjectTable, descending, 50);
        }
    }

    /**
     * Plain column whose SQL depends on the client's resolved league. The first league code uses
     * four terms, each passed through bracket with bounds 0 and 2.375, summed and multiplied by
     * 100/6. The second uses a weighted sum over attempts. Any other league gets the '' literal.
     */
    public static class PlayerPassRating extends Column {

        public PlayerPassRating(String label, int width) {
            super(label, label, "\'\'", width);
        }

        @Override
        public String getSqlAvg(QueryBuilder sql) {
            // Because the column is plain, getSql returns only getSqlSum, so this average form is
            // reached only by calling it directly.
            if ("NFL".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND((bracket(((100.0*AVG(1.0*STATS.Completions)/AVG(1.0*STATS.Attempts))-30)*.05, 0, 2.375)" +
                        "+bracket(((AVG(1.0*STATS.Yards)/AVG(1.0*STATS.Attempts))-3)*.25, 0, 2.375)" +
                        "+bracket(20.0*AVG(1.0*STATS.Touchdowns)/AVG(1.0*STATS.Attempts), 0, 2.375)" +
                        "+bracket(2.375 - (AVG(1.0*STATS.Interceptions)/AVG(1.0*STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
            } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND(((AVG(1.0*STATS.Yards)*8.4) + (AVG(1.0*STATS.Touchdowns)*330) + (AVG(1.0*STATS.Completions)*100) - (AVG(1.0*STATS.Interceptions)*200))/AVG(1.0*STATS.Attempts), 1)";
            }
            return "\'\'";
        }

        /**
         * Both formulas divide by total attempts without NULLIF, so zero attempts in the group
         * reach the database as a division by zero.
         */
        @Override
        public String getSqlSum(QueryBuilder sql) {
            if ("NFL".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND((bracket(((100.0*SUM(STATS.Completions)/SUM(STATS.Attempts))-30)*.05, 0, 2.375)" +
                        "+bracket(((1.0*SUM(STATS.Yards)/SUM(STATS.Attempts))-3)*.25, 0, 2.375)" +
                        "+bracket(20.0*SUM(STATS.Touchdowns)/SUM(STATS.Attempts), 0, 2.375)" +
                        "+bracket(2.375 - (1.0*SUM(STATS.Interceptions)/SUM(STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
            } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND(((SUM(STATS.Yards)*8.4) + (SUM(STATS.Touchdowns)*330) + (SUM(STATS.Completions)*100) - (SUM(STATS.Interceptions)*200))/SUM(STATS.Attempts), 1)";
            }
            return "\'\'";
        }
    }

    /**
     * Same two league formulas as PlayerPassRating, on the team table's pass columns and
     * InterceptionsLost.
     */
    public static class TeamPassRating extends Column implements NoOpponentColumn {

        public TeamPassRating(String label, int width) {
            super(label, label, "\'\'", width);
        }

        @Override
        public String getSqlAvg(QueryBuilder sql) {
            if ("NFL".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND((bracket(((100.0*AVG(1.0*STATS.PassCompletions)/AVG(1.0*STATS.PassAttempts))-30)*.05, 0, 2.375)" +
                        "+bracket(((AVG(1.0*STATS.PassYards)/AVG(1.0*STATS.PassAttempts))-3)*.25, 0, 2.375)" +
                        "+bracket(20.0*AVG(1.0*STATS.PassTouchdowns)/AVG(1.0*STATS.PassAttempts), 0, 2.375)" +
                        "+bracket(2.375 - (AVG(1.0*STATS.InterceptionsLost)/AVG(1.0*STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";
            } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND(((AVG(1.0*STATS.PassYards)*8.4) + (AVG(1.0*STATS.PassTouchdowns)*330) + (AVG(1.0*STATS.PassCompletions)*100) - (AVG(1.0*STATS.InterceptionsLost)*200))/AVG(1.0*STATS.PassAttempts), 1)";
            }
            return "\'\'";
        }

        @Override
        public String getSqlSum(QueryBuilder sql) {
            if ("NFL".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND((bracket(((100.0*SUM(STATS.PassCompletions)/SUM(STATS.PassAttempts))-30)*.05, 0, 2.375)" +
                        "+bracket(((1.0*SUM(STATS.PassYards)/SUM(STATS.PassAttempts))-3)*.25, 0, 2.375)" +
                        "+bracket(20.0*SUM(STATS.PassTouchdowns)/SUM(STATS.PassAttempts), 0, 2.375)" +
                        "+bracket(2.375 - (1.0*SUM(STATS.InterceptionsLost)/SUM(STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";
            } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
                return "ROUND(((SUM(STATS.PassYards)*8.4) + (SUM(STATS.PassTouchdowns)*330) + (SUM(STATS.PassCompletions)*100) - (SUM(STATS.InterceptionsLost)*200))/SUM(STATS.PassAttempts), 1)";
            }
            return "\'\'";
        }
    }

    /**
     * Marker interface with no methods. RankColumn and TeamPassRating implement it.
     */
    public interface NoOpponentColumn {}

    /**
     * Client wrapper used for nested queries. It forwards every call to proxied except the stat
     * type, the team, the player group and forcePlainHeaderText.
     */
    private static class StatsClientProxy implements StatsClient {
        StatsClient proxied;

        StatType type;

        String team;

        /**
         * A separate flag is needed because a team proxy may carry a null team, which still
         * overrides the proxied team.
         */
        boolean teamProxy = false;

        /**
         * Team override. Passing null hides both the team and the player group from the nested
         * query.
         */
        StatsClientProxy(StatsClient proxied, String team) {
            this.proxied = proxied;
            this.team = team;
            teamProxy = true;
        }

        /**
         * Stat-type override. A null type falls back to the proxied type.
         */
        StatsClientProxy(StatsClient proxied, StatType type) {
            this.proxied = proxied;
            this.type = type;
        }

        @Override
        public QueryManager getQueryManager() {
            return proxied.getQueryManager();
        }

        @Override
        public String getMode() {
            return proxied.getMode();
        }

        @Override
        public StatType getStatType() {
            if (type != null)
                return type;
            return proxied.getStatType();
        }

        @Override
        public String getTeam() {
            if (teamProxy)
                return team;
            return proxied.getTeam();
        }

        @Override
        public List<Integer> getPlayerGroup() {
            // A team proxy with no team also drops the player group. A team proxy with a named
            // team still forwards the proxied player group.
            if (teamProxy && team == null)
                return null;
            return proxied.getPlayerGroup();
        }

        @Override
        public Scope getScope() {
            return proxied.getScope();
        }

        @Override
        public String getLeague() {
            return proxied.getLeague();
        }

        @Override
        public String getLeagueResolved() {
            return proxied.getLeagueResolved();
        }

        @Override
        public String getPhase() {
            return proxied.getPhase();
        }

        @Override
        public String getPlayer() {
            return proxied.getPlayer();
        }

        @Override
        public String getScout() {
            return proxied.getScout();
        }

        @Override
        public String getSeason() {
            return proxied.getSeason();
        }

        @Override
        public String getPlayerSeason() {
            return proxied.getPlayerSeason();
        }

        @Override
        public Splits getSplits() {
            return proxied.getSplits();
        }

        @Override
        public String getView() {
            return proxied.getView();
        }

        @Override
        public String getSortColumn() {
            return proxied.getSortColumn();
        }

        @Override
        public boolean isSortDescending() {
            return proxied.isSortDescending();
        }

        @Override
        public boolean isTemplate() {
            return proxied.isTemplate();
        }

        /**
         * Always false, whatever the proxied client reports.
         */
        @Override
        public boolean forcePlainHeaderText() {
            return false;
        }

        @Override
        public void statClicked(IStatsBlock model, MouseEvent e) {
            proxied.statClicked(model, e);
        }

        @Override
        public boolean canDeffer() {
            return proxied.canDeffer();
        }
    }

}
