/*
 * Full document that serves as its own full form and gives its league, team and seasons to the
 * stats layer through a StatsClient. It also lists player names by querying with a team filter and
 * an optional season filter. The stats client and the player query read the same league, team and
 * season accessors.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class ScoutFullDocument extends AbstractFullDocument {

	public ScoutFullDocument(DataTree data, Project project) {
		super(data, project);
	}
	
	@Override
	public FullDocument getFullDocument() {
		return this;
	}



	@Override
	public StatsClient getStatsClient() {
		// Each call builds a new anonymous client with no state of its own, which forwards to the
		// enclosing document, so later changes to the document show up in its reads.
		return new StatsClient() {

			@Override
			public QueryManager getQueryManager() {
				return ScoutFullDocument.this.getQueryManager();
			}

			@Override
			public String getMode() {

				return null;
			}

			@Override
			public StatType getStatType() {

				return null;
			}

			@Override
			public Scope getScope() {

				return null;
			}

			@Override
			public String getView() {

				return null;
			}

			@Override
			public String getSortColumn() {

				return null;
			}

			@Override
			public boolean isSortDescending() {

				return false;
			}

			@Override
			public String getLeague() {

				return ScoutFullDocument.this.getLeague();
			}

			@Override
			public String getLeagueResolved() {
				// Gives the same value as getLeague, with no further resolution.
				return getLeague();
			}

			@Override
			public String getTeam() {

				return ScoutFullDocument.this.getTeam();
			}

			@Override
			public List<Integer> getPlayerGroup() {
				return null;
			}

			@Override
			public String getSeason() {
				// Stat season and player season come from two different accessors, getStatSeason
				// and getSeason.
				return ScoutFullDocument.this.getStatSeason();
			}

			@Override
			public String getPlayerSeason() {
				return ScoutFullDocument.this.getSeason();
			}

			@Override
			public String getPhase() {

				return null;
			}

			@Override
			public boolean isTemplate() {

				return false;
			}

			@Override
			public boolean forcePlainHeaderText() {

				return false;
			}

			@Override
			public Splits getSplits() {

				return null;
			}

			@Override
			public String getPlayer() {

				return null;
			}

			@Override
			public String getScout() {

				return null;
			}

			@Override
			public boolean canDeffer() {

				return false;
			}

			@Override
			public void statClicked(IStatsBlock stats, MouseEvent e) {

			}
		};

	}

	@Override
	public List<String> listPlayers(ArrayList<String> positions, final boolean allSeasons, boolean includeInactive) {
		// The appender adds a team placeholder and, unless allSeasons is set, a season placeholder
		// after the base query.
		StringBuilder sql = buildPlayerListSQL(positions, includeInactive, new Appender() {
			@Override
			public void appendTo(StringBuilder builder) {
				builder.append(" and Team.Name=?");
				if (!allSeasons) {
					builder.append(" and Season.Name=?");
				}
				builder.append("\n");
			}
		});
		try {
			// Arguments are bound in order and must match the placeholders: with allSeasons the
			// query gets league and team, otherwise league, team and season.
			if (allSeasons) {
				return StatsManager.queryList(sql.toString(), getLeague(), getTeam());
			} else {
				return StatsManager.queryList(sql.toString(), getLeague(), getTeam(), getSeason());

			}
		}
		catch (Exception e) {
			// Any query failure yields an empty list, so callers see the same result as for a team
			// with no players.
			return new ArrayList<String>();
		}
	}

}
