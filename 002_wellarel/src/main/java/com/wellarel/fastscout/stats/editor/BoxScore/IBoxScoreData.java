package com.wellarel.fastscout.stats.editor.BoxScore;

public interface IBoxScoreData {
	
	/**
	 * The column index follows the same numbering as the box score table.
	 */
	Object getBoxScoreData(int columnIndex);	// Public method to get the data value of the specified column index.
	void setBoxScoreData(int columnIndex, Object value);
}
