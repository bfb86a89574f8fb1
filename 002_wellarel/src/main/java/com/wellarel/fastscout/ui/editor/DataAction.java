package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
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

public class DataAction extends StyledEditorKit.StyledTextAction {

	public DataAction() {
		super("insert-data");
	}

	/**
	 * Gets the displayable representation of this action.
	 * @return the string "Insert Data"
	 */
	public String toString() {
		return "Insert Data";
	}

	/**
	 * The operation to perform when this action is triggered.
	 */
	public void actionPerformed(ActionEvent ae) {
		JTextComponent editor = getTextComponent(ae);
		if (editor instanceof HtmlEditor) {
			openStatsWindow(editor, null);
		} else {
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"Please first place the cursor in the topic where you want to insert a Stat.",
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Opens the stats viewer, either for topic defaults or for the current document.
	 * @param editor the editor receiving the stat
	 * @param qname the stat to edit, or null to insert a new one
	 */
	public static void openStatsWindow(JTextComponent editor, String qname) {
		StatsLauncher launcher = Commons.getInstance(StatsLauncher.class);
		TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, editor);
		if (tdd != null) {
			// A player context is a personnel or player-table element being edited in the defaults
			// dialog.
			boolean player = tdd.getElement() instanceof PersonnelElement ||
				tdd.getElement() instanceof PlayerTableElement;
			boolean competitionView = tdd.getElement() instanceof CompetitionTableElement ||
				GraphicsUtil.getComponentAncestor(PersonnelElement.RecentGamesPanel.class, editor) != null;
			launcher.showDefaultsViewer(editor, player, competitionView, qname);
		} else {
			MainApp.getInstance();
			Document doc = MainApp.getCurrentDocument();
			if (doc == null) return;
			String player = getCurrentPlayer();
			launcher.showStatsViewer(editor, doc, player, qname);
		}
	}

	/**
	 * Returns the player node selected in tree, if any.
	 */
	public static String getCurrentPlayer() {
		String player = null;
		Node currentNode = ApplicationFrame.getTopicTree().getSelectedNode();
		if (currentNode instanceof TopicChildLeaf) {
			player = PersonnelElement.stripJerseyNumber(currentNode.getLabel());
		}
		return player;
	}
}
