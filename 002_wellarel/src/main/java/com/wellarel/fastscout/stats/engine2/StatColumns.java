package com.wellarel.fastscout.stats.engine2;

import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.stats.IColumn;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.QueryBuilder;
import com.wellarel.fastscout.stats.StatsClient;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Each stat is a Column inner class where one of the methods returns a SQL expression for a given StatType (e.g.
 * type == StatType.TOTAL should return getSqlSum()).
 */
public class StatColumns {
	
	public static class Column implements IColumn {
		
		/**
		 * @param header
		 *     Column header, also used as the label
		 * @param sqlSum
		 *     Sum-of-all-rows value sql expression
		 * @param width
		 * 		Suggested width in pixels, only for columns that can not be averaged/differentiated/normalized
		 */
		public Column(String header, String sqlSum, int width) {
			this(header, header, sqlSum, sqlSum, width);
			// Plain is set after delegating, because the five-argument constructor leaves it
			// false.
			plain = true;
		}
		
		/**
		 * @param header
		 *     Column header
		 * @param sqlLabel
		 *     For columns that may be inputted as alternative data sources for column calculations, this is required to label the column
		 *     in that post-input data source.
		 * @param sqlSum
		 *     Sum-of-all-rows value sql expression
		 */
		public Column(String header, String sqlLabel, String sqlSum) {
			this(header, sqlLabel, sqlSum, sqlSum, 50);
			plain = true;
		}
		
		/**
		 * @param header
		 *     Column header
		 * @param sqlLabel
		 *     For columns that may be inputted as alternative data sources for column calculations, this is required to label the column
		 *     in that post-input data source.
		 * @param sqlSum
		 *     Sum-of-all-rows value sql expression
		 * @param sqlAvg
		 *     Average-of-all-rows value sql expression
		 */
		public Column(String header, String sqlLabel, String sqlSum, String sqlAvg) {
			this(header, sqlLabel, sqlSum, sqlAvg, 50);
		}
		
		/**
		 * @param header
		 *     Column header
		 * @param sqlLabel
		 *     For columns that may be inputted as alternative data sources for column calculations, this is required to label the column
		 *     in that post-input data source.
		 * @param sqlSum
		 *     Base value called Sum, but the query just selects this directly. Do not enclose in SUM() or other aggregate!
		 * @param width
		 * 		Suggested width in pixels, only for columns that can not be averaged/differentiated/normalized
		 */
		public Column(String header, String sqlLabel, String sqlSum, int width) {
			this(header, sqlLabel, sqlSum, sqlSum, width);
			plain = true;
		}
		
		/**
		 * @param header
		 *     Column header
		 * @param sqlLabel
		 *     Base value called Label
		 * @param sqlSum
		 *     Base value called Sum, but the query just selects this directly. Do not enclose in SUM() or other aggregate!
		 * @param sqlAvg
		 *     Base value called Avg, but the query just selects this directly. Do not enclose in AVG() or other aggregate!
		 * @param width
		 * 		Suggested width in pixels
		 */
		public Column(String header, String sqlLabel, String sqlSum, String sqlAvg, int width) {
			this.header = header;
			this.sqlLabel = sqlLabel;
			this.sqlSum = sqlSum;
			this.sqlAvg = sqlAvg;
			this.width = width;
			// If average can be displayed, put in angle brackets
			headerAvg = sqlSum.equals(sqlAvg) ? header : "<" + header + ">";
		}
		
		public String getSqlAvg(QueryBuilder query) {
			return sqlAvg;
		}
		
		public String getSqlSum(QueryBuilder query) {
			return sqlSum;
		}
		
		/** Override this and immediately return true if the column supports averaging, normalizing, etc. */
		protected boolean supportedType(StatsClient.StatType type) {
			switch(type) {
			case TOTAL:
			case AVERAGE:
				return true;
			default:
				return false;
			}
		}
		
		public String getSql(StatsClient.StatType type, QueryBuilder query) {
			// Plain columns ignore the stat type and always select the same expression.
			if(plain)
				return getSqlSum(query);
			// An unsupported type yields an empty SQL string literal so the select list keeps its
			// column count.
			if(!supportedType(type))
				return "''";
			switch(type) {
			case AVERAGE:
				return getSqlAvg(query);
			case NORMALIZED:
				return getSqlNormalized(query);
			case PERCENT_OF_TEAM:
				return getSqlPercentOfTeam(query);
			case DIFFERENTIAL:
				return getSqlDifferential(query);
			case RANKING:
				return getSqlRanking(query);
			default:
				return getSqlSum(query);
			}
		}
		
		public String getSort(StatsClient.StatType type, QueryBuilder query, String desc) {
			return getSql(type, query) + " " + desc;
		}
		
		/** Do not use this. Use getHeader(type), which is always the correct caption. */
		public String getHeader() {
			return header;
		}
		
		/**
		 * Return the column's user-visible descriptor based on the actual mode it is in. Pass null for type to get the
		 * raw, default caption. The returned string is always correctly formatted, complete and final.
		 */
		public String getHeader(StatsClient.StatType type) {
			if(plain)
				return header;
			if(type == null)
				return header;
			if(!supportedType(type))
				return "";
			switch(type) {
			case TOTAL:
				return header;
			case AVERAGE:
				return headerAvg;
			case NORMALIZED:
				return "<" + headerAvg + ">";
			case PERCENT_OF_TEAM:
				return header + " %T";
			case DIFFERENTIAL:
				/* Plus-minus sign */
				return new String(Character.toChars(177)) + header;
			case RANKING:
				return header + " Rk";
			default:
				return header;
			}
		}
		
