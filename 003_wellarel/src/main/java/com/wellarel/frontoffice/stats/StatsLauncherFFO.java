/*
 * Opens `StatsViewerFFO` dialogs on the application frame. `showStatsViewer` gives the viewer the
 * document's league and season and a `PlayerSet` built from that document. `showDefaultsViewer`
 * opens the viewer in template mode with placeholder league and season strings and an empty set.
 * Neither method uses `qname`.
 */
package com.wellarel.frontoffice.stats;

import com.wellarel.commons.Commons;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.stats.StatsViewer;
import com.wellarel.frontoffice.PlayerSet;

import javax.swing.text.JTextComponent;

/**
 * Implementation of default stats launcher provides limited functionality for
 * stats table insertion in FFO.
 */
public class StatsLauncherFFO implements StatsLauncher
{

	public void showStatsViewer(JTextComponent editor,
		Document doc,
		String player,
		String qname)
	{
		StatsViewer viewer =
			new StatsViewerFFO(Commons.getAppFrame(),
				editor,
				doc.getLeague(),
				doc.getSeason(),
				new PlayerSet(doc),
				player,
				false, false);
		viewer.setVisible(true);
	}


	public void showDefaultsViewer(JTextComponent editor, boolean isPlayer, boolean isCompetitionView, String qname)
	{
		// A player placeholder is passed only when `isPlayer` is true. With null, the viewer has
		// no fixed player and can show its own player picker.
		StatsViewer viewer =
			new StatsViewerFFO(Commons.getAppFrame(),
				editor,
				"CURRENT LEAGUE",
				"CURRENT SEASON",
				new PlayerSet(),
				isPlayer ? "CURRENT PLAYER" : null,
				true, isCompetitionView);
		viewer.setVisible(true);
	}
}
