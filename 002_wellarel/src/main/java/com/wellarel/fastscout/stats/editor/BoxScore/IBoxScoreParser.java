package com.wellarel.fastscout.stats.editor.BoxScore;

import com.wellarel.commons.util.ArrayList2D;

import java.util.List;

public interface IBoxScoreParser {
	
	// Fetch data for player box scores from the clipboard
	ArrayList2D<String> fetchClipboardDataForPlayerBoxScores();
	
	// Parse data and generate player box scores
	List<PlayerBoxScore> parsePlayerBoxScores(ArrayList2D<String> clipboardData);
}
