/*
 * Opens the front office stats viewer in one of two ways. For a real document it uses the
 * document's league, stat season and players. In template mode it uses placeholder league, season
 * and player text so that default stats can be chosen.
 */
package com.wellarel.frontoffice.stats;

import com.wellarel.commons.Commons;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.stats.StatsViewer;
import com.wellarel.frontoffice.PlayerSet;

import javax.swing.text.JTextComponent;

public class StatsLauncherFFO implements StatsLauncher
{
    @Override
    public void showStatsViewer(JTextComponent editor, Document doc, String player, String qname)
    {
        StatsViewer dialog = new StatsViewerFFO(Commons.getAppFrame(), editor, doc.getLeague(), doc.getStatSeason(), new PlayerSet(doc), player, false, false);
        dialog.setVisible(true);
    }

    @Override
    public void showDefaultsViewer(JTextComponent editor, boolean player, boolean competition, String qname)
    {
        // An empty PlayerSet is passed because there is no document here; qname goes unused in
        // both methods.
        StatsViewer dialog = new StatsViewerFFO(Commons.getAppFrame(), editor, "CURRENT LEAGUE", "CURRENT SEASON", new PlayerSet(), player ? "CURRENT PLAYER" : null, true, competition);
        dialog.setVisible(true);
    }
}
