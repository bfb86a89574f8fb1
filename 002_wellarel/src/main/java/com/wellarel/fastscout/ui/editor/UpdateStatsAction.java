/*
 * Updates stats for the selected tree node with one StatProcessor: a topic, a topic child leaf, or
 * each topic directly inside a category. actionPerformed asks for confirmation and checks the
 * server, then runs doUpdate in a progress window that cannot be cancelled, and resets the cursor
 * afterwards.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.StyledEditorKit;

public class UpdateStatsAction extends StyledEditorKit.StyledTextAction {
  /**
   * The processor is fixed when the action is built. The no-argument constructor creates it from
   * the topic tree's document at that moment.
   */
  private final StatProcessor processor;


  public UpdateStatsAction() {
    super("update-stats");
    processor = StatProcessorFactory.createStatProcessor(ApplicationFrame.getTopicTree().getDocumentNode().getDocument());
  }


  public UpdateStatsAction(StatProcessor processor) {
    super("update-stats");
    this.processor = processor;
  }


  public String toString() {
    return "Update Stats";
  }


  public void actionPerformed(ActionEvent e) {
    final Node node = ApplicationFrame.getTopicTree().getSelectedNode();

    if (JOptionPane.YES_OPTION == JOptionPane
        .showConfirmDialog(
            ApplicationFrame.getInstance(),
            node instanceof CategoryNode ? "Are you sure you want to update the Stats in all Topics in this Category?" : "Are you sure you want to update the Stats in this Topic?",
            Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {

      // Check the server for a more recent game before updating stats
      Document currentDoc = MainApp.getCurrentDocument();
      if (StatsManager.checkServerForMoreRecentGameBeforeContinuing(currentDoc.getLeague(), currentDoc.getTeam())) {

        try {
          new ProgressWindow("Updating Stats; please wait...", false, new ProgressWindow.Task() {
            public void run(ProgressWindow.Status progress) throws Exception {
              // A maximum is set only when the node has more than one child; otherwise progress is
              // left to updateData.
              if (node.getCount() > 1) {
                progress.setMax(node.getCount());
              }
              doUpdate(node, progress);
            }
          });
        } finally {
          // The cursor is reset even if the progress window throws.
          ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
        }
      }
    }
  }

  /**
   * Nodes of any other type are ignored. For a category, only TopicNode children are updated, and
   * progress advances once per child, which matches the maximum set above.
   */
  private void doUpdate(Node node, ProgressWindow.Status progress) throws Exception {
    if (node instanceof TopicNode) {
      ((TopicNode)node).setDocument(MainApp.getCurrentDocument());
      ((TopicNode)node).updateData(processor, progress, true);
    } else if (node instanceof TopicChildLeaf) {
      ((TopicChildLeaf)node).getParent().setDocument(MainApp.getCurrentDocument());
      ((TopicChildLeaf)node).updateData(processor, progress);
    } else if (node instanceof CategoryNode) {
      for (Node n : (CategoryNode)node) {
        // The message is also set for children that are not topics.
        progress.setMessage("Updating Stats in " + n.getLabel());

        if (n instanceof TopicNode) {
          doUpdate(n, progress);
        }

        progress.advance();
      }
    }
  }
}
