package com.wellarel.fastscout.stats.editor.BoxScore;

import com.wellarel.commons.util.JavaVersion;

import java.util.List;

import javax.swing.JTable;

/**
 * Player box score table
 * Row sorting is only used on Java 1.6 and later,
 * so we need to build that into this abstraction
 */

public abstract class PlayerBoxScoreTable extends JTable
{
	/**
	 * Checked once per table; when false, view rows are treated as model rows.
	 */
	protected boolean allowSorting = new JavaVersion().isAtLeast(1,6,0,0);
	
	public abstract List<PlayerBoxScore> getPlayerBoxScores();
	public abstract void removeRow(int rowIndex);
	public abstract int getPlayerNameColumnIndex();
	
	@Override
	public int convertRowIndexToModel( final int rowIndex)
	{
		// Without sorting the view and model row indexes are the same, so the index is returned
		// unchanged.
		return allowSorting ? super.convertRowIndexToModel(rowIndex) : rowIndex;
	}

}
