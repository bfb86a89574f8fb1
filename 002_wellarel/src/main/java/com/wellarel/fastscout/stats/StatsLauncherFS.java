/*
 * Opens a StatsViewer over the application frame, built from a StandardStatsViewerContext whose
 * title says Edit when a qname is given and Insert otherwise.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;

import javax.swing.text.JTextComponent;

public class StatsLauncherFS implements StatsLauncher {

	@Override
	public void showStatsViewer(JTextComponent editor, Document doc, String player, String qname) {
			StatsViewer viewer = new StatsViewer(
					Commons.getAppFrame(), 
					new StandardStatsViewerContext(editor, qname != null ? "Edit Stat" : "Insert Stat", 
							doc.getLeague(), doc.getStatSeason(), doc.getTeam(), player, null, qname, false, false, doc.getFullDocument().getQueryManager()));

			viewer.setVisible(true);
	}

	@Override
	public void showDefaultsViewer(JTextComponent editor, boolean isPlayer, boolean isCompetitionView, String qname) {
		// Defaults use the user's own team and league with the literal season "CURRENT SEASON"
		// and, for player views, player "CURRENT PLAYER"; unlike showStatsViewer it passes true
		// and isCompetitionView as the two flags.
		StatsViewer viewer = new StatsViewer(
				Commons.getAppFrame(), 
				new StandardStatsViewerContext(editor, qname != null ? "Edit Default Stat" : "Insert Default Stat", 
						MainApp.getInstance().getMyTeamManager().getLeague(), "CURRENT SEASON", MainApp.getInstance().getMyTeamManager().getTeamName(),
						isPlayer ? "CURRENT PLAYER" : null, null, qname, true, isCompetitionView, MainApp.getProject().getQueryManager()));

		viewer.setVisible(true);
	}

}
