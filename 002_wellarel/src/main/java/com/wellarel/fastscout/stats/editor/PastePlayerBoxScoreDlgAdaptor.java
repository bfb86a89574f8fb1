/*
 * Builds a box score for one competition from the home and away editors' tables, shows it in a
 * parser dialog, and writes the player stats the user accepts back to the database through
 * BoxScoreSql. showDlg drives the flow: it builds the column map once from the home editor's table
 * model, turns each editor's player names and table rows into TeamInfoEx and PlayerBoxScore lists,
 * and opens the dialog. On confirmation it creates records for players without an id, updates each
 * selected player's stats, the competition result and the team stats, then requeries the chosen
 * editor. The column map is instance state, so later calls and both editors' tables reuse the home
 * editor's first column positions.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.editor.BoxScore.Basketball.BasketballBoxScoreColumn;
import com.wellarel.fastscout.stats.editor.BoxScore.Basketball.BasketballBoxScoreFactory;
import com.wellarel.fastscout.stats.editor.BoxScore.Basketball.BasketballBoxScoreParser;
import com.wellarel.fastscout.stats.editor.BoxScore.Basketball.BasketballPlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.BoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.BoxScoreParserDialog;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerInfoEx;
import com.wellarel.fastscout.stats.editor.BoxScore.TeamInfoEx;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class PastePlayerBoxScoreDlgAdaptor {

	/**
	 * Maps each BasketballBoxScoreColumn id to a table column index found by header text; a
	 * missing or negative index makes that column be skipped when rows are read.
	 */
	private Map<Integer, Integer> mapColumnId2ColumnIndex;
	private BasketballBoxScoreFactory factory = new BasketballBoxScoreFactory();
	private BasketballBoxScoreParser parser = new BasketballBoxScoreParser(factory);
	/**
	 * Built with no connection; showDlg calls setConn before any of its database calls.
	 */
	private BoxScoreSql boxScoreSql = new BoxScoreSql(null);
	
	/**
	 * An id counts as valid when non-negative, so the -1 given by createPlayerInfoEx marks a
	 * player that is not stored yet.
	 */
	private boolean isValidID(int id) {
		return (id >= 0);
	}
	
	/**
	 * Passes no preselected team, so setTeamSelection later receives false and true.
	 */
	public boolean showDlg(BoxScoreEditor homeEditor, BoxScoreEditor awayEditor, Connection conn, int seasonId, int competitionId) {
		return showDlg(homeEditor, awayEditor, conn, seasonId, competitionId, null);
	}
	
	public boolean showDlg(BoxScoreEditor homeEditor, BoxScoreEditor awayEditor, Connection conn, int seasonId, int competitionId, BoxScoreEditor selectTeamEditor) {
		
		boolean bUpdatedBoxScores = false;

		// Negative season or competition ids return false without opening the dialog or touching
		// the database.
		if (!isValidID(seasonId) || !isValidID(competitionId)) {
			return bUpdatedBoxScores;
		}
		
		// Built only on the first call and from the home editor's model; the away table is then
		// read with the same indices.
		if (mapColumnId2ColumnIndex == null) {
			createMap(homeEditor.tableModel);
		}
		
		BoxScore boxScore = new BoxScore(competitionId, seasonId);
		TeamInfoEx teamInfoEx = createTeamInfoEx(homeEditor, true);
		boxScore.setHomeTeam(teamInfoEx);
		teamInfoEx = createTeamInfoEx(awayEditor, false);
		boxScore.setAwayTeam(teamInfoEx);
		List<PlayerBoxScore> playerBoxScores = createPlayerBoxScores(homeEditor.tableModel, boxScore.getHomeTeam());
		boxScore.setHomePlayerBoxScores(playerBoxScores);
		playerBoxScores = createPlayerBoxScores(awayEditor.tableModel, boxScore.getAwayTeam());
		boxScore.setAwayPlayerBoxScores(playerBoxScores);
		
		BoxScoreParserDialog dlg = new BoxScoreParserDialog(ApplicationFrame.getInstance(), boxScore, factory, parser);
		// The first flag is true only when the home editor was passed as the selected team; the
		// second is true only when no editor was passed.
		dlg.setTeamSelection(selectTeamEditor == homeEditor, selectTeamEditor == null);
		dlg.doFetch();
		// If the dialog is not confirmed, nothing is written and false is returned.
		if (dlg.showDialog()) {
			Boolean bHomeTeam = dlg.isHomeTeamSelected();
			BoxScoreEditor selectedBoxScoreEditor = bHomeTeam ? homeEditor : awayEditor;
			int teamId = bHomeTeam ? boxScore.getHomeTeam().getTeamId() : boxScore.getAwayTeam().getTeamId();
			List<PlayerBoxScore> currentPlayerBoxScores = bHomeTeam ? boxScore.getHomePlayerBoxScores() : boxScore.getAwayPlayerBoxScores();
			List<PlayerBoxScore> updatedPlayersBoxScores = dlg.getPlayerBoxScoresSelected();
	
			boxScoreSql.setConn(conn);
			// New player records are created before any stats are written, so the stats update can
			// use the ids that creation gives.
			updatePlayerBoxScores(currentPlayerBoxScores, updatedPlayersBoxScores, seasonId, competitionId, teamId);
			// The competition result takes both teams' ids, while the team stats below are
			// refreshed only for the selected team.
			boxScoreSql.updateCompetitionResult(boxScore.getHomeTeam().getTeamId(), boxScore.getAwayTeam().getTeamId(), competitionId);
			boxScoreSql.updateTeamStats(teamId, competitionId);
			
			// Requerying reloads the table from the database so it shows the stats just stored.
			selectedBoxScoreEditor.tableModel.doQuery();
			selectedBoxScoreEditor.setCompetition(competitionId);
			bUpdatedBoxScores = true;
		}
		
		return bUpdatedBoxScores;
	}
	
	/**
	 * Reads the home or away id and display name from the same editor according to the flag, and
	 * stamps that team id on each player built from the editor's name list; a null list gives a
	 * team with no players and no stats URL.
	 */
	private TeamInfoEx createTeamInfoEx(BoxScoreEditor boxScoreEditor, boolean bHomeTeam) {

		final int teamId = bHomeTeam ? boxScoreEditor.homeTeamId : boxScoreEditor.awayTeamId;
		final String name = boxScoreEditor.getName();
		final String displayName = bHomeTeam ? boxScoreEditor.homeTeam : boxScoreEditor.awayTeam;
		final String urlStats = null;

		List<PlayerInfoEx> allPlayers = new ArrayList<PlayerInfoEx>();
		Vector<BoxScoreEditor.PlayerName> players = boxScoreEditor.playerNames;
		if (players != null) {
			for (BoxScoreEditor.PlayerName playerName : players) {
				PlayerInfoEx playerInfo = createPlayerInfoEx(playerName);
				if (playerInfo != null) {
					playerInfo.setTeamId(teamId);
					allPlayers.add(playerInfo);
				}
			}
		}
				
		return new TeamInfoEx(teamId, name, displayName, urlStats, allPlayers);
	}

	/**
	 * Passes the editor's id first and -1 as the second id, with two null fields and the display
	 * name.
	 */
	private PlayerInfoEx createPlayerInfoEx(BoxScoreEditor.PlayerName playerName) {
		
		final int INVALID_PLAYER_ID = -1;
		
		return new PlayerInfoEx(playerName.id, INVALID_PLAYER_ID, null, null, playerName.name);
	}
	
	/**
	 * Each table row becomes a box score only when its Player cell matches a player of teamInfo;
	 * rows with an unknown name, or a table with no Player column, are skipped.
	 */
	private List<PlayerBoxScore> createPlayerBoxScores(BoxScoreEditor.BoxScoreModel boxScoreModel, TeamInfoEx teamInfo) {
		
		List<PlayerBoxScore> playerBoxScores = new ArrayList<PlayerBoxScore>();
		
		for (int row = 0; row < boxScoreModel.getRowCount(); row++) {
			Integer columnIndex = mapColumnId2ColumnIndex.get(BasketballBoxScoreColumn.NAME.getId());		
			if (columnIndex == null || columnIndex < 0) { continue; }
			String fullName = (String) boxScoreModel.getValueAt(row, columnIndex);
			PlayerInfoEx playerInfo = teamInfo.findPlayer(fullName);
			if (playerInfo == null) { continue; }
			
			PlayerBoxScore playerBoxScore = new BasketballPlayerBoxScore(playerInfo);
			
			// Copies every mapped column's cell into the box score under that column's id.
			for (BasketballBoxScoreColumn column : BasketballBoxScoreColumn.values()) {
				columnIndex = mapColumnId2ColumnIndex.get(column.getId());
				if (columnIndex == null || columnIndex < 0) { continue; }
				Object value = boxScoreModel.getValueAt(row, columnIndex);
				// The MIN cell is stored as text in the table, so it is converted through
				// getSecondsPlayed before being stored under SECONDS_PLAYED.
				if (column == BasketballBoxScoreColumn.SECONDS_PLAYED) {
					value = boxScoreModel.getSecondsPlayed((String)value);
				}
				playerBoxScore.setBoxScoreData(column.getId(), value);			
			}
			
			playerBoxScores.add(playerBoxScore);
		}
		return playerBoxScores;
	}
	
	/**
	 * First pass creates database records for selected players without a valid id and adds a box
	 * score for them to the current list; second pass writes the stats of every selected player.
	 */
	private void updatePlayerBoxScores(List<PlayerBoxScore> currentPlayerBoxScores, 
			List<PlayerBoxScore> updatedPlayersBoxScores, 
			int seasonId,
			int competitionId,
			int teamId) {

		for (PlayerBoxScore updatedPlayerBoxScore : updatedPlayersBoxScores) {
			PlayerInfoEx playerInfo  = updatedPlayerBoxScore.getPlayerInfo();
			String playerFullName = playerInfo != null ? playerInfo.getFullname() : null;
			// Skips players with no name and players that already have an id; an id of 12 is
			// skipped, an id of -1 gets a new record.
			if (StringUtils.isEmpty(playerFullName) || isValidID(playerInfo.getPlayerId())) { continue; }

			boxScoreSql.createNewPlayerRecord(playerInfo, seasonId, competitionId);
			// The id is checked again after createNewPlayerRecord, and the player joins the
			// current list only if it is now non-negative; the second loop still writes that
			// player's stats either way.
			if (!isValidID(playerInfo.getPlayerId())) { continue; }
			currentPlayerBoxScores.add(factory.createPlayerBoxScore(playerInfo));
		}
		
		for (PlayerBoxScore updatedPlayerBoxScore : updatedPlayersBoxScores) {
			// Only checked when assertions are enabled: each selected player must belong to the
			// team being updated.
			assert(teamId == updatedPlayerBoxScore.getPlayerInfo().getTeamId());
			
			boxScoreSql.updatePlayerStats(updatedPlayerBoxScore, teamId, competitionId);
		}
	}
	
	/**
	 * Looks up each stat's header text in the table, so "MIN" maps to SECONDS_PLAYED and "Player"
	 * to NAME; a header the table lacks gives a negative index.
	 */
	private void createMap(BoxScoreEditor.BoxScoreModel boxScoreModel) {
		
		mapColumnId2ColumnIndex = new HashMap<Integer, Integer>();
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.NAME.getId(), boxScoreModel.findColumn("Player"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.GAME_PLAYED.getId(), boxScoreModel.findColumn("G"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.GAME_STARTED.getId(), boxScoreModel.findColumn("GS"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.FIELD_GOALS_MADE.getId(), boxScoreModel.findColumn("FGM"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.FIELD_GOALS_ATTEMPTED.getId(), boxScoreModel.findColumn("FGA"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.THREE_POINTS_MADE.getId(), boxScoreModel.findColumn("3PM"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.THREE_POINTS_ATTEMPTED.getId(), boxScoreModel.findColumn("3PA"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.FREE_THROWS_MADE.getId(), boxScoreModel.findColumn("FTM"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.FREE_THROWS_ATTEMPTED.getId(), boxScoreModel.findColumn("FTA"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId(), boxScoreModel.findColumn("OFF"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId(), boxScoreModel.findColumn("DEF"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.FOULS_PERSONAL.getId(), boxScoreModel.findColumn("PF"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.POINTS.getId(), boxScoreModel.findColumn("PTS"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.ASSISTS.getId(), boxScoreModel.findColumn("AST"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.TURNOVERS.getId(), boxScoreModel.findColumn("TO"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.BLOCKS.getId(), boxScoreModel.findColumn("BLK"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.STEALS.getId(), boxScoreModel.findColumn("STL"));
		mapColumnId2ColumnIndex.put(BasketballBoxScoreColumn.SECONDS_PLAYED.getId(), boxScoreModel.findColumn("MIN"));
	}
}
