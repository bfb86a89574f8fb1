/*
 * Describes the columns of a stats table and turns each one into SQL text for the chosen stat
 * type. Column holds a header, a label, total and per-game expressions and a width hint. getSql,
 * getHeader and getWidth switch on StatType, and fall back to the sum, a blank header or zero
 * width when a column is plain or does not support the type. Subclasses build their expressions
 * from field expressions and override the per-type builders, taking table names, competition ids
 * and the team from the QueryBuilder, its block and its client. The differential, percent-of-team
 * and ranking forms embed subqueries, and StatsClientProxy lets them reuse the caller's client
 * with the stat type or team replaced.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.stats.StatsClient.Scope;
import com.wellarel.fastscout.stats.StatsClient.StatType;
import java.awt.event.MouseEvent;
import java.util.List;

/** A stat column description */
public class StatColumns {

  /**
   * Holds the fixed SQL text for one column. Only TOTAL and AVERAGE are supported here, so the
   * other per-type builders, which return the literal '', are reached only through subclasses that
   * widen supportedType.
   */
  public static class Column {
    private String header, headerAvg;
    private String sqlLabel, sqlSum, sqlAvg;
    /**
     * Every constructor chains to the five-argument one, so this default of 50 is always
     * overwritten.
     */
    private int width = 50;
    /**
     * Set to true after the chained call by the constructors that take no separate per-game
     * expression. A plain column ignores the stat type in getSql, getHeader and getWidth.
     */
    private boolean plain = false;

    /**
     * The first argument serves as both header and label, and the second as both sum and per-game
     * expression. For example, ("Name", "STATS.name", 80) gives header "Name", label "Name" and
     * sum "STATS.name".
     */
    public Column(String sql, String sqlSum, int width) {
      this(sql, sql, sqlSum, sqlSum, width);
      plain = true;
    }

    /**
     * Same as the four-string form, with the sum reused as the per-game expression and width 50,
     * then marked plain.
     */
    public Column(String header, String sql, String sqlSum) {
      this(header, sql, sqlSum, sqlSum, 50);
      plain = true;
    }

    /**
     * Stays non-plain, so getSql and getHeader follow the stat type; width defaults to 50.
     */
    public Column(String header, String sql, String sqlSum, String sqlAvg) {
      this(header, sql, sqlSum, sqlAvg, 50);
    }

    public Column(String header, String sql, String sqlSum, int width) {
      this(header, sql, sqlSum, sqlSum, width);
      plain = true;
    }

    /**
     * @param header column display header
     * @param sql SQL label for this column
     * @param sqlSum aggregated SQL expression for stat total
     * @param sqlAvg aggregated SQL expression for stat per game
     * @param width hint for column width in pixels
     */
    public Column(String header, String sql, String sqlSum, String sqlAvg, int width) {
      this.header = header;
      this.sqlLabel = sql;
      this.sqlSum = sqlSum;
      this.sqlAvg = sqlAvg;
      this.width = width;
      // Marks the per-game header only when the per-game SQL differs from the total. Header "Yds"
      // with different expressions gives "<Yds>", while equal expressions keep "Yds". Calls equals
      // on sqlSum, so a null sum throws NullPointerException.
      headerAvg = sqlSum.equals(sqlAvg) ? header : "<" + header + ">";
    }

    /**
     * The builder is unused here; the parameter lets subclasses such as PairColumn and the
     * pass-rating columns build block- or league-dependent SQL.
     */
    public String getSqlAvg(QueryBuilder sql) {
      return sqlAvg;
    }

    public String getSqlSum(QueryBuilder sql) {
      return sqlSum;
    }

    /**
     * getSql, getHeader and getWidth all consult this, so a subclass that widens it must also
     * provide the matching getSql builder for each added type.
     */
    protected boolean supportedType(StatType stat) {
      switch (stat) {
        case NORMALIZED:
        case PERCENT_OF_TEAM:
        case RANKING:
        case DIFFERENTIAL:
          return false;

        case TOTAL:
        case AVERAGE:
          return true;

        default:
          return false;
      }
    }

    /** Return SQL expression for a particular stat mode */
    public String getSql(StatType stat, QueryBuilder sql) {
      // A plain column returns its sum expression for every stat type. The type is never
      // checked for plain columns.
      if (plain) {
        return getSqlSum(sql);
      } else if (!supportedType(stat)) {
        // An unsupported type yields the SQL literal '', so the select list keeps its shape, while
        // getWidth gives the column zero width.
        return "''";
      } else {
        // Only types that pass supportedType reach this switch; TOTAL and any other value both
        // fall to the sum.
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

          case TOTAL:
          default:
            return getSqlSum(sql);
        }
      }
    }

    /** Return valid order by expression for a particular stat mode */
    public String getSort(StatType stat, QueryBuilder sql, String suffix) {
      // Sorts on the full value expression for the type, with the suffix after a space. For
      // example, "SUM(x)" and "DESC" give "SUM(x) DESC".
      return getSql(stat, sql) + " " + suffix;
    }

    /** Return the plain column header */
    public String getHeader() {
      return header;
    }

