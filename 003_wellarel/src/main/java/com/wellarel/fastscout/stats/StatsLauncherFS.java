/*
 * Opens a StatsViewer over the application frame, configured by a StandardStatsViewerContext. The
 * dialog title uses the edit wording when a qname is given and the insert wording when it is null.
 * Document stats take league, season and team from the Document. Default stats take league and
 * team from Data, with fixed placeholder strings for season and player.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;

import javax.swing.text.JTextComponent;

public class StatsLauncherFS implements StatsLauncher
{
	public void showStatsViewer(JTextComponent editor, Document doc, String player, String qname)
	{
		StatsViewer viewer = new StatsViewer(
						Commons.getAppFrame(), new StandardStatsViewerContext(editor, qname != null ? "Edit Stat" : "Insert Stat", doc.getLeague(), doc.getSeason(), doc.getTeam(),
						player, null, qname, false, false));
		viewer.setVisible(true);
	}

	public void showDefaultsViewer(JTextComponent editor, boolean isPlayer, boolean isCompetitionView, String qname)
	{
		StatsViewer viewer = new StatsViewer(
						Commons.getAppFrame(), new StandardStatsViewerContext(editor, qname != null ? "Edit Default Stat" : "Insert Default Stat", Data.getLeague(), "CURRENT SEASON", Data.getTeam(), isPlayer ? "CURRENT PLAYER" : null,
						null, qname, true, isCompetitionView));
		viewer.setVisible(true);
	}
}
