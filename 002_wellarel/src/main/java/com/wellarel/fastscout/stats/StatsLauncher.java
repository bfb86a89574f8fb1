/*
 * Opens a stats viewer for inserting or editing a stat in a text editor, either for a document or
 * for defaults.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.documents.Document;

import javax.swing.text.JTextComponent;

public interface StatsLauncher {
	void showStatsViewer(JTextComponent editor, Document document, String player, String qname);

	void showDefaultsViewer(JTextComponent editor, boolean isPlayer, boolean isCompetitionView, String qname);
}