    /** Return column header for a particular stat mode */
    public String getHeader(StatType stat) {
      // Traced for a non-plain "Yds" column whose sum and per-game SQL differ: TOTAL gives "Yds",
      // AVERAGE "<Yds>", NORMALIZED "<<Yds>>", PERCENT_OF_TEAM "Yds %T", DIFFERENTIAL "±Yds" and
      // RANKING "Yds Rk".
      if (plain) {
        return header;
      } else if (stat == null) {
        // A null type returns here, before the switch in supportedType would throw
        // NullPointerException on it.
        return header;
      } else if (!supportedType(stat)) {
        return "";
      } else {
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
            return "\u00B1" + header;

          case RANKING:
            return header + " Rk";

          default:
            return header;
        }
      }
    }

    /** Return column header for a particular stat mode */
    public String getHeader(int stat) {
      // Maps an ordinal to a StatType; a value outside 0 to values().length-1 throws
      // ArrayIndexOutOfBoundsException.
      return getHeader(StatType.values()[stat]);
    }

    public String getHeaderAvg() {
      return headerAvg;
    }

    public String getSqlLabel() {
      return sqlLabel;
    }

    /** Return a good column width for a particular stat mode */
    public int getWidth(StatType stat) {
      // Zero width for a type the column cannot show, matching the '' SQL and blank header
      // returned for it.
      if (plain || supportedType(stat)) {
        return width;
      } else {
        return 0;
      }
    }

    public boolean isPlain() {
      return plain;
    }

    /**
     * The base class never reaches this or the three builders below through getSql, because
     * supportedType rejects their types.
     */
    protected String getSqlDifferential(QueryBuilder sql) {
      return "''";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      return "''";
    }

    protected String getSqlNormalized(QueryBuilder sql) {
      return "''";
    }

    protected String getSqlRanking(QueryBuilder sql) {
      return "''";
    }
  }

  /** Generic column forms */
  public static class SimpleColumn extends Column {
    /**
     * Raw per-row expression, kept so the differential, normalized and ranking builders can wrap
     * it in their own aggregates.
     */
    private String fieldExp;
    /**
     * Flips the ranking sort direction; see buildRanking.
     */
    private boolean invertOrder = false;

    public SimpleColumn(String header, String sql, String fieldExp, int width, boolean invert) {
      // The total is the SUM of the field and the per-game value is its average to one decimal.
      // The 1.0* factor keeps an integer field from being averaged as an integer.
      super(
          header,
          sql,
          "SUM(" + fieldExp + ")",
          "ROUND(AVG(1.0*" + fieldExp + "), 1)",
          width);
      this.fieldExp = fieldExp;
      this.invertOrder = invert;
    }

    public SimpleColumn(String header, String sql, String fieldExp) {
      this(header, sql, fieldExp, 50, false);
    }

    public SimpleColumn(String header, String fieldExp, int width) {
      this(header, header, fieldExp, width, false);
    }

    public SimpleColumn(String header, String fieldExp, int width, boolean invert) {
      this(header, header, fieldExp, width, invert);
    }

    public SimpleColumn(String header, String fieldExp) {
      this(header, header, fieldExp, 50, false);
    }

    public SimpleColumn(String header, String fieldExp, boolean invert) {
      this(header, header, fieldExp, 50, invert);
    }

    /**
     * Accepts every type, so each per-type builder below is reachable through getSql.
     */
    protected boolean supportedType(StatType stat) {
      return true;
    }

    protected String getSqlDifferential(QueryBuilder sql) {
      // Finding this very object (by identity) among the block's team columns marks it as a team
      // column, which selects the team table for the domain average; otherwise the player table is
      // used.
      Column team = sql.getBlock().teamColumns.getColumn(this);

      StringBuilder domainAvg = new StringBuilder();
      domainAvg
          .append("select AVG(1.0*")
          .append(fieldExp)
          .append(")\n")
          .append("    from ")
          .append(
              team == this ? sql.getBlock().teamColumns.table : sql.getBlock().playerColumns.table)
          .append(" as STATS \n");
      // Outside league scope, the average is limited to teams that share the scope's join column
      // with the subject team. The name filter that uses SubjectTeam is added under the same
      // condition below.
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        String team_match = sql.getClient().getScope().getJoin();
        domainAvg
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      // The competition ids come from the caller's client as it stands.
      domainAvg
          .append("    where STATS.competitionid in (")
          .append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true))
          .append(")");
      // Pairs with the joins above; the team name goes through Query.escape before it is quoted.
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        domainAvg
            .append(" AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      // Per-game average minus the domain average, rounded to one decimal. For example, 84.0
      // against a domain average of 80.0 gives 4.0.
      return "ROUND(AVG(1.0*" + fieldExp + ") - (" + domainAvg + "), 1)";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      // The team counterpart of this column supplies the denominator, computed as a team total
      // through a proxy that forces StatType.TOTAL.
      Column team = sql.getBlock().teamColumns.getColumn(this);
      String teamAvg =
          sql.getBlock()
              .getTeamStatsSQL(
                  new StatsClientProxy(sql.getClient(), StatType.TOTAL),
                  sql.getBlock().teamColumns,
                  team,
                  false);

      // NULLIF turns a zero team total into NULL, so the division yields NULL instead of dividing
      // by zero. For example, 30 of a team total of 120 gives "25.0%".
      return "CONCAT(ROUND(SUM("
          + fieldExp
          + ")*100.0/NULLIF(("
          + teamAvg
          + "), 0), 1), '%')";
    }

    /**
     * A team column returns its per-game average. For a player column, the per-game value is
     * scaled by League.MinutesPerGame over minutes played per game. Trace: 60 in 4 games is 15 per
     * game, and 4800 seconds over 4 games is 20 minutes per game. At 40 minutes per game this
     * gives 15*(40/20)=30.0. Each divisor goes through NULLIF, so zero games or seconds yield
     * NULL.
     */
    protected String getSqlNormalized(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);
      if (team == this) {
        return getSqlAvg(sql);
      } else
        return "ROUND((SUM("
            + fieldExp
            + ")*1.0/NULLIF(SUM(STATS.gamesplayed),0)) "
            + "* (1.0*League.MinutesPerGame/(NULLIF(SUM(STATS.secondsplayed),0)/(60.0 "
            + "* NULLIF(SUM(STATS.gamesplayed),0)))), 1)";
    }

    protected String getSqlRanking(QueryBuilder sql) {
      // Six decimals keep near-equal averages apart, since buildRanking matches rows by exact
      // equality with this value.
      String statSql = "ROUND(AVG(1.0*(" + fieldExp + ")),6)";
      return buildRanking(sql, statSql, invertOrder);
    }

    static String buildRanking(QueryBuilder sql, String statSql, boolean invert) {
      StringBuilder byTeamRanking = new StringBuilder();
      byTeamRanking.append("CASEWHEN( SET(@val, ").append(statSql).append(")=@val, \n");
      byTeamRanking
          .append("   (SELECT MIN(Rank) from (Select ROWNUM() Rank, * from \n")
          .append("    (SELECT ")
          .append(statSql)
          .append(" Stat\n")
          .append("    FROM ")
          .append(sql.getColumns().table)
          .append(" as STATS\n");
      // Team joins are added outside league scope and also for team columns. The name filter below
      // uses the same condition, so SubjectTeam is defined whenever it is referenced.
      if (sql.getClient().getScope() != Scope.LEAGUE || sql.isTeamColumns()) {
        // In against mode, each stat row is paired with the other team's rows in the same
        // competition, and the team join and the grouping then key on that other team.
        if (sql.isAgainst()) {
          byTeamRanking
              .append("     INNER JOIN ")
              .append(sql.getColumns().table)
              .append(
                  " as OTHER on OTHER.competitionId = STATS.competitionId and OTHER.teamId != STATS.teamId\n");
        }
        String team_match = sql.getClient().getScope().getJoin();
        byTeamRanking
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=")
            .append(sql.isAgainst() ? "OTHER" : "STATS")
            .append(".teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      // This proxy reports a null team, and with it a null player group, to
      // composeCompetitionIdsSql, whereas the differential builders pass the caller's client
      // unchanged.
      byTeamRanking
          .append("    WHERE STATS.competitionid in (\n")
          .append(
              sql.getBlock()
                  .composeCompetitionIdsSql(
                      new StatsClientProxy(sql.getClient(), (String) null), true))
          .append("     ) \n");
      if (sql.getClient().getScope() != Scope.LEAGUE || sql.isTeamColumns()) {
        byTeamRanking
            .append("     AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      // include playerid in the ranking grouping for player columns
      byTeamRanking
          .append("    GROUP BY ")
          .append(sql.isAgainst() ? "OTHER" : "STATS")
          .append(".teamid")
          .append(!sql.isTeamColumns() ? ", STATS.playerid" : "")
          .append(" ORDER BY Stat ")
          .append((invert ^ sql.isAgainst()) ? "ASC" : "DESC")
          .append("))\n");
      // Closes the CASEWHEN. The sort built above is DESC unless exactly one of invert and
      // isAgainst holds, so inverting an against ranking restores DESC.
      byTeamRanking.append("   GROUP BY Stat HAVING Stat=@val),0)");

      return byTeamRanking.toString();
    }
  }

  /** Column for two terms of an average */
  public static class AvgColumn extends Column {
    String fieldExp1;
    String fieldExp2;

    public AvgColumn(
        String header, String sql, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      // The total divides the summed terms and the per-game value divides the averaged terms; for
      // example, 300 over 60 gives 5.0. NULLIF makes a zero divisor give NULL.
      super(
          header,
          sql,
          "ROUND(1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "),0), 1)",
          "ROUND(AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0), 1)",
          guessedPixelSize);
      this.fieldExp1 = fieldExp1;
      this.fieldExp2 = fieldExp2;
    }

    public AvgColumn(String header, String sql, String fieldExp1, String fieldExp2) {
      this(header, sql, fieldExp1, fieldExp2, 50);
    }

    public AvgColumn(String header, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      this(header, header, fieldExp1, fieldExp2, guessedPixelSize);
    }

    public AvgColumn(String header, String fieldExp1, String fieldExp2) {
      this(header, header, fieldExp1, fieldExp2, 50);
    }

    protected boolean supportedType(StatType stat) {
      return true;
    }

    /**
     * Unlike the total, this averages the per-row ratio and subtracts the same per-row average
     * over the domain. Rows with a zero divisor become NULL and drop out of AVG.
     */
    protected String getSqlDifferential(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);

      StringBuilder domainAvg = new StringBuilder();
      domainAvg
          .append("select AVG(1.0*")
          .append(fieldExp1)
          .append("/NULLIF(")
          .append(fieldExp2)
          .append(",0))\n")
          .append("    from ")
          .append(
              team == this ? sql.getBlock().teamColumns.table : sql.getBlock().playerColumns.table)
          .append(" as STATS \n");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        String team_match = sql.getClient().getScope().getJoin();
        domainAvg
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      domainAvg
          .append("    where STATS.competitionid in (")
          .append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true))
          .append(")");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        domainAvg
            .append(" AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      return "ROUND(AVG(1.0*"
          + fieldExp1
          + "/NULLIF("
          + fieldExp2
          + ",0)) - ("
          + domainAvg
          + "), 1)";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);
      // The denominator is the team column's total-mode SQL; the player's ratio of sums is scaled
      // by 100 and shown with '%'.
      String teamAvg = sql.getBlock().getTeamStatsSQL(
          new StatsClientProxy(sql.getClient(), StatType.TOTAL),
          sql.getBlock().teamColumns, team, false);

      return "CONCAT(ROUND(("
          + "1.0*SUM("
          + fieldExp1
          + ")/"
          + "NULLIF(SUM("
          + fieldExp2
          + "),0)"
          + ")*100.0/NULLIF(("
          + teamAvg
          + "),0), 1), '%')";
    }

    /**
     * Normalized mode shows the per-game ratio with no minutes scaling.
     */
    protected String getSqlNormalized(QueryBuilder sql) {
      return this.getSqlAvg(sql);
    }

    protected String getSqlRanking(QueryBuilder sql) {
      // Ranks on the ratio of sums at six decimals, in the default descending order.
      String statSql =
          "ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0)),6)";
      return SimpleColumn.buildRanking(sql, statSql, false);
    }
  }

  /** Column that pair with two others. e.g Comp/Attempts */
  public static class PairColumn extends Column {
    /**
     * Names of the two partner columns, looked up in the block's column set on first use.
     */
    String col1;
    String col2;
    /**
     * Resolved lazily by getBaseColumns and kept once both are found, so later calls reuse them
     * whatever block they pass.
     */
    Column c1, c2;

    public PairColumn(String header, String sql, String col1, String col2, int guessedPixelSize) {
      // The stored sum and per-game SQL are placeholders; the getSql overrides build the text from
      // c1 and c2 instead. Because both placeholders are equal, the AVERAGE header stays unmarked.
      super(header, sql, "''", "''", guessedPixelSize);
      this.col1 = col1;
      this.col2 = col2;
    }

    public PairColumn(String header, String sql, String col1, String col2) {
      this(header, sql, col1, col2, 50);
    }

    public PairColumn(String header, String col1, String col2, int guessedPixelSize) {
      this(header, header, col1, col2, guessedPixelSize);
    }

    public PairColumn(String header, String col1, String col2) {
      this(header, header, col1, col2, 50);
    }

    /**
     * Every override calls this before touching c1 or c2. An identity lookup in the team columns
     * decides which column set holds the partners. If a name is missing, the assert fires only
     * with assertions enabled, and the next call retries the lookup.
     */
    void getBaseColumns(StatsBlock blk) {
      if (c1 == null || c2 == null) {
        if (blk.teamColumns.getColumn(this) == this) {
          c1 = blk.teamColumns.getColumn(this.col1);
          c2 = blk.teamColumns.getColumn(this.col2);
        } else {
          c1 = blk.playerColumns.getColumn(this.col1);
          c2 = blk.playerColumns.getColumn(this.col2);
        }
        assert (c1 != null && c2 != null);
      }
    }

    protected boolean supportedType(StatType stat) {
      // getSqlRanking is not overridden here, so RANKING is rejected and the column shows '' at
      // zero width.
      return stat != StatType.RANKING;
    }

    public String getSqlAvg(QueryBuilder sql) {
      getBaseColumns(sql.getBlock());
      // Joins the partners' per-game values with a dash; for example, 20.5 and 31.0 give
      // "20.5-31.0".
      return "CONCAT(" + c1.getSqlAvg(sql) + ", '-', " + c2.getSqlAvg(sql) + ")";
    }

    public String getSqlSum(QueryBuilder sql) {
      getBaseColumns(sql.getBlock());
      return "CONCAT(" + c1.getSqlSum(sql) + ", '-', " + c2.getSqlSum(sql) + ")";
    }

    protected String getSqlDifferential(QueryBuilder sql) {
      getBaseColumns(sql.getBlock());
      return "CONCAT("
          + c1.getSqlDifferential(sql)
          + ", '-', "
          + c2.getSqlDifferential(sql)
          + ")";
    }

    protected String getSqlNormalized(QueryBuilder sql) {
      getBaseColumns(sql.getBlock());
      return "CONCAT("
          + c1.getSqlNormalized(sql)
          + ", '-', "
          + c2.getSqlNormalized(sql)
          + ")";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      getBaseColumns(sql.getBlock());
      return "CONCAT("
          + c1.getSqlPercentOfTeam(sql)
          + ", '-', "
          + c2.getSqlPercentOfTeam(sql)
          + ")";
    }

    public String getSort(StatType stat, QueryBuilder sql, String suffix) {
      getBaseColumns(sql.getBlock());
      // Orders by the first partner and then the second, each with the same suffix.
      return c1.getSort(stat, sql, suffix) + ", " + c2.getSort(stat, sql, suffix);
    }
  }

  /** Column showing one term as a percentage of another. e.g Comp% */
  public static class PercentColumn extends Column {
    String fieldExp1;
    String fieldExp2;
    /**
     * Same ratio without the scaling by 100, rounding or '%'. Only its per-game SQL is used, as
     * the team denominator in getSqlPercentOfTeam.
     */
    Column unroundedColumn;

    public PercentColumn(
        String header, String sql, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      // Both forms scale the ratio to a percent, round it to one decimal and append '%'; for
      // example, 18 of 24 gives "75.0%". If the ratio is NULL and CONCAT skips it, the text is a
      // bare '%', which the outer NULLIF turns back into NULL.
      super(
          header,
          sql,
          "NULLIF(CONCAT(ROUND(100.0*SUM("
              + fieldExp1
              + ")/NULLIF(SUM("
              + fieldExp2
              + "), 0), 1), '%'), '%')",
          "NULLIF(CONCAT(ROUND(100*AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0), 1), '%'), '%')",
          guessedPixelSize);
      this.fieldExp1 = fieldExp1;
      this.fieldExp2 = fieldExp2;
      this.unroundedColumn = new Column(header, sql,
        "1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0)",
        "AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "), 0)"
      );
    }

    public PercentColumn(String header, String sql, String fieldExp1, String fieldExp2) {
      this(header, sql, fieldExp1, fieldExp2, 50);
    }

    public PercentColumn(String header, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      this(header, header, fieldExp1, fieldExp2, guessedPixelSize);
    }

    public PercentColumn(String header, String fieldExp1, String fieldExp2) {
      this(header, header, fieldExp1, fieldExp2, 50);
    }

    protected boolean supportedType(StatType stat) {
      return true;
    }

    protected String getSqlDifferential(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);

      StringBuilder domainAvg = new StringBuilder();
      // The domain side is a ratio of averages in percent, so the result is a difference in
      // points; for example, 75.0 against 70.0 gives "5.0%".
      domainAvg
          .append("select 100.0*(AVG(1.0*")
          .append(fieldExp1)
          .append(")/NULLIF(AVG(1.0*")
          .append(fieldExp2)
          .append("),0))\n")
          .append("    from ")
          .append(
              team == this ? sql.getBlock().teamColumns.table : sql.getBlock().playerColumns.table)
          .append(" as STATS \n");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        String team_match = sql.getClient().getScope().getJoin();
        domainAvg
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      domainAvg
          .append("    where STATS.competitionid in (")
          .append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true))
          .append(")");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        domainAvg
            .append(" AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      return "NULLIF(CONCAT(ROUND(100.0*(AVG(1.0*"
          + this.fieldExp1
          + ")/NULLIF(AVG(1.0*"
          + this.fieldExp2
          + "),0)) - ("
          + domainAvg
          + "), 1), '%'), '%')";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      // Builds the text in a separate builder over the team columns with a TOTAL proxy, so
      // appendTeamStatsJoin sees those settings rather than the caller's.
      QueryBuilder qb =
          new QueryBuilder(
              new StatsClientProxy(sql.getClient(), StatType.TOTAL),
              sql.getBlock().teamColumns,
              sql.getBlock());
      qb
        .append("NULLIF(CONCAT(ROUND((1.0*SUM(")
        .append(this.fieldExp1)
        .append(")/NULLIF(SUM(")
        .append(this.fieldExp2)
        .append("),0))*100.0/NULLIF(");
      // The subquery selects the team's unrounded ratio. For example, a player ratio of 0.6 over a
      // team ratio of 0.5 gives "120.0%".
      qb.append("(SELECT ").append(unroundedColumn.getSqlAvg(sql)).append(" Stat\n");
      sql.getBlock().appendTeamStatsJoin(qb);
      qb.append("),0), 1), '%'), '%')");

      return qb.toString();
    }

    protected String getSqlNormalized(QueryBuilder sql) {
      return this.getSqlAvg(sql);
    }

    protected String getSqlRanking(QueryBuilder sql) {
      String statSql = "ROUND(1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0), 6)";
      return SimpleColumn.buildRanking(sql, statSql, false);
    }
  }

  /** Column showing the ratio of two terms */
  public static class RatioColumn extends Column {
    String fieldExp1;
    String fieldExp2;

    public RatioColumn(
        String header, String sql, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      // Both forms return text so the two CASEWHEN branches share a type. When the divisor sums to
      // 0, the numerator is shown with "/0", as in "5/0". Otherwise the rounded ratio is cast to
      // VARCHAR, so 12 over 4 gives "3.0". The per-game form also tests the SUM of the divisor.
      super(
          header,
          sql,
          "CASEWHEN(SUM("
              + fieldExp2
              + ")=0,CONCAT(SUM("
              + fieldExp1
              + "),'/0'),"
              + "CAST(ROUND(SUM(1.0*"
              + fieldExp1
              + ")/SUM(1.0*"
              + fieldExp2
              + "),1) AS VARCHAR))",
          "CASEWHEN(SUM("
              + fieldExp2
              + ")=0,CONCAT(AVG("
              + fieldExp1
              + "),'/0'),"
              + "CAST(ROUND(AVG(1.0*"
              + fieldExp1
              + ")/AVG(1.0*"
              + fieldExp2
              + "),1) AS VARCHAR))",
          guessedPixelSize);
      this.fieldExp1 = fieldExp1;
      this.fieldExp2 = fieldExp2;
    }

    public RatioColumn(String header, String sql, String fieldExp1, String fieldExp2) {
      this(header, sql, fieldExp1, fieldExp2, 50);
    }

    public RatioColumn(String header, String fieldExp1, String fieldExp2, int guessedPixelSize) {
      this(header, header, fieldExp1, fieldExp2, guessedPixelSize);
    }

    public RatioColumn(String header, String fieldExp1, String fieldExp2) {
      this(header, header, fieldExp1, fieldExp2, 50);
    }

    protected boolean supportedType(StatType stat) {
      return true;
    }

    protected String getSqlDifferential(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);

      StringBuilder domainAvg = new StringBuilder();
      domainAvg
          .append("select AVG(1.0*")
          .append(fieldExp1)
          .append("/NULLIF(")
          .append(fieldExp2)
          .append(",0))\n")
          .append("    from ")
          .append(
              team == this ? sql.getBlock().teamColumns.table : sql.getBlock().playerColumns.table)
          .append(" as STATS \n");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        String team_match = sql.getClient().getScope().getJoin();
        domainAvg
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      domainAvg
          .append("    where STATS.competitionid in (")
          .append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true))
          .append(")");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        domainAvg
            .append(" AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      // The zero-divisor branch matches the per-game display. Otherwise the per-row ratio average
      // minus the domain average is rounded and cast to text.
      return "CASEWHEN(SUM("
          + this.fieldExp2
          + ")=0, CONCAT(AVG("
          + this.fieldExp1
          + "), '/0'), "
          + "CAST(ROUND(AVG(1.0*"
          + fieldExp1
          + "/NULLIF("
          + fieldExp2
          + ",0)) - ("
          + domainAvg
          + "), 1) AS VARCHAR))";
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      // Casts the team counterpart to RatioColumn, so a team column of another kind throws
      // ClassCastException. Its terms are rebuilt as an AvgColumn because RatioColumn's own SQL is
      // text and cannot serve as a numeric denominator.
      RatioColumn team = (RatioColumn) sql.getBlock().teamColumns.getColumn(this);
      Column me =
          new AvgColumn(getHeader(), getSqlLabel(), team.fieldExp1, team.fieldExp2);
      String teamAvg =
          sql.getBlock().getTeamStatsSQL(
              new StatsClientProxy(sql.getClient(), StatType.TOTAL),
              sql.getBlock().teamColumns, me, false);

      return "NULLIF(CONCAT(ROUND(("
          + "1.0*SUM("
          + fieldExp1
          + ")/"
          + "NULLIF(SUM("
          + fieldExp2
          + "),0)"
          + ")*100.0/NULLIF(("
          + teamAvg
          + "),0), 1), '%'), '%')";
    }

    protected String getSqlNormalized(QueryBuilder sql) {
      return this.getSqlAvg(sql);
    }

    /**
     * Ranks on the numeric ratio of sums, not on the text display.
     */
    protected String getSqlRanking(QueryBuilder sql) {
      StringBuilder statSql = new StringBuilder();
      statSql.append("ROUND(1.0*SUM(").append(fieldExp1).append(")/NULLIF(SUM(").append(fieldExp2)
          .append("),0), 6)");
      return SimpleColumn.buildRanking(sql, statSql.toString(), false);
    }
  }

  /** Column for time columns */
  public static class TimeColumn extends Column {
    String fieldExp;

    public TimeColumn(String header, String sql, String fieldExp, int guessedPixelSize) {
      // Seconds shown as minutes and two-digit seconds. For example, 125 gives "2:05" when the
      // field is an integer, so that /60 truncates; LPAD pads single-digit seconds.
      super(
          header,
          sql,
          "CONCAT(SUM(" + fieldExp + ")/60,':',LPAD(MOD(SUM(" + fieldExp + "),60), 2, '0'))",
          "CONCAT(AVG(" + fieldExp + ")/60,':',LPAD(MOD(AVG(" + fieldExp + "),60), 2, '0'))",
          guessedPixelSize);
      this.fieldExp = fieldExp;
    }

    public TimeColumn(String header, String sql, String fieldExp) {
      this(header, sql, fieldExp, 60);
    }

    public TimeColumn(String header, String fieldExp) {
      this(header, header, fieldExp, 60);
    }

    protected boolean supportedType(StatType stat) {
      // Percent-of-team and normalized are rejected, so getSql gives '' and getWidth gives 0 for
      // them.
      return stat != StatType.PERCENT_OF_TEAM && stat != StatType.NORMALIZED;
    }

    /**
     * Sorts on numeric seconds rather than the m:ss text, which would put "10:00" before "9:00".
     * Types without a case, such as NORMALIZED, sort on the constant 0.
     */
    public String getSort(StatType stat, QueryBuilder sql, String suffix) {
      String toSort = "0";
      switch (stat) {
        case TOTAL:
          toSort = "SUM(" + fieldExp + ")";
          break;
        case AVERAGE:
          toSort = "AVG(" + fieldExp + ")";
          break;
        case DIFFERENTIAL:
          toSort = this.getDifferentialValue(sql);
          break;
        case RANKING:
          toSort = this.getSqlRanking(sql);
          break;
      }
      return toSort + " " + suffix;
    }

    protected String getSqlDifferential(QueryBuilder sql) {
      // SET stores the difference rounded to whole seconds in @time. A negative value gets a
      // leading '-', and the absolute value is shown as m:ss, so -75.4 becomes "-1:15".
      String timeDiff = this.getDifferentialValue(sql);
      return "CONCAT("
          + "CASEWHEN(SET(@time, ROUND("
          + timeDiff
          + ", 0))<0, '-', ''), "
          + "CAST(FLOOR(ABS(@time)/60) as integer), ':', LPAD(MOD(ABS(@time), 60), 2, '0'))";
    }

    /**
     * Numeric difference in seconds, shared by the display and by getSort so both use the same
     * expression.
     */
    private String getDifferentialValue(QueryBuilder sql) {
      String domainAvg = this.getDomainAverage(sql);
      return "AVG(1.0*" + fieldExp + ") - (" + domainAvg + ")";
    }

    /**
     * Same domain rule as the other differentials: team or player table chosen by identity lookup,
     * and outside league scope only the subject team's scope group.
     */
    private String getDomainAverage(QueryBuilder sql) {
      Column team = sql.getBlock().teamColumns.getColumn(this);

      StringBuilder domainAvg = new StringBuilder();
      domainAvg
          .append("select AVG(1.0*")
          .append(fieldExp)
          .append(")\n")
          .append("    from ")
          .append(
              team == this ? sql.getBlock().teamColumns.table : sql.getBlock().playerColumns.table)
          .append(" as STATS \n");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        String team_match = sql.getClient().getScope().getJoin();
        domainAvg
            .append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
            .append("     INNER JOIN Team as SubjectTeam on SubjectTeam.")
            .append(team_match)
            .append("=StatTeam.")
            .append(team_match)
            .append("\n");
      }
      domainAvg
          .append("    where STATS.competitionid in (")
          .append(sql.getBlock().composeCompetitionIdsSql(sql.getClient(), true))
          .append(")");
      if (sql.getClient().getScope() != Scope.LEAGUE) {
        domainAvg
            .append(" AND SubjectTeam.Name='")
            .append(Query.escape(sql.getClient().getTeam()))
            .append("'\n");
      }
      return domainAvg.toString();
    }

    protected String getSqlPercentOfTeam(QueryBuilder sql) {
      return "''";
    }

    protected String getSqlNormalized(QueryBuilder sql) {
      return "''";
    }

    protected String getSqlRanking(QueryBuilder sql) {
      // Ranks on the average seconds at six decimals, descending.
      return SimpleColumn.buildRanking(sql, "ROUND( AVG(1.0*" + fieldExp + "), 6)", false);
    }

  }

  /** Column for counted values; supports only totals and ranking */
  public static class CountColumn extends Column {
    private String fieldExp;
    private boolean teamEquiv;

    public CountColumn(String header, String sql, String fieldExp, int guessedPixelSize) {
      // The per-game SQL is the literal '' and supportedType excludes AVERAGE, so
      // getHeader(AVERAGE) is blank, though getHeaderAvg still returns "<header>" because the two
      // expressions differ.
      super(header, sql, "SUM(" + fieldExp + ")", "''", guessedPixelSize);
      this.fieldExp = fieldExp;
    }

    public CountColumn(String header, String sql, String fieldExp) {
      this(header, sql, fieldExp, 50);
    }

    public CountColumn(String header, String fieldExp, int guessedPixelSize) {
      this(header, header, fieldExp, guessedPixelSize);
    }

    public CountColumn(String header, String fieldExp) {
      this(header, header, fieldExp, 50);
    }

    @Override
    protected boolean supportedType(StatType stat) {
      return stat == StatType.TOTAL || stat == StatType.RANKING;
    }

    @Override
    protected String getSqlRanking(QueryBuilder sql) {
      // Ranks on the plain sum, so ranks follow the TOTAL values.
      String statSql = "SUM(" + fieldExp + ")";
      return SimpleColumn.buildRanking(sql, statSql, false);
    }
  }

  /** Zero-width plain column */
  public static class HiddenColumn extends Column {
    /**
     * Resolves to the three-argument plain constructor, so header becomes both header and label
     * and sql becomes the sum. Width 0 keeps the column hidden under every stat type.
     */
    public HiddenColumn(String header, String sql) {
      super(header, sql, 0);
    }
  }

  /** Column that is not affected by vs. modifiers */
  public interface NoOpponentColumn {}

  /**
   * Special column for team ranking. Diverts to a special ranking query.
   */
  public static class RankColumn extends Column implements NoOpponentColumn {

    public RankColumn(
        String header,
        String sql,
        String exp,
        String group,
        String table,
        boolean higherIsBetter,
        int guessedPixelSize) {
      super(
          header,
          sql,
          "(select Rank from (select ROWNUM() Rank, * from (select TS."
              + group
              + ", SUM("
              + exp
              + ") PtsTot from "
              + table
              + " as TS "
              + "where TS.competitionid in (\u0024{COMP}) group by TS."
              + group
              + " order by PtsTot "
              + (higherIsBetter ? "DESC" : "")
              + ")) as F inner join Team as T on F."
              + group
              + "=T.id where T.Name='\u0024{TEAM}')",
          "(select Rank from (select ROWNUM() Rank, * from (select TS."
              + group
              + ", AVG(1.0*"
              + exp
              + ") PtsTot from "
              + table
              + " as TS "
              + "where TS.competitionid in (\u0024{COMP}) group by TS."
              + group
              + " order by PtsTot "
              + (higherIsBetter ? "DESC" : "")
              + ")) as F inner join Team as T on F."
              + group
              + "=T.id where T.Name='\u0024{TEAM}')",
          guessedPixelSize);
    }

    /**
     * This overload takes group before exp and swaps them when chaining, unlike the two below,
     * which take exp first.
     */
    public RankColumn(
        String header, String sql, String group, String exp, String table, boolean higherIsBetter) {
      this(header, sql, exp, group, table, higherIsBetter, 50);
    }

    public RankColumn(
        String header, String exp, String group, String table, boolean higherIsBetter, int px) {
      this(header, header, exp, group, table, higherIsBetter, px);
    }

    public RankColumn(String header, String exp, String group, String table, boolean higherIsBetter) {
      this(header, header, exp, group, table, higherIsBetter, 50);
    }
  }

  /**
   * A plain column whose SQL depends on the resolved league: each getter returns one of two
   * formulas, or '' for any other league.
   */
  public static class PlayerPassRating extends Column {
    PlayerPassRating(String field, int pixelSize) {
      // Plain column, so getSql returns the league-specific getSqlSum formula below.
      super(field, field, "''", pixelSize);
    }

    public String getSqlAvg(QueryBuilder sql) {
      // equals is called on the literal, so a null league falls through to ''.
      if ("NFL".equals(sql.getClient().getLeagueResolved())) {
        // Clamps four per-game rate terms to the range 0 to 2.375 with bracket, sums them, scales
        // by 100/6 and rounds to one decimal.
        return "ROUND((bracket(((100.0*AVG(1.0*STATS.Completions)/AVG(1.0*STATS.Attempts))-30)*.05, 0, 2.375)+"
            + "bracket(((AVG(1.0*STATS.Yards)/AVG(1.0*STATS.Attempts))-3)*.25, 0, 2.375)+"
            + "bracket(20.0*AVG(1.0*STATS.Touchdowns)/AVG(1.0*STATS.Attempts), 0, 2.375)+"
            + "bracket(2.375 - (AVG(1.0*STATS.Interceptions)/AVG(1.0*STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
      } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
        // Weighted per-game yards, touchdowns and completions minus weighted interceptions,
        // divided by per-game attempts and rounded to one decimal.
        return "ROUND(((AVG(1.0*STATS.Yards)*8.4) + (AVG(1.0*STATS.Touchdowns)*330) + (AVG(1.0*STATS.Completions)*100) - (AVG(1.0*STATS.Interceptions)*200))/AVG(1.0*STATS.Attempts), 1)";
      }

      return "''";
    }

    /**
     * Same formulas on summed totals; the 1.0* and 100.0 factors keep the divisions decimal.
     */
    public String getSqlSum(QueryBuilder sql) {
      if ("NFL".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND((bracket(((100.0*SUM(STATS.Completions)/SUM(STATS.Attempts))-30)*.05, 0, 2.375)+"
            + "bracket(((1.0*SUM(STATS.Yards)/SUM(STATS.Attempts))-3)*.25, 0, 2.375)+"
            + "bracket(20.0*SUM(STATS.Touchdowns)/SUM(STATS.Attempts), 0, 2.375)+"
            + "bracket(2.375 - (1.0*SUM(STATS.Interceptions)/SUM(STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
      } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND(((SUM(STATS.Yards)*8.4) + (SUM(STATS.Touchdowns)*330) + (SUM(STATS.Completions)*100) - (SUM(STATS.Interceptions)*200))/SUM(STATS.Attempts), 1)";
      }

      return "''";
    }
  }

  /**
   * Team-level counterpart of PlayerPassRating that reads the team table's pass fields and is
   * marked NoOpponentColumn.
   */
  public static class TeamPassRating extends Column implements NoOpponentColumn {
    TeamPassRating(String field, int pixelSize) {
      super(field, field, "''", pixelSize);
    }

    public String getSqlAvg(QueryBuilder sql) {
      if ("NFL".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND((bracket(((100.0*AVG(1.0*STATS.PassCompletions)/AVG(1.0*STATS.PassAttempts))-30)*.05, 0, 2.375)+"
            + "bracket(((AVG(1.0*STATS.PassYards)/AVG(1.0*STATS.PassAttempts))-3)*.25, 0, 2.375)+"
            + "bracket(20.0*AVG(1.0*STATS.PassTouchdowns)/AVG(1.0*STATS.PassAttempts), 0, 2.375)+"
            + "bracket(2.375 - (AVG(1.0*STATS.InterceptionsLost)/AVG(1.0*STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";
      } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND(((AVG(1.0*STATS.PassYards)*8.4) + (AVG(1.0*STATS.PassTouchdowns)*330) + (AVG(1.0*STATS.PassCompletions)*100) - (AVG(1.0*STATS.InterceptionsLost)*200))/AVG(1.0*STATS.PassAttempts), 1)";
      }

      return "''";
    }

    public String getSqlSum(QueryBuilder sql) {
      if ("NFL".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND((bracket(((100.0*SUM(STATS.PassCompletions)/SUM(STATS.PassAttempts))-30)*.05, 0, 2.375)+"
            + "bracket(((1.0*SUM(STATS.PassYards)/SUM(STATS.PassAttempts))-3)*.25, 0, 2.375)+"
            + "bracket(20.0*SUM(STATS.PassTouchdowns)/SUM(STATS.PassAttempts), 0, 2.375)+"
            + "bracket(2.375 - (1.0*SUM(STATS.InterceptionsLost)/SUM(STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";
      } else if ("NCAA".equals(sql.getClient().getLeagueResolved())) {
        return "ROUND(((SUM(STATS.PassYards)*8.4) + (SUM(STATS.PassTouchdowns)*330) + (SUM(STATS.PassCompletions)*100) - (SUM(STATS.InterceptionsLost)*200))/SUM(STATS.PassAttempts), 1)";
      }

      return "''";
    }
  }

  /** Stat client that proxies certain method calls */
  private static class StatsClientProxy implements StatsClient {
    /**
     * Every method not overridden below forwards to this client.
     */
    StatsClient proxied;
    StatType type;
    String team;
    /**
     * True only for the team-override constructor, so even a null team is reported instead of
     * forwarding to the proxied team.
     */
    boolean teamProxy = false;

    /** team override */
    StatsClientProxy(StatsClient proxied, String team) {
      this.proxied = proxied;
      this.team = team;
      this.teamProxy = true;
    }

    /** type override */
    StatsClientProxy(StatsClient proxied, StatType type) {
      // The type override leaves teamProxy false, so getTeam and getPlayerGroup forward.
      this.proxied = proxied;
      this.type = type;
    }

    public String getMode() {
      return proxied.getMode();
    }

    public StatType getStatType() {
      // A null override type forwards to the proxied client.
      return type != null ? type : proxied.getStatType();
    }

    public String getTeam() {
      return teamProxy ? team : proxied.getTeam();
    }

    public List<Integer> getPlayerGroup() {
      // A team override of null also hides the player group.
      return teamProxy && team == null ? null : proxied.getPlayerGroup();
    }

    public Scope getScope() {
      return proxied.getScope();
    }

    public String getLeague() {
      return proxied.getLeague();
    }

    public String getLeagueResolved() {
      return proxied.getLeagueResolved();
    }

    public String getPhase() {
      return proxied.getPhase();
    }

    public String getPlayer() {
      return proxied.getPlayer();
    }

    public String getScout() {
      return proxied.getScout();
    }

    public String getSeason() {
      return proxied.getSeason();
    }

    public Splits getSplits() {
      return proxied.getSplits();
    }

    public String getView() {
      return proxied.getView();
    }

    public String getSortColumn() {
      return proxied.getSortColumn();
    }

    public boolean isSortDescending() {
      return proxied.isSortDescending();
    }

    public boolean isTemplate() {
      return proxied.isTemplate();
    }

    /**
     * Not forwarded: always false.
     */
    public boolean forcePlainHeaderText() { return false; }

    public void statClicked(StatsBlock stats, MouseEvent e) {
      proxied.statClicked(stats, e);
    }

    public boolean canDeffer() {
      return proxied.canDeffer();
    }
  }
}
