/*
 * Updates stats in every topic of the current document with one shared processor, in a progress
 * window that can be cancelled. When the walk ends, it records the update time and restores the
 * tree selection. promptUser controls the confirmation dialog and is also passed to each topic's
 * updateData. doUpdate is public and static, so it can run without the dialog or the server check.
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
import com.wellarel.fastscout.topics.DocumentNode;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

public class UpdateStatsInAllTopicsAction extends StyledEditorKit.StyledTextAction {
  /**
   * The default of true shows the confirmation dialog.
   */
  private boolean promptUser = true;


  public UpdateStatsInAllTopicsAction() {
    super("update-all-stats");
  }


  public String toString() {
    return "Update All Stats";
  }


  /**
   * Returns this so the setting can be chained onto the constructor.
   */
  public UpdateStatsInAllTopicsAction setPromptUser(boolean promptUser) {
    this.promptUser = promptUser;
    return this;
  }


  public void actionPerformed(ActionEvent e) {
    String docType = Commons.getConfigValue("Document");
    if (MainApp.getCurrentDocument() == null) {
      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please select a " + docType + " to update", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
    } else {
      int updateTopicConfirmed = promptUser ? JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "Are you sure you want to update the Stats in all Topics of this " + docType + "?", Commons.getAppName(), JOptionPane.YES_NO_OPTION) : JOptionPane.YES_OPTION;
      // 0 is JOptionPane.YES_OPTION. When promptUser is false, the dialog is skipped and the
      // action goes straight to the server check.
      if (0 == updateTopicConfirmed) {
        // Check the server for a more recent game before updating stats
        Document currentDoc = MainApp.getCurrentDocument();
        if (StatsManager.checkServerForMoreRecentGameBeforeContinuing(currentDoc.getLeague(), currentDoc.getTeam())) {
          doUpdate(true, promptUser);
        }
      }
    }
  }


  /**
   * canCancel shows or hides the cancel control. The processor is created once per run and shared
   * by all topics.
   */
  public static void doUpdate(boolean canCancel, final boolean promptUser) {
    new ProgressWindow("Updating stats; please wait...", canCancel, new ProgressWindow.Task() {
      public void run(ProgressWindow.Status progress) throws Exception {
        final DocumentNode documentNode = ApplicationFrame.getTopicTree().getDocumentNode();
        // The maximum is the document node's child count, while advance is called once per
        // category and once per child inside it.
        progress.setMax(documentNode.getCount());
        StatProcessor processor = StatProcessorFactory.createStatProcessor(documentNode.getDocument());
        // The selection is captured before the walk so it can be restored afterwards.
        final Node selected = ApplicationFrame.getTopicTree().getSelectedNode();
        l1: for (Node category : documentNode) {
          progress.advance();
          if (category instanceof CategoryNode) {
            for (Node topic : category) {
              progress.advance();
              if (topic instanceof TopicNode) {
                Node node = topic;
                ((TopicNode) topic).setDocument(MainApp.getCurrentDocument());
                progress.setMessage("Updating Stats in " + node.getLabel());
                ((TopicNode)node).updateData(processor, progress, promptUser);

                // Cancellation is checked after each topic; break l1 leaves both loops but still
                // reaches the timestamp step.
                if (progress.isCanceled()) {
                  break l1;
                }
              }
            }
          }
        }
        // Runs on the event dispatch thread and waits; statsLastUpdated is set even after a
        // cancel.
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            documentNode.getDocument().getFullDocument().setDateValue("statsLastUpdated", new Date());
            ApplicationFrame.getTopicTree().setSelectedNode(selected);
          }
        });
      }
    });
  }
}
