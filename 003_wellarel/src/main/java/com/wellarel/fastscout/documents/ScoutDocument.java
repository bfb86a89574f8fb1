/*
 * Scopes player queries and stats lookups to the document's own league, team and season.
 * listPlayers adds team and optional season filters to the shared player SQL, and getStatsClient
 * exposes the same three values through a StatsClient whose other settings are empty.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.exceptions.MissingDocumentException;
import com.wellarel.fastscout.stats.StatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class ScoutDocument extends Document {
	
	/**
	 * Wraps existing data; the String constructor instead loads by uid and throws
	 * MissingDocumentException when none is found.
	 */
	public ScoutDocument(DataTree data) {
		super(data);
	}
	
	public ScoutDocument(String uid) throws MissingDocumentException {
		super(uid);
	}

	@Override
	public List<String> listPlayers(final ArrayList<String> positionFilter, final boolean allSeasons, final boolean inactivePlayers) {
		// The appender always adds a team placeholder and adds a season placeholder only when
		// allSeasons is false, matching the extra season argument passed below.
		StringBuilder sql = buildPlayerListSQL(positionFilter, inactivePlayers, new Appender() {

			@Override
			public void appendTo(StringBuilder builder) {
				builder.append(" and Team.Name=?");
				if(!allSeasons)builder.append(" and Season.Name=?");
				builder.append("\n");
			}
			
		});
		
		try{			
			if(allSeasons){
				return StatsManager.queryList(sql.toString(), getLeague(), getTeam());
			}else{
				return StatsManager.queryList(sql.toString(), getLeague(), getTeam(), getSeason());
			}
		} catch(Exception e){	
			return new ArrayList<String>();
		}
	}

	@Override
	public StatsClient getStatsClient() {
		return new StatsClient() {

			public String getMode() {
				return null;
			}

			public StatType getStatType() {
				return null;
			}

			public Scope getScope() {
				return null;
			}

			public String getView() {
				return null;
			}

			public String getSortColumn() {
				return null;
			}

			public boolean isSortDescending() {
				return false;
			}

			public String getLeague() {
				return ScoutDocument.this.getLeague();
			}
			
			public String getLeagueResolved() {
				return getLeague();
			}

			public String getTeam() {
				return ScoutDocument.this.getTeam();
			}

			public List<Integer> getPlayerGroup() {
				return null;
			}

			public String getSeason() {
				return ScoutDocument.this.getSeason();
			}

			public String getPhase() {
				return null;
			}

			public boolean isTemplate() {
				return false;
			}

			public boolean forcePlainHeaderText() {
				return false;
			}

			public Splits getSplits() {
				return null;
			}

			public String getPlayer() {
				return null;
			}

			public String getScout() {
				return null;
			}

			public boolean canDeffer() {
				return false;
			}

			public void statClicked(StatsBlock stats, MouseEvent e) {
			}

		};
	}

}