		/**
		 * Return the column's user-visible descriptor based on the actual mode it is in, given as the ordinal of the
		 * stat type.
		 */
		public String getHeader(int type) {
			// The int must be a valid StatType ordinal; anything else throws
			// ArrayIndexOutOfBoundsException.
			return getHeader(StatsClient.StatType.values()[type]);
		}
		
		/** Use getHeader(type); this is the avg caption to use for period average type */
		public String getHeaderAvg() {
			return headerAvg;
		}
		
		public String getSqlLabel() {
			return sqlLabel;
		}
		
		/** Return desired column width, or 0 if unsupported by the given type. */
		public int getWidth(StatsClient.StatType currentType) {
			// A width of 0 hides a column the current type cannot show; plain columns are always
			// shown.
			if(plain || supportedType(currentType))
				return width;
			else
				return 0;
		}
		
		public boolean isPlain() {
			return plain;
		}
		
		private String header;

		private String headerAvg;
		
		private String sqlLabel;
		
		private String sqlSum;
		
		private String sqlAvg;
		
		private int width = 50;
		
		private boolean plain = false;
		
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			// If the subclass does not override this don't return an error, just return empty
			return "''";
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			// If the subclass does not override this don't return an error, just return empty
			return "''";
		}
		
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			// If the subclass does not override this don't return an error, just return empty
			return "''";
		}
		
		@Override
		public String getSqlRanking(QueryBuilder query) {
			// If the subclass does not override this don't return an error, just return empty
			return "''";
		}
		
	}

	public static class SimpleColumn extends Column {
		
		private String fieldExp;
		private boolean invertOrder = false;
		
		public SimpleColumn(String header, String sqlLabel, String expression, int width, boolean invertOrder) {
			// The 1.0 factor forces floating-point averaging so integer columns do not truncate.
			// Example: AVG of 1 and 2 gives 1.5, not 1.
			super(header, sqlLabel, "SUM(" + expression + ")", "ROUND(AVG(1.0*" + expression + "), 1)", width);
			fieldExp = expression;
			this.invertOrder = invertOrder;
		}
		
		public SimpleColumn(String header, String sqlLabel, String expression) {
			this(header, sqlLabel, expression, 50, false);
		}
		
		public SimpleColumn(String header, String expression, int width) {
			this(header, header, expression, width, false);
		}

		public SimpleColumn(String header, String expression, int width, boolean invertOrder) {
			this(header, header, expression, width, invertOrder);
		}
		
		public SimpleColumn(String header, String expression) {
			this(header, header, expression, 50, false);
		}
		
		public SimpleColumn(String header, String expression, boolean invertOrder) {
			this(header, header, expression, 50, invertOrder);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			return true;
		}
		
		/**
		 * For team experiments, the domain is everybody in the experiment. For player experiments, the domain
		 * is the player's team.
		 */
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			// The block's team columns return this same instance only when this column is a team
			// column; identity comparison decides which table forms the domain.
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			StringBuilder domainAvg = new StringBuilder();
			domainAvg.append("select AVG(1.0*").append(fieldExp).append(")\n")
					.append("    from ").append(teamColumn == this ? query.getBlock().getTeamColumns().getTable()
							: query.getBlock().getPlayerColumns().getTable()).append(" as STATS \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				String join = query.getClient().getScope().getJoin();
				domainAvg.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
						.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			domainAvg.append("    where STATS.competitionid in (")
					.append(query.getBlock().composeCompetitionIdsSql(query.getClient(), true)).append(")");
			
			// Outside league scope, limit the domain to the subject team's group.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				domainAvg.append(" AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}
			
			// Differential is the row's average minus the domain's average. Example: 12.0 against
			// a domain average of 10.4 gives 1.6.
			return "ROUND(AVG(1.0*" + fieldExp + ") - (" + domainAvg + "), 1)";
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			// Team experiments: Use the stat itself for team stats. Player experiments: use subject's team stats.
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			// Value of the stat with no grouping
			String teamTotal = query.getBlock().getTeamStatsSQL(
			    new StatsClientProxy(query.getClient(), StatsClient.StatType.TOTAL),
					query.getBlock().getTeamColumns(), teamColumn, false);
			
			// NULLIF turns a zero team total into null, so the percentage becomes null instead of
			// a division error. Example: 30 of a team's 120 gives "25.0%".
			return "CONCAT(ROUND(SUM(" + fieldExp + ")*100.0/NULLIF((" + teamTotal + "), 0), 1), '%')";
		}
		
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			// If on team stats, just return average. Else, normalize by minutes played.
			if(query.getBlock().getTeamColumns().getColumn(this) == this)
				return getSqlAvg(query);

			/*
			 * Normalization rate is [number of events] / [number of games played] (units are events per game played) times [game 
			 * minutes] / ([total on-field minutes] / [games played]) (units are average minutes per game).
			 */
			return "ROUND((SUM(" + fieldExp + ")*1.0/NULLIF(SUM(STATS.gamesplayed),0)) * "
					+ "(1.0*League.MinutesPerGame/(NULLIF(SUM(STATS.secondsplayed),0)/(60.0 * NULLIF(SUM(STATS.gamesplayed),0)))), 1)";
		}

		@Override
		public String getSqlRanking(QueryBuilder query) {
			// Six decimals keep near-equal values apart when ranking, unlike the one-decimal
			// display.
			String average = "ROUND(AVG(1.0*(" + fieldExp + ")),6)";
			return buildRanking(query, average, invertOrder);
		}
		
		/**
		 * Builds non-standard SQL that ranks the current row's stat. The stat is stored in @val, the domain is
		 * ordered by stat, and the rank is the lowest row number among rows with the same stat.
		 */
		static String buildRanking(QueryBuilder query, String average, boolean invertOrder) {
			StringBuilder sql = new StringBuilder();
			
			// The stat is assigned to @val inside the condition so the ranking subquery below can
			// compare against it; the comparison is always true once SET returns the stored value,
			// so the CASEWHEN only serves to sequence the assignment before the subquery runs.
			sql.append("CASEWHEN( SET(@val, ").append(average).append(")=@val, \n");
			sql.append("  (SELECT MIN(SELECT MIN(Rank) from (Select ROWNUM() Rank, * from \n");
			sql.append("    (SELECT ").append(average).append(" Stat\n");
			sql.append("    FROM ").append(query.getColumns().getTable()).append(" as STATS\n");

			// Team columns are always filtered by the subject team's group, even in league scope;
			// player columns in league scope rank against the whole league.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE || query.isTeamColumns()) {
				if(query.isAgainst()) {
					// For against-queries each row is joined to the other team in the same
					// competition, so grouping and team filtering use the opponent's team id.
					sql.append("     INNER JOIN ").append(query.getColumns().getTable()).append(" as OTHER on OTHER.competitionId = STATS.competitionId and OTHER.teamId != STATS.teamId\n");
				}
				
				String join = query.getClient().getScope().getJoin();
				sql.append("     INNER JOIN Team as StatTeam on StatTeam.id=").append(query.isAgainst() ? "OTHER" : "STATS").append(".teamid\n")
						.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			// Team and player are both cleared so the competition list covers the whole domain and
			// not only the subject team or player.
			StatsClientProxy clientProxy = new StatsClientProxy(query.getClient(), null, null);
			sql.append("    WHERE STATS.competitionid in (\n")
					.append(query.getBlock().composeCompetitionIdsSql(clientProxy, true)).append("     ) \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE || query.isTeamColumns()) {
				sql.append("     AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}
			
			// One row per team, or per player for player columns
			sql.append("    GROUP BY ").append(query.isAgainst() ? "OTHER" : "STATS").append(".teamid")
					.append(!query.isTeamColumns() ? ", STATS.playerid" : "")
					.append(" ORDER BY Stat ").append(invertOrder ^ query.isAgainst() ? "ASC" : "DESC").append("))\n");
			
			// Keeping only the group whose Stat equals @val and taking MIN(Rank) gives ties the
			// same, lowest rank. Example: stats 9, 7, 7, 5 get rows 1 to 4, and both 7s rank 2. If
			// no row matches, the outer MIN yields null and the result is 0.
			sql.append("   GROUP BY Stat HAVING Stat=@val)),0)");
			return sql.toString();
		}
	}
	
	public static class AvgColumn extends Column {
		
		public AvgColumn(String header, String sqlLabel, String expression1, String expression2, int width) {
			// Sum mode is a ratio of totals; average mode is a ratio of per-row averages. NULLIF
			// makes a zero denominator yield null.
			super(header, sqlLabel, "ROUND(1.0*SUM(" + expression1 + ")/NULLIF(SUM(" + expression2 + "),0), 1)", "ROUND(AVG(1.0*" + expression1 + ")/NULLIF(AVG(1.0*" + expression2 + "), 0), 1)", width);
			fieldExp1 = expression1;
			fieldExp2 = expression2;
		}
		
		public AvgColumn(String header, String sqlLabel, String expression1, String expression2) {
			this(header, sqlLabel, expression1, expression2, 50);
		}
		
		public AvgColumn(String header, String expression1, String expression2, int width) {
			this(header, header, expression1, expression2, width);
		}
		
		public AvgColumn(String header, String expression1, String expression2) {
			this(header, header, expression1, expression2, 50);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			return true;
		}
		
		/**
		 * For team experiments, the domain is everybody in the experiment. For player experiments, the domain
		 * is the player's team.
		 */
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			StringBuilder domainAvg = new StringBuilder();
			domainAvg.append("select AVG(1.0*").append(fieldExp1).append("/NULLIF(").append(fieldExp2).append(",0))\n").append("    from ")
					.append(teamColumn == this ? query.getBlock().getTeamColumns().getTable()
							: query.getBlock().getPlayerColumns().getTable()).append(" as STATS \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				String join = query.getClient().getScope().getJoin();
				domainAvg.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
						.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			domainAvg.append("    where STATS.competitionid in (")
					.append(query.getBlock().composeCompetitionIdsSql(query.getClient(), true)).append(")");
			
			// Outside league scope, limit the domain to the subject team's group.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				domainAvg.append(" AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}
			
			return "ROUND(AVG(1.0*" + fieldExp1 + "/NULLIF(" + fieldExp2 + ",0)) - (" + domainAvg + "), 1)";
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			// Team experiments: Use the stat itself for team stats. Player experiments: use subject's team stats.
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			// Value of the stat with no grouping
			String teamTotal = query.getBlock().getTeamStatsSQL(
				new StatsClientProxy(query.getClient(), StatsClient.StatType.TOTAL),
					query.getBlock().getTeamColumns(), teamColumn, false);
			
			return "CONCAT(" + "ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2
					+ "),0))*100.0/NULLIF((" + teamTotal + "),0), 1)" + ", '%')";
		}
		
		/**
		 * Keep series-wide averages; just return regular average.
		 */
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			return getSqlAvg(query);
		}
		
		@Override
		public String getSqlRanking(QueryBuilder query) {
			String average = "ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0)),6)";
			return com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn.buildRanking(query, average, false);
		}
		
		String fieldExp1;
		String fieldExp2;
	}
	
	public static class PairColumn extends Column {
		
		public PairColumn(String header, String sqlLabel, String firstHeader, String sndHeader, int width) {
			super(header, sqlLabel, "''", "''", width);
			col1 = firstHeader;
			col2 = sndHeader;
		}
		
		public PairColumn(String header, String sqlLabel, String firstHeader, String sndHeader) {
			this(header, sqlLabel, firstHeader, sndHeader, 50);
		}
		
		public PairColumn(String header, String firstHeader, String sndHeader, int width) {
			this(header, header, firstHeader, sndHeader, width);
		}
		
		public PairColumn(String header, String firstHeader, String sndHeader) {
			this(header, header, firstHeader, sndHeader, 50);
		}
		
		void getBaseColumns(IStatsBlock block) {
			// The base columns are resolved once and cached; the first call's block decides
			// whether team or player columns are used.
			if(c1 == null || c2 == null) {
				if(block.getTeamColumns().getColumn(this) == this) {
					c1 = block.getTeamColumns().getColumn(col1);
					c2 = block.getTeamColumns().getColumn(col2);
				} else {
					c1 = block.getPlayerColumns().getColumn(col1);
					c2 = block.getPlayerColumns().getColumn(col2);
				}
				assert(c1 != null && c2 != null);
			}
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			// Ranking is not supported for pairs
			return type != StatsClient.StatType.RANKING;
		}
		
		@Override
		public String getSqlAvg(QueryBuilder query) {
			getBaseColumns(query.getBlock());
			// Both halves are joined with a dash. Example: 12 and 30 show as "12-30".
			return "CONCAT(" + c1.getSqlAvg(query) + ", '-', " + c2.getSqlAvg(query) + ")";
		}
		
		@Override
		public String getSqlSum(QueryBuilder query) {
			getBaseColumns(query.getBlock());
			return "CONCAT(" + c1.getSqlSum(query) + ", '-', " + c2.getSqlSum(query) + ")";
		}
		
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			getBaseColumns(query.getBlock());
			return "CONCAT(" + c1.getSqlDifferential(query) + ", '-', " + c2.getSqlDifferential(query) + ")";
		}
		
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			getBaseColumns(query.getBlock());
			return "CONCAT(" + c1.getSqlNormalized(query) + ", '-', " + c2.getSqlNormalized(query) + ")";
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			getBaseColumns(query.getBlock());
			return "CONCAT(" + c1.getSqlPercentOfTeam(query) + ", '-', " + c2.getSqlPercentOfTeam(query) + ")";
		}
		
		@Override
		public String getSort(StatsClient.StatType type, QueryBuilder query, String desc) {
			getBaseColumns(query.getBlock());
			// Sorting uses the first column, then the second as tie-breaker.
			return c1.getSort(type, query, desc) + ", " + c2.getSort(type, query, desc);
		}
		
		String col1;
		String col2;
		IColumn c1, c2;
	}

	public static class PercentColumn extends Column {
		
		public PercentColumn(String header, String sqlLabel, String expression1, String expression2, int width) {
			// The outer NULLIF turns a lone "%" (left by a null ratio in CONCAT) into null, so an
			// empty value shows blank.
			super(header, sqlLabel, "NULLIF(CONCAT(ROUND(100.0*SUM(" + expression1 + ")/NULLIF(SUM(" + expression2 + "), 0), 1), '%'), '%')",
					"NULLIF(CONCAT(ROUND(100*AVG(1.0*" + expression1 + ")/NULLIF(AVG(1.0*" + expression2 + "), 0), 1), '%'), '%')", width);
			fieldExp1 = expression1;
			fieldExp2 = expression2;
			// The unrounded column gives the team value at full precision for the percent-of-team
			// divisor.
			unroundedColumn = new Column(header, sqlLabel,
					"1.0*SUM(" + expression1 + ")/NULLIF(SUM(" + expression2 + "), 0)",
					"AVG(1.0*" + expression1 + ")/NULLIF(AVG(1.0*" + expression2 + "), 0)");
		}
		
		public PercentColumn(String header, String sqlLabel, String expression1, String expression2) {
			this(header, sqlLabel, expression1, expression2, 50);
		}
		
		public PercentColumn(String header, String expression1, String expression2, int width) {
			this(header, header, expression1, expression2, width);
		}
		
		public PercentColumn(String header, String expression1, String expression2) {
			this(header, header, expression1, expression2, 50);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			return true;
		}
		
		/**
		 * For team experiments, the domain is everybody in the experiment. For player experiments, the domain
		 * is the player's team.
		 */
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			StringBuilder domainAvg = new StringBuilder();
			domainAvg.append("select 100.0*(AVG(1.0*").append(fieldExp1).append(")/NULLIF(AVG(1.0*").append(fieldExp2)
					.append("),0))\n").append("    from ").append(teamColumn == this ? query.getBlock().getTeamColumns().getTable()
							: query.getBlock().getPlayerColumns().getTable()).append(" as STATS \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				String join = query.getClient().getScope().getJoin();
				domainAvg.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
						.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			domainAvg.append("    where STATS.competitionid in (")
					.append(query.getBlock().composeCompetitionIdsSql(query.getClient(), true)).append(")");
			
			// Outside league scope, limit the domain to the subject team's group.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				domainAvg.append(" AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}
			
			return "NULLIF(CONCAT(ROUND(100.0*(AVG(1.0*" + fieldExp1 + ")/NULLIF(AVG(1.0*" + fieldExp2 + "),0)) - (" + domainAvg + "), 1), '%'), '%')";
		}
		
		/**
		 * Builds a sub-query for the team value, then computes the percentage by dividing by it.
		 */
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			// Do team totals.
			QueryBuilder sql = new QueryBuilder(new StatsClientProxy(query.getClient(), StatsClient.StatType.TOTAL),
					query.getBlock().getTeamColumns(), query.getBlock());
			
			// Value of the stat with no grouping
			sql.append("NULLIF(CONCAT(ROUND((1.0*SUM(").append(fieldExp1).append(")/NULLIF(SUM(").append(fieldExp2).append("),0))*100.0/NULLIF(");
			sql.append("(SELECT ").append(unroundedColumn.getSqlAvg(query)).append(" Stat\n");
			query.getBlock().appendTeamStatsJoin(sql);
			sql.append("),0), 1), '%'), '%')");

			return sql.toString();
		}
		
		/**
		 * Keep series-wide averages; just return regular average.
		 */
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			return getSqlAvg(query);
		}
		
		@Override
		public String getSqlRanking(QueryBuilder query) {
			String average = "ROUND(1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2 + "), 0), 6)";
			return com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn.buildRanking(query, average, false);
		}
		
		String fieldExp1;
		String fieldExp2;
		IColumn unroundedColumn;
	}
	
	public static class RatioColumn extends Column {
		
		public RatioColumn(String header, String sqlLabel, String expression1, String expression2, int width) {
			super(header, sqlLabel,
					"CASEWHEN(SUM(" + expression2 + ")=0,CONCAT(SUM(" + expression1
							+ "),'/0'),CAST(ROUND(SUM(1.0*" + expression1 + ")/SUM(1.0*" + expression2 + "),1) AS VARCHAR))",
					"CASEWHEN(SUM(" + expression2 + ")=0,CONCAT(AVG(" + expression1
							+ "),'/0'),CAST(ROUND(AVG(1.0*" + expression1 + ")/AVG(1.0*" + expression2 + "),1) AS VARCHAR))", width);
			fieldExp1 = expression1;
			fieldExp2 = expression2;
		}
		
		public RatioColumn(String header, String sqlLabel, String expression1, String expression2) {
			this(header, sqlLabel, expression1, expression2, 50);
		}
		
		public RatioColumn(String header, String expression1, String expression2, int width) {
			this(header, header, expression1, expression2, width);
		}
		
		public RatioColumn(String header, String expression1, String expression2) {
			this(header, header, expression1, expression2, 50);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			return true;
		}
		
		/**
		 * For team experiments, the domain is everybody in the experiment. For player experiments, the domain
		 * is the player's team.
		 */
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			StringBuilder domainAvg = new StringBuilder();
			domainAvg.append("select AVG(1.0*").append(fieldExp1).append("/NULLIF(").append(fieldExp2).append(",0))\n").append("    from ")
			.append(teamColumn == this ? query.getBlock().getTeamColumns().getTable()
					: query.getBlock().getPlayerColumns().getTable()).append(" as STATS \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				String join = query.getClient().getScope().getJoin();
				domainAvg.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
				.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			domainAvg.append("    where STATS.competitionid in (")
			.append(query.getBlock().composeCompetitionIdsSql(query.getClient(), true)).append(")");
			
			// Outside league scope, limit the domain to the subject team's group.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				domainAvg.append(" AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}

			return "CASEWHEN(SUM(" + fieldExp2 + ")=0,"
					+ " CONCAT(AVG(" + fieldExp1 + "), '/0'),"
					+ " CAST(" + "ROUND(AVG(1.0*" + fieldExp1 + "/NULLIF(" + fieldExp2 + ",0)) - (" + domainAvg + "), 1) AS VARCHAR))";
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			// Team experiments: Use the stat itself for team stats. Player experiments: use subject's team stats.
			RatioColumn teamColumn = (RatioColumn) query.getBlock().getTeamColumns().getColumn(this);
			IColumn avgColumn = new com.wellarel.fastscout.stats.engine2.StatColumns.AvgColumn(this.getHeader(),
					this.getSqlLabel(), teamColumn.fieldExp1, teamColumn.fieldExp2);

			// Value of the stat with no grouping
			String teamTotal = query.getBlock().getTeamStatsSQL(
					new StatsClientProxy(query.getClient(), StatsClient.StatType.TOTAL),
					query.getBlock().getTeamColumns(), avgColumn, false);
			
			return "NULLIF(CONCAT(" + "ROUND((1.0*SUM(" + fieldExp1 + ")/NULLIF(SUM(" + fieldExp2
					+ "),0))*100.0/NULLIF((" + teamTotal + "),0), 1), '%'), '%')";
		}
		
		/**
		 * Keep series-wide averages; just return regular average.
		 */
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			return getSqlAvg(query);
		}
		
		@Override
		public String getSqlRanking(QueryBuilder query) {
			StringBuilder sql = new StringBuilder();
			sql.append("ROUND(1.0*SUM(").append(fieldExp1).append(")/NULLIF(SUM(").append(fieldExp2).append("),0), 6)");
			return com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn.buildRanking(query, sql.toString(), false);
		}
		
		String fieldExp1;
		String fieldExp2;
	}
	
	public static class TimeColumn extends Column {
		
		public TimeColumn(String header, String sqlLabel, String expression, int width) {
			super(header, sqlLabel,
					"CONCAT(SUM(" + expression + ")/60,':',LPAD(MOD(SUM(" + expression + "),60), 2, '0'))",
					"CONCAT(AVG(" + expression + ")/60,':',LPAD(MOD(AVG(" + expression + "),60), 2, '0'))", width);
			fieldExp = expression;
		}
		
		public TimeColumn(String header, String sqlLabel, String expression) {
			this(header, sqlLabel, expression, 60);
		}
		
		public TimeColumn(String header, String expression) {
			this(header, header, expression, 60);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			return type != StatsClient.StatType.PERCENT_OF_TEAM && type != StatsClient.StatType.NORMALIZED;
		}

		@Override
		public String getSort(StatsClient.StatType type, QueryBuilder query, String desc) {
			// Undefined types sort on the constant 0, leaving row order unchanged.
			String sort = "0";
			switch(type) {
			case TOTAL:
				sort = "SUM(" + fieldExp + ")";
				break;
			case AVERAGE:
				sort = "AVG(" + fieldExp + ")";
				break;
			case DIFFERENTIAL:
				sort = getDifferentialValue(query);
				break;
			case RANKING:
				sort = getSqlRanking(query);
				break;
			case NORMALIZED:
			case PERCENT_OF_TEAM:
				// Percent of team and normalized are undefined for time stats
				break;
			}
			return sort + " " + desc;
		}
		
		/**
		 * For team experiments, the domain is everybody in the experiment. For player experiments, the domain
		 * is the player's team. The result is formatted as minutes and seconds.
		 */
		@Override
		public String getSqlDifferential(QueryBuilder query) {
			String timeDiff = getDifferentialValue(query);
			// @time holds the rounded difference so the sign and the absolute minutes and seconds
			// are derived from one value. Example: -75 shows as "-1:15".
			return  "CONCAT(CASEWHEN(SET(@time, ROUND(" + timeDiff + ", 0))<0, '-', ''), "
					+ "CAST(FLOOR(ABS(@time)/60) as integer), ':', LPAD(MOD(ABS(@time), 60), 2, '0'))";
		}

		private String getDifferentialValue(QueryBuilder query) {
			String domainAvg = getDomainAverage(query);
			return  "AVG(1.0*" + fieldExp + ") - (" + domainAvg + ")";
		}

		private String getDomainAverage(QueryBuilder query) {
			IColumn teamColumn = query.getBlock().getTeamColumns().getColumn(this);
			
			StringBuilder domainAvg = new StringBuilder();
			domainAvg.append("select AVG(1.0*").append(fieldExp).append(")\n").append("    from ")
					.append(teamColumn == this ? query.getBlock().getTeamColumns().getTable()
							: query.getBlock().getPlayerColumns().getTable()).append(" as STATS \n");
			
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				String join = query.getClient().getScope().getJoin();
				domainAvg.append("     INNER JOIN Team as StatTeam on StatTeam.id=STATS.teamid\n")
						.append("     INNER JOIN Team as SubjectTeam on SubjectTeam.").append(join).append("=StatTeam.").append(join).append("\n");
			}
			
			domainAvg.append("    where STATS.competitionid in (")
					.append(query.getBlock().composeCompetitionIdsSql(query.getClient(), true)).append(")");
			
			// Outside league scope, limit the domain to the subject team's group.
			if(query.getClient().getScope() != StatsClient.Scope.LEAGUE) {
				domainAvg.append(" AND SubjectTeam.Name='").append(com.wellarel.fastscout.stats.DefaultStatProcessor.escape(query.getClient().getTeam())).append("'\n");
			}

			return domainAvg.toString();
		}
		
		@Override
		public String getSqlPercentOfTeam(QueryBuilder query) {
			return "''";
		}
		
		/**
		 * Not defined for time stats; returns empty.
		 */
		@Override
		public String getSqlNormalized(QueryBuilder query) {
			return "''";
		}

		@Override
		public String getSqlRanking(QueryBuilder query) {
			return com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn.buildRanking(query, "ROUND( AVG(1.0*" + fieldExp + "), 6)", false);
		}
		
		String fieldExp;
	}
	
	public static class CountColumn extends Column {
		
		public CountColumn(String header, String sqlLabel, String expression, int width) {
			// Counts have no average, so the average expression is an empty literal.
			super(header, sqlLabel, "SUM(" + expression + ")", "''", width);
			fieldExp = expression;
		}
		
		public CountColumn(String header, String sqlLabel, String expression) {
			this(header, sqlLabel, expression, 50);
		}
		
		public CountColumn(String header, String expression, int width) {
			this(header, header, expression, width);
		}
		
		public CountColumn(String header, String expression) {
			this(header, header, expression, 50);
		}
		
		@Override
		protected boolean supportedType(StatsClient.StatType type) {
			// Only totals and ranking apply to counts
			return type == StatsClient.StatType.TOTAL || type == StatsClient.StatType.RANKING;
		}
		
		@Override
		public String getSqlRanking(QueryBuilder query) {
			String average = "SUM(" + fieldExp + ")";
			return com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn.buildRanking(query, average, false);
		}
		
		/** Expression summed by this column */
		private String fieldExp;
		
		@SuppressWarnings("unused")
		private boolean teamEquiv;
	}
	
	/**
	 * This is just a way to make something that has no visual effect for outputting a column
	 * that isn't displayed. This is for "under-covers" values only used to provide information e.g.
	 * for running post-query calculations.
	 */
	public static class HiddenColumn extends Column {
		
		public HiddenColumn(String name, String sql) {
			// Width 0 keeps the column invisible while its value is still selected.
			super(name, sql, 0);
		}	
	}
	
	/**
	 * This isn't for making a rank from the outputted columns; this gets the subject team's rank from a given
	 * table, grouped by rankSelect, for filling a column in the current equation.
	 *
	 * The generated sql contains ${COMP} and ${TEAM} placeholders for the competitions and team to filter on.
	 *
	 * rankDescend: true if higher values get a better rank (for the stat under "table"). Example: passing
	 * yards - true. Turnovers - false.
	 */
	public static class RankColumn extends Column implements NoOpponentColumn {
		
		public RankColumn(String header, String sqlLabel, String rankExpression, String rankSelect, String rankTable, boolean rankDescend, int width) {
			// ${COMP} and ${TEAM} must be replaced before execution. With rankDescend false no
			// direction is added, so the order is ascending.
			super(header, sqlLabel,
				"(select Rank from (select ROWNUM() Rank, * from " + 
				"(select TS." + rankSelect + ", SUM(" + rankExpression + ") PtsTot " + 
				"from " + rankTable + " as TS " +
				"where TS.competitionid in (${COMP}) " +
				"group by TS." + rankSelect + " order by PtsTot " + (rankDescend ? "DESC" : "")+
				")) as F inner join Team as T on F." + rankSelect + "=T.id where T.Name='${TEAM}')",
				"(select Rank from (select ROWNUM() Rank, * from " + 
				"(select TS." + rankSelect + ", AVG(1.0*" + rankExpression + ") PtsTot " + 
				"from " + rankTable + " as TS " +
				"where TS.competitionid in (${COMP}) " +
				"group by TS." + rankSelect + " order by PtsTot " + (rankDescend ? "DESC" : "")+
				")) as F inner join Team as T on F." + rankSelect + "=T.id where T.Name='${TEAM}')", width);
		}
		
		public RankColumn(String header, String sqlLabel, String rankSelect, String rankExpression, String rankTable, boolean rankDescend) {
			this(header, sqlLabel, rankExpression, rankSelect, rankTable, rankDescend, 50);
		}
		
		public RankColumn(String header, String rankExpression, String rankSelect, String rankTable, boolean rankDescend, int width) {
			this(header, header, rankExpression, rankSelect, rankTable, rankDescend, width);
		}
		
		public RankColumn(String header, String rankExpression, String rankSelect, String rankTable, boolean rankDescend) {
			this(header, header, rankExpression, rankSelect, rankTable, rankDescend, 50);
		}
	}

	/**
	 * Player passer rating computed in SQL, using the NFL or NCAA formula depending on the league.
	 */
	public static class PlayerPassRating extends Column {
		
		public PlayerPassRating(String header, int width) {
			super(header, header, "''", width);
		}
		
		@Override
		public String getSqlAvg(QueryBuilder query) {
			if("NFL".equals(query.getClient().getLeagueResolved())) {
				// Each of the four terms is clamped to 0 to 2.375 by bracket; their sum times
				// 100/6 gives the rating, at most 158.3.
				return "ROUND((bracket(((100.0*AVG(1.0*STATS.Completions)"
						+ "/AVG(1.0*STATS.Attempts))-30)*.05, 0, 2.375)+bracket(((AVG(1.0*STATS.Yards)/AVG(1.0*STATS.Attempts))-3)*.25, 0, 2.375)"
						+ "+bracket(20.0*AVG(1.0*STATS.Touchdowns)/AVG(1.0*STATS.Attempts), 0, 2.375)+bracket(2.375 - "
						+ "(AVG(1.0*STATS.Interceptions)/AVG(1.0*STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
		
			} else if ("NCAA".equals(query.getClient().getLeagueResolved())){
				// Any league other than NFL or NCAA yields an empty literal.
				return "ROUND(((AVG(1.0*STATS.Yards)*8.4) + (AVG(1.0*STATS.Touchdowns)*330) "
						+ "+ (AVG(1.0*STATS.Completions)*100) - (AVG(1.0*STATS.Interceptions)*200))/AVG(1.0*STATS.Attempts), 1)";
			}
			else 
				return "''";
		}
		
		@Override
		public String getSqlSum(QueryBuilder query) {
			if("NFL".equals(query.getClient().getLeagueResolved())) {
				return "ROUND((bracket(((100.0*SUM(STATS.Completions)"
						+ "/SUM(STATS.Attempts))-30)*.05, 0, 2.375)+bracket(((1.0*SUM(STATS.Yards)/SUM(STATS.Attempts))-3)*.25, 0, 2.375)"
						+ "+bracket(20.0*SUM(STATS.Touchdowns)/SUM(STATS.Attempts), 0, 2.375)+bracket(2.375 - "
						+ "(1.0*SUM(STATS.Interceptions)/SUM(STATS.Attempts) * 25), 0, 2.375))*100/6, 1)";
		
			} else if("NCAA".equals(query.getClient().getLeagueResolved())){
				return "ROUND(((SUM(STATS.Yards)*8.4) + (SUM(STATS.Touchdowns)*330) "
						+ "+ (SUM(STATS.Completions)*100) - (SUM(STATS.Interceptions)*200))/SUM(STATS.Attempts), 1)";
			} else
				return "''";
		}
	}

	/**
	 * Traditional quarterback rating, but applied to team stats.
	 */
	public static class TeamPassRating extends Column implements NoOpponentColumn {

		public TeamPassRating(String header, int width) {
			super(header, header, "''", width);
		}

		@Override
		public String getSqlAvg(QueryBuilder query) {
			if ("NFL".equals(query.getClient().getLeagueResolved())) {
				return "ROUND((bracket(((100.0*AVG(1.0*STATS.PassCompletions)"
						+ "/AVG(1.0*STATS.PassAttempts))-30)*.05, 0, 2.375)+bracket(((AVG(1.0*STATS.PassYards)/AVG(1.0*STATS.PassAttempts))-3)*.25, 0, 2.375)"
						+ "+bracket(20.0*AVG(1.0*STATS.PassTouchdowns)/AVG(1.0*STATS.PassAttempts), 0, 2.375)+bracket(2.375 - "
						+ "(AVG(1.0*STATS.InterceptionsLost)/AVG(1.0*STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";

			} else if ("NCAA".equals(query.getClient().getLeagueResolved())) {
				// The NCAA branch reads the team pass field names, like the NFL branch.
				return "ROUND(((AVG(1.0*STATS.PassYards)*8.4) + (AVG(1.0*STATS.PassTouchdowns)*330) "
						+ "+ (AVG(1.0*STATS.PassCompletions)*100) - (AVG(1.0*STATS.InterceptionsLost)*200))/AVG(1.0*STATS.PassAttempts), 1)";
			} else
				return "''";
		}

		@Override
		public String getSqlSum(QueryBuilder query) {
			if ("NFL".equals(query.getClient().getLeagueResolved())) {
				return "ROUND((bracket(((100.0*SUM(STATS.PassCompletions)"
						+ "/SUM(STATS.PassAttempts))-30)*.05, 0, 2.375)+bracket(((1.0*SUM(STATS.PassYards)/SUM(STATS.PassAttempts))-3)*.25, 0, 2.375)"
						+ "+bracket(20.0*SUM(STATS.PassTouchdowns)/SUM(STATS.PassAttempts), 0, 2.375)+bracket(2.375 - "
						+ "(1.0*SUM(STATS.InterceptionsLost)/SUM(STATS.PassAttempts) * 25), 0, 2.375))*100/6, 1)";

			} else if ("NCAA".equals(query.getClient().getLeagueResolved())) {
				return "ROUND(((SUM(STATS.PassYards)*8.4) + (SUM(STATS.PassTouchdowns)*330) "
						+ "+ (SUM(STATS.PassCompletions)*100) - (SUM(STATS.InterceptionsLost)*200))/SUM(STATS.PassAttempts), 1)";
			} else
				return "''";
		}
	}

	/**
	 * Marker interface for columns that have no opponent counterpart.
	 */
	public interface NoOpponentColumn extends com.wellarel.fastscout.stats.StatColumns.NoOpponentColumn {}
	
	/**
	 * Hide certain StatsClient properties that should stay constant through a stats engine
	 * sequence (or at least produce similar results when called to mimic the desired type).
	 */
	private static class StatsClientProxy implements StatsClient {
		
		StatsClient proxied;
		
		StatType type;
		
		String team, player;
		
		boolean teamProxy = false, playerProxy = false;
		
		StatsClientProxy(StatsClient client, String team) {
			proxied = client;
			this.team = team;
			teamProxy = true;
		}
		/**
		 * player can be null to "remove" the player info
		 */
		public StatsClientProxy(StatsClient client, String team, String player) {
			proxied = client;
			this.team = team;
			this.player = player;
			teamProxy = playerProxy = true;
		}
		
		StatsClientProxy(StatsClient client, StatType type) {
			proxied = client;
			this.type = type;
		}
		
		@Override
		public Scope getScope() {
			return proxied.getScope();
		}
		
		@Override
		public StatType getStatType() {
			if(type != null)
				return type;
			else
				return proxied.getStatType();
		}
		
		@Override
		public String getTeam() {
			if(teamProxy)
				return team;
			else
				return proxied.getTeam();
		}
		
		@Override
		public List<Integer> getPlayerGroup() {
			// Only a team proxy with a null team drops the player group; every other case passes
			// it through.
			if(!teamProxy || team != null)
				return proxied.getPlayerGroup();
			else {
				return null;
			}
		}

		@Override
		public QueryManager getQueryManager() {
			return proxied.getQueryManager();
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
			if(playerProxy)
				return player;
			else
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

		@Override
		public void statClicked(IStatsBlock block, MouseEvent e) {
			proxied.statClicked(block, e);
		}

		@Override
		public boolean canDeffer() {
			return proxied.canDeffer();
		}

		@Override
		public String getMode() {
			return proxied.getMode();
		}

		@Override
		public boolean forcePlainHeaderText() {
			// Always false, regardless of the proxied client.
			return false;
		}
	}
}
