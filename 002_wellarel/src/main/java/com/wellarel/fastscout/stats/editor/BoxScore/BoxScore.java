/*
 * Carries one game's box score between the editor's parts. The competition and season ids are
 * fixed at construction. The home and away teams, player box score lists and team box scores start
 * null and are filled in through setters. BoxScoreParserDialog reads the two teams from it to
 * label its radio buttons and to match pasted player names against each roster.
 */
package com.wellarel.fastscout.stats.editor.BoxScore;

import java.util.List;

public class BoxScore {
	
	private int competitionId;		// The competition id
	private int seasonId;			// The season id
	private TeamInfoEx homeTeam;		// The home team
	private TeamInfoEx awayTeam;		// The away team
	private List<PlayerBoxScore> homePlayerBoxScores;	// A list of home player box scores
	private List<PlayerBoxScore> awayPlayerBoxScores;	// A list of away player box scores
	private TeamBoxScore homeTeamBoxScore; // Home team box score
	private TeamBoxScore awayTeamBoxScore; // Away team box score
	
	/**
	 * Only the ids are set here. Both teams must be supplied through setHomeTeam and setAwayTeam
	 * before this object reaches BoxScoreParserDialog, whose constructor calls getDisplayName on
	 * each.
	 */
	public BoxScore(int competitionId, int seasonId) {
		this.competitionId = competitionId;
		this.seasonId = seasonId;
	}
	
	public int getCompetitionId() {
		return competitionId;
	}
	public int getSeasonId() {
		return seasonId;
	}
	public TeamInfoEx getHomeTeam() {
		return homeTeam;
	}
	public void setHomeTeam(TeamInfoEx homeTeam) {
		this.homeTeam = homeTeam;
	}
	public TeamInfoEx getAwayTeam() {
		return awayTeam;
	}
	public void setAwayTeam(TeamInfoEx awayTeam) {
		this.awayTeam = awayTeam;
	}
	public List<PlayerBoxScore> getHomePlayerBoxScores() {
		return homePlayerBoxScores;
	}
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through the
	 * getter.
	 */
	public void setHomePlayerBoxScores(List<PlayerBoxScore> homePlayerBoxScores) {
		this.homePlayerBoxScores = homePlayerBoxScores;
	}
	public List<PlayerBoxScore> getAwayPlayerBoxScores() {
		return awayPlayerBoxScores;
	}
	public void setAwayPlayerBoxScores(List<PlayerBoxScore> awayPlayerBoxScores) {
		this.awayPlayerBoxScores = awayPlayerBoxScores;
	}
	public TeamBoxScore getHomeTeamBoxScore() {
		return homeTeamBoxScore;
	}
	public void setHomeTeamBoxScore(TeamBoxScore homeTeamBoxScore) {
		this.homeTeamBoxScore = homeTeamBoxScore;
	}
	public TeamBoxScore getAwayTeamBoxScore() {
		return awayTeamBoxScore;
	}
	public void setAwayTeamBoxScore(TeamBoxScore awayTeamBoxScore) {
		this.awayTeamBoxScore = awayTeamBoxScore;
	}
}
