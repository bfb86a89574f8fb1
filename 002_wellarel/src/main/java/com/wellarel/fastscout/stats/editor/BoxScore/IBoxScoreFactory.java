package com.wellarel.fastscout.stats.editor.BoxScore;

import java.util.List;

import javax.swing.JTable;

public interface IBoxScoreFactory {
	
	// Create a player box score for the specified player
	IBoxScoreData createPlayerBoxScore(PlayerInfoEx playerInfo);
	
	// Create a player box score table.
	PlayerBoxScoreTable createPlayerBoxScoreTable(List<PlayerBoxScore> listPlayerBoxScores);
	
	// Create a home/away team box score for the specified home/away team
	IBoxScoreData createTeamBoxScore(TeamInfoEx teamInfo);
	
	JTable createTeamBoxScoreTable(List<PlayerBoxScore> listPlayerBoxScores);
}
