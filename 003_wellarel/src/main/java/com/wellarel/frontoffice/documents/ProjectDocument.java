/*
 * Ties a stats document to the players of a project. The `PlayerSet` is built lazily from this
 * document on first use and then reused, so `listPlayers`, `getPlayerTeam` and the stats client
 * all work from the same set. `listPlayers` narrows the shared player-list SQL to the set's
 * player-season ids. `getPlayerTeam` looks up a listed player's team within the document's league.
 * `getStatsClient` exposes the league, season and the set's ids to the stats layer and leaves
 * every other setting null or false.
 */
package com.wellarel.frontoffice.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.exceptions.MissingDocumentException;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.frontoffice.PlayerSet;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom implementation of document class.
 */
public class ProjectDocument extends Document
{

	/**
	 * Null until the first `getPlayerSet` call, which creates the set from this document.
	 */
	private PlayerSet players;

	public ProjectDocument(DataTree data)
	{
		super(data);
	}

	public ProjectDocument(String uid) throws MissingDocumentException
	{
		super(uid);
	}

	@Override
	public String getTeam()
	{
		return null;
	}

	@Override
	public void setTeam(String team)
	{
	}

	@Override
	public List<String> listPlayers(
		ArrayList<String> positions,
		boolean allSeasons,
		boolean includeInactive)
	{
		// The appender adds a clause that keeps only rows whose `PlayerSeason.Id` is among the
		// set's player-season ids, so the list holds only project players.
		StringBuilder sql = buildPlayerListSQL(positions, includeInactive,
			new Appender()
			{
				public void appendTo(StringBuilder sql)
				{
					sql.append(" and PlayerSeason.Id in (").append(
						Query.toSqlIdSet(
							getPlayerSet().getPlayerPSIds())).append(")\n");
				}
			});
		// Any exception from the query is swallowed, so callers get an empty list rather than an
		// error when the query fails.
		try {
			return StatsManager.queryList(sql.toString(), getLeague());
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * Lazy creation with no locking; the first caller builds the set and later callers get that
	 * same instance.
	 */
	public PlayerSet getPlayerSet()
	{
		if (players == null) {
			players = new PlayerSet(this);
		}
		return players;
	}

	/**
	 * Returns null when the name is not in the set. Otherwise it returns the team linked to that
	 * player's `PlayerSeason` id, restricted to the league whose `Nick` matches the document's
	 * league, which is passed as a bound parameter.
	 */
	public String getPlayerTeam(String playerName)
	{
		PlayerSet.Player player = getPlayerSet().find(playerName);
		if (player != null) {
			return StatsManager.queryString("select Team.Name " +
				"from Team " +
				" inner join PlayerSeason" +
				" on Team.id=PlayerSeason.TeamId" +
				" inner join League on Team.LeagueId=League.Id " +
				"where PlayerSeason.id=" + player.getPSId() +
				" and League.Nick=?", getLeague());
		} else {
			return null;
		}
	}

	@Override
	public StatsClient getStatsClient()
	{
		// Only league, resolved league, season and player group carry values. The player group is
		// the project's player-season ids, and clicks on stats are ignored.
		return new StatsClient()
		{
			public String getMode()
			{
				return null;
			}


			public StatType getStatType()
			{
				return null;
			}


			public Scope getScope()
			{
				return null;
			}


			public String getView()
			{
				return null;
			}


			public String getSortColumn()
			{
				return null;
			}


			public boolean isSortDescending()
			{
				return false;
			}


			public String getLeague()
			{
				return ProjectDocument.this.getLeague();
			}

			// Resolves to the same value as `getLeague`, which is the document's league.
			public String getLeagueResolved()
			{
				return getLeague();
			}


			public String getTeam()
			{
				return null;
			}


			public List<Integer> getPlayerGroup()
			{
				return getPlayerSet().getPlayerPSIds();
			}


			public String getSeason()
			{
				return ProjectDocument.this.getSeason();
			}


			public String getPhase()
			{
				return null;
			}


			public boolean isTemplate()
			{
				return false;
			}


			public boolean forcePlainHeaderText()
			{
				return false;
			}


			public Splits getSplits()
			{
				return null;
			}


			public String getPlayer()
			{
				return null;
			}


			public String getScout()
			{
				return null;
			}


			public boolean canDeffer()
			{
				return false;
			}


			public void statClicked(StatsBlock stats, MouseEvent e)
			{
			}
		};
	}
}
