/*
 * Action that opens a stats viewer for inserting query results into a rich text editor.
 * actionPerformed accepts only an HtmlEditor and otherwise shows a hint dialog. openStatsWindow
 * chooses the defaults viewer when the editor sits inside a TopicDefaultsDialog, deriving player
 * and competition flags from the dialog's element. Otherwise it opens the regular stats viewer for
 * the current document and the player selected in the topic tree. The static helpers are also
 * called from DataButton and EditSplitsAction.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.CompetitionTableElement;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayerTableElement;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

/**
 * Allows user to insert the result of a performance query into the document.
 */
@SuppressWarnings ( "serial" )
public class DataAction extends StyledEditorKit.StyledTextAction {

	public DataAction() {
		super("insert-data");
	}

	@Override
	public String toString() {
		return "Insert Data";
	}

    // getTextComponent yields the event source when it is a text component, otherwise the focused
    // one; anything other than an HtmlEditor gets the hint message instead.
    public void actionPerformed(ActionEvent e) {
        JTextComponent editor = getTextComponent(e);
        
        if (editor instanceof HtmlEditor) {
            openStatsWindow(editor, null);
        } else {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), 
                "Please first place the cursor in the topic where you want to insert a Stat.", 
                Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Opens the stats viewer for the given editor.
     * @param editor The editor in which to insert the query results.
     */
    public static void openStatsWindow(JTextComponent editor, String qname) {
        StatsLauncher launcher = Commons.getInstance(StatsLauncher.class);
        // qname is handed through unchanged to the viewer; DataButton.editStat passes an existing
        // stat's name to revise it, while new insertions pass null.
        TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, editor);
        if (tdd != null) {
            // The player flag is set for personnel and player table elements; the competition view
            // is used for competition tables or when the editor is nested in a RecentGamesPanel.
            boolean player = tdd.getElement() instanceof PersonnelElement || tdd.getElement() instanceof PlayerTableElement;
            boolean competitionView = tdd.getElement() instanceof CompetitionTableElement || 
                    				  GraphicsUtil.getComponentAncestor(PersonnelElement.RecentGamesPanel.class, editor) != null;
            
            launcher.showDefaultsViewer(editor, player, competitionView, qname);
        } else {
            Document doc = ApplicationFrame.currentDocument();
            // With no defaults dialog and no open document, there is no context for a query, so
            // the action silently does nothing.
            if (doc == null) {
                return;
            }
            
            String player = getCurrentPlayer();
            launcher.showStatsViewer(editor, doc, player, qname);
        }
    }
    
    /** 
     * Returns the player name part from the tree; to enable you to add
     * stats for a particular player.
     */
    public static String getCurrentPlayer() {
        String player = null;
        Node currentNode = ApplicationFrame.getTopicTree().getSelectedNode();
        // Only a child leaf of the topic tree names a player, whose label is returned without its
        // jersey number; any other selection, or none, gives null.
        if (currentNode instanceof TopicChildLeaf) {
            player = PersonnelElement.stripJerseyNumber(currentNode.getLabel());
        }
        return player;
    }
    
}
