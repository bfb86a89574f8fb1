/*
 * Produces stats from the sport's StatDefinitions blocks and, for NBA teams, corrects by-player
 * results for traded players. After the team-level query, buildResultMap runs
 * requeryTradedPlayers, which sets currentPlayer to each traded player in turn and reruns the
 * query, merging the rows into one keyed result. getEffectiveParams reads currentPlayer to pick
 * the player include and player for each run. A game type override, when present, replaces the
 * phase in both parameter classes. The traded-player set is loaded lazily and then shared by every
 * query of this processor.
 */
package com.wellarel.fastscout.stats.engine2;

import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.StoredStatParams;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AlternateStatProcessor extends DefaultStatProcessor {
	/**
	 * Stays null until the first NBA lookup in isTradedPlayer fills it, and this class never
	 * resets it afterwards.
	 */
	private Set<String> tradedPlayers = null;

	public AlternateStatProcessor(Document	document) {
		super(document);
	}

	@Override
	protected Map<String, IStatsBlock> getBlockMap() {
		return StatDefinitions.getBlockMap(sport);
	}

	@Override
	public ParametrizedCachedQuery createParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
		return new AlternateParametrizedCachedQuery(baseRef);
	}

	protected class AlternateParametrizedCachedQuery extends ParametrizedCachedQuery {
		// The player include actually used for the query; traded players are requeried one by one
		// and their results merged in.
		private StatsClient.PlayerInclude realPlayerInclude;
		/**
		 * Null during the team-level query and set by requeryTradedPlayers before each per-player
		 * rerun. A non-null value also stops buildResultMap from starting another requery inside
		 * the rerun.
		 */
		private String currentPlayer;

		AlternateParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
			super(baseRef);
		}

		@Override
		@NotNull
		protected StatsClient getEffectiveParams() {
			StoredStatParams storedParameters = getStoredParameters();
			StatsClient effectiveParams = null;
			// Starts from the stored include. An override forces CURRENT, and CURRENT becomes
			// TOTAL when the document season differs from the player season (e.g. season 2023
			// against player season 2022).
			realPlayerInclude = storedParameters.getSplits().getPlayerInclude();

			if (hasTradedPlayerOverride()) {
				realPlayerInclude = StatsClient.PlayerInclude.CURRENT;
			} else if (realPlayerInclude == StatsClient.PlayerInclude.CURRENT &&
					!docParams.getSeason().equals(docParams.getPlayerSeason())) {
				realPlayerInclude = StatsClient.PlayerInclude.TOTAL;
			}

			// Outside CURRENT, the team-level query with no player, or with the "CURRENT PLAYER"
			// placeholder, runs as CURRENT. A traded-player rerun uses realPlayerInclude for that
			// player. All other cases fall through to a null include.
			if (realPlayerInclude != StatsClient.PlayerInclude.CURRENT) {
				if (currentPlayer == null && (docParams.getPlayer() == null || docParams.getPlayer().equals("CURRENT PLAYER"))) {
					effectiveParams = new AlternateCombinedStatParams(storedParameters, StatsClient.PlayerInclude.CURRENT);
				} else if (currentPlayer != null) {
					effectiveParams = new AlternateCombinedStatParams(storedParameters, realPlayerInclude, currentPlayer);
				}
			}
			if (effectiveParams == null) {
				effectiveParams = new AlternateCombinedStatParams(storedParameters, null);
			}
			return effectiveParams;
		}

		@Override
		public CachedQueryResult buildResultMap(ResultSet results) throws SQLException {
			CachedQueryResult result = super.buildResultMap(results);
			// Only by-player, non-CURRENT team-level queries are requeried.
			if (byPlayer && realPlayerInclude != StatsClient.PlayerInclude.CURRENT && currentPlayer == null) {
				result = requeryTradedPlayers((MappedResultSet) result);
			}
			return result;
		}

		private CachedQueryResult requeryTradedPlayers(MappedResultSet queryResult) throws SQLException {
			MappedValuesQueryResult newResult = null;
			for (String player : getCurrentDocument().getFullDocument().listPlayers(null, false, true)) {
				if (isTradedPlayer(player)) {
					if (newResult == null) {
						// Created only when a traded player turns up, so queryResult is returned
						// untouched when there is none.
						newResult = new MappedValuesQueryResult(queryResult);
					}
					currentPlayer = player;
					// A rerun's rows are merged only when runQuery reports success.
					if (runQuery(docParams)) {
						newResult.storeResults((MappedResultSet) getQueryResult());
					}
				}
			}
			return newResult != null ? newResult : queryResult;
		}

		private class MappedValuesQueryResult implements CachedQueryResult {
			private Map<String, Map<String, Object>> data = new HashMap<>();

			MappedValuesQueryResult(MappedResultSet basis) throws SQLException {
				storeResults(basis);
			}

			/**
			 * Rewinds before copying the rows and closes the source afterwards. A later row with
			 * the same key replaces an earlier one, so per-player rows overwrite the team-query
			 * row. Column labels are uppercased so they match the uppercased stat name in
			 * getValue.
			 */
			void storeResults(MappedResultSet mappedResults) throws SQLException {
				ResultSet rs = mappedResults.getResultSet();
				rs.beforeFirst();
				ResultSetMetaData metaData = rs.getMetaData();
				while (rs.next()) {
					String key = getKeyForRecord(rs);
					Map<String, Object> record = new HashMap<>();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						record.put(metaData.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					data.put(key, record);
				}
				mappedResults.close();
			}

			@Override
			public String getValue(CachedQueryRef qry, String player, String competition) throws SQLException {
				// Player and competition are concatenated, e.g. "A" and "X" give "AX". Either one
				// alone is used as the key when the other is null.
				String key = player != null ? (competition != null ? player + competition : player) : competition;
				Map<String, Object> record = data.get(key);
				return record == null ? null : StatsManager.format(record.get(qry.getStatName().toUpperCase()));
			}

			@Override
			public int size() {
				return data.size();
			}

			@Override
			public void close() throws SQLException {
				// Nothing to do
			}
		}

		private class AlternateCombinedStatParams extends CombinedStatParams {
			private final StatsClient.PlayerInclude playerInclude;

			// Special case of two below with player==null
			AlternateCombinedStatParams(StatsClient baseParams, StatsClient.PlayerInclude playerInclude) {
				this(baseParams, playerInclude, null);
			}

			AlternateCombinedStatParams(StatsClient baseParams, StatsClient.PlayerInclude playerInclude, String player) {
				super(baseParams, docParams, player);
				this.playerInclude = playerInclude;
			}

			@Override
			public String getPhase() {
				return hasGameTypeOverride() ? getGameTypeOverride() : super.getPhase();
			}

			@Override
			protected CombinedStatSplits createCombinedStatSplits(StatsClient.Splits baseSplits) {
				return new CombinedStatSplits(baseSplits) {
					@Override
					public StatsClient.PlayerInclude getPlayerInclude() {
						// A null include defers to the base splits' include.
						return AlternateCombinedStatParams.this.playerInclude == null ? super.getPlayerInclude()
								: AlternateCombinedStatParams.this.playerInclude;
					}
				};
			}
		}
	}

	@Override
	@NotNull
	protected CombinedStatParams getCombinedStatParams(StatsClient params, StatsClient docParams, String player) {
		return new CombinedStatParams(params, docParams, player) {
			@Override
			public String getPhase() {
				return hasGameTypeOverride() ? getGameTypeOverride() : super.getPhase();
			}
		};
	}

	@Override
	protected String applyOverrides(String sql, boolean isParametrized) {
		// Overrides are applied only to non-parametrized SQL; parametrized SQL is returned as is.
		if (!isParametrized) {
			return super.applyOverrides(sql, false);
		}
		return sql;
	}

	private boolean isTradedPlayer(String player) throws SQLException {
		// Non-NBA leagues return false before the traded-player query is ever run.
		if (!docParams.getLeagueResolved().equals("NBA")) {
			// Traded players are only looked up for the NBA
			return false;
		}
		if (tradedPlayers == null) {
			tradedPlayers = initTradedPlayers();
		}
		return tradedPlayers.contains(player);
	}

	private Set<String> initTradedPlayers() throws SQLException {
		// Selects each player on the document's team and season whose competition stats in that
		// season carry a different team id. GROUP BY gives one row per player.
		return new HashSet<>(StatsManager.queryListNoLocking("""
						SELECT Player.Name FROM Player
						 INNER JOIN PlayerSeason ON PlayerSeason.PlayerId = Player.Id
						 INNER JOIN Team ON PlayerSeason.TeamId = Team.Id
						 INNER JOIN Season ON PlayerSeason.SeasonId = Season.Id
						 INNER JOIN League ON Team.LeagueId = League.Id
						 INNER JOIN CompetitionPlayerStats AS PStat ON PStat.PlayerId = Player.Id
						 INNER JOIN Competition ON PStat.CompetitionId = Competition.Id AND Competition.SeasonId = Season.Id
						WHERE League.Nick=?
						 AND Team.Name=?
						 AND Season.Name=?
						 AND PStat.TeamId<>Team.Id
						GROUP BY Player.Id""",
				docParams.getLeagueResolved(), docParams.getTeam(), docParams.getSeason()));
	}
}
