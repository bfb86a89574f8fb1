/*
 * Runs both stat engines over one topic, or over every topic of the current document, and shows an
 * HTML report comparing their results. actionPerformed asks for confirmation and checks the
 * server, then doUpdate walks the tree inside a ProgressWindow task. For each topic,
 * updateAndCompare runs the baseline processor and then the alternate processor, and appends their
 * audit results as a pair. After the walk, the Swing thread stamps statsLastUpdated, reselects the
 * original node and shows the report. The report dialog's Save Report button writes an extended
 * version, with the SQL of each mismatch, to a temp file.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.AuditedDefaultStatProcessor;
import com.wellarel.fastscout.stats.AuditedStatProcessorSupport;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.engine2.AuditedAltStatProcessor;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.DocumentNode;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public class UpdateAndCompareStatsAction extends StyledEditorKit.StyledTextAction {
  /**
   * A null topic selects all-topics mode. Otherwise only this topic is updated, and doUpdate
   * expects it to be the selected tree node.
   */
  private Topic topic;


  public UpdateAndCompareStatsAction(Topic topic) {
    // The action name depends on the mode, so the two variants register under different keys.
    super(topic == null ? "update-and-compare-all-stats" : "update-and-compare");
    this.topic = topic;
  }


  @Override
  public String toString() {
    return topic == null ? "Update And Compare All Stats" : "Update And Compare Stats in " + topic.getConfigurationName();
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    String docType = Commons.getConfigValue("Document");
    if (MainApp.getCurrentDocument() == null) {
      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please select a " + docType + " to update", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
    } else {
      int updateTopicConfirmed = JOptionPane.showConfirmDialog(
        ApplicationFrame.getInstance(),
        "EXPERIMENTAL: Are you sure you want to update the Stats in\n" + (topic == null ? "all Topics of this " + docType : topic.getConfigurationName()) + " using both algorithms?",
        Commons.getAppName(),
        JOptionPane.YES_NO_OPTION
      );
      // Closing the dialog or answering No skips the update.
      if (JOptionPane.YES_OPTION == updateTopicConfirmed) {
        // Check the server for a more recent game before updating stats
        Document currentDoc = MainApp.getCurrentDocument();
        // The update runs only when this check returns true.
        if (StatsManager.checkServerForMoreRecentGameBeforeContinuing(currentDoc.getLeague(), currentDoc.getTeam())) {
          doUpdate(true);
        }
      }
    }
  }


  private void doUpdate(final boolean canCancel) {
    final DocumentNode documentNode = ApplicationFrame.getTopicTree().getDocumentNode();
    final Document document = documentNode.getDocument();
    final Node selected = ApplicationFrame.getTopicTree().getSelectedNode();
    // Planned progress maximum. In all-topics mode it is twice the document node's child count, so
    // 3 categories give 6; a single topic gives 2, one step per engine.
    final int count = topic == null ? documentNode.getCount() * 2 : 2;
    new ProgressWindow("Updating stats; please wait...", canCancel, new ProgressWindow.Task() {
      public void run(ProgressWindow.Status progress) throws Exception {
        // Each entry is a two-element array, {baseline, current}, for one completed topic.
        final List<AuditedStatProcessorSupport.UpdateResult[]> results = new ArrayList<AuditedStatProcessorSupport.UpdateResult[]>(count);
        progress.setMax(count);
        if (topic == null) {
          // The label lets the cancel check below leave both loops at once.
          l1:
          for (Node category : documentNode) {
            // Progress advances once per top-level child and once per child within a category,
            // whether or not it is a topic.
            progress.advance();
            if (category instanceof CategoryNode) {
              for (Node node : category) {
                progress.advance();
                if (node instanceof TopicNode) {
                  final TopicNode topicNode = (TopicNode)node;
                  updateAndCompare(progress, results, topicNode);
                  // Cancellation is checked only between topics; the pairs collected so far are
                  // still reported below.
                  if (progress.isCanceled()) {
                    break l1;
                  }
                }
              }
            }
          }
        } else {
          // Single-topic mode relies on the selected node being this topic's TopicNode; the assert
          // checks this only when assertions are enabled.
          assert selected instanceof TopicNode && ((TopicNode)selected).getTopic() == topic;
          updateAndCompare(progress, results, (TopicNode)selected);
        }
        // invokeAndWait puts the dialog work on the event dispatch thread and blocks the task
        // until the dialog is dismissed.
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            // The timestamp is set even when the walk was cancelled part way.
            documentNode.getDocument().getFullDocument().setDateValue("statsLastUpdated", new Date());
            // Reselects the node captured before the update began.
            ApplicationFrame.getTopicTree().setSelectedNode(selected);
            // The options are a Save Report button and "Close", with Close as the default; the
            // chosen option is not used.
            JOptionPane.showOptionDialog(
              ApplicationFrame.getInstance(),
              buildReportComponents(results),
              "Stat Update Audit",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.PLAIN_MESSAGE,
              null,
              new Object[]{
                new JButton(new AbstractAction("Save Report") {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    try {
                      // Each click writes a new temp file, so earlier reports are kept.
                      File reportFile = File.createTempFile("UpdateStatsReport", ".html");
                      // The extended report adds a row with the SQL, or the stat when there is no
                      // SQL, under each mismatch.
                      String report = buildReport(results, true);
                      FileUtils.write(reportFile, report);
                      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), new HTMLLink("<html>Report saved:<br><a href=\"file://" + reportFile.getPath() + "\">" + reportFile.getPath() + "</a>"), "Save Report", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e1) {
                      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Report generation failed: " + e1.toString(), "Save Report", JOptionPane.ERROR_MESSAGE);
                      // The failure is shown to the user and also passed to the error collector.
                      ErrorCollectionUtil.captureError(e1, false, true);
                    }
                  }
                }),
                "Close"
              },
              "Close"
            );
          }
        });
      }


      // Binds the document and runs a fresh baseline processor, then a fresh alternate one, on the
      // same topic. If the run is cancelled after the baseline pass, the topic contributes no
      // pair. A cancel during the second pass still adds the pair.
      private void updateAndCompare(ProgressWindow.Status progress, List<AuditedStatProcessorSupport.UpdateResult[]> results, TopicNode topicNode) {
        topicNode.setDocument(document);
        progress.setMessage("Updating Stats in " + topicNode.getLabel() + " with Baseline Engine");
        AuditedDefaultStatProcessor reference = new AuditedDefaultStatProcessor(document);
        topicNode.updateData(reference, progress, true);
        // Both engines' audit results are read back by the topic they processed.
        AuditedStatProcessorSupport.UpdateResult referenceResult = reference.getAuditResult(topicNode.getTopic());
        if (progress.isCanceled()) {
          return;
        }
        progress.advance();
        progress.setMessage("Updating Stats in " + topicNode.getLabel() + " with Current Engine");
        AuditedAltStatProcessor engine2 = new AuditedAltStatProcessor(document);
        topicNode.updateData(engine2, progress, true);
        AuditedStatProcessorSupport.UpdateResult engine2Result = engine2.getAuditResult(topicNode.getTopic());
        results.add(new AuditedStatProcessorSupport.UpdateResult[]{referenceResult, engine2Result});
      }
    });
  }


  /**
   * Shows the non-extended report in a read-only HTML pane, scrolled at 1000x700.
   */
  private JComponent buildReportComponents(List<AuditedStatProcessorSupport.UpdateResult[]> results) {
    String report = buildReport(results, false);
    JEditorPane textArea = new JEditorPane("text/html", report);
    textArea.setEditable(false);
    JScrollPane scroll = new JScrollPane(textArea);
    scroll.setPreferredSize(new Dimension(1000, 700));
    return scroll;
  }


  @NotNull
  private String buildReport(List<AuditedStatProcessorSupport.UpdateResult[]> results, boolean extended) {
    StringBuilder report = new StringBuilder();
    report.append("<html><body>\n");
    report.append("<p>Processed ").append(results.size()).append(" topics.</p>\n");
    report.append(
      "<table border=\"1\"><tr><th rowspan=\"2\">Topic</th><th colspan=\"2\">Stat Count</th><th colspan=\"2\">Baseline Timing (ms)</th><th colspan=\"2\">Current Timing (ms)</th><th colspan=\"3\">Differences</th></tr>\n");
    report.append("<tr><th>Standard</th><th>Legacy</th><th>Query</th><th>Total</th><th>Query</th><th>Total</th><th>Stat</th><th>Baseline</th><th>Current</th><tr>");
    for (AuditedStatProcessorSupport.UpdateResult[] result : results) {
      AuditedStatProcessorSupport.UpdateResult baseline = result[0];
      AuditedStatProcessorSupport.UpdateResult current = result[1];
      report.append("<tr><td>").append(baseline.getTopic().getConfigurationName()).append("</td>\n");
      report.append("<td>").append(baseline.getResults().size()).append("</td>\n");
      // The legacy cell is left blank when the count is zero.
      report.append("<td>").append(baseline.getLegacyCount() > 0 ? Integer.toString(baseline.getLegacyCount()) : "").append("</td>");
      // Index 0 is the baseline and index 1 the current engine, matching the header order.
      for (int i = 0; i < 2; i++) {
        report.append("<td>").append(result[i].getQueryTime()).append("</td>");
        report.append("<td>").append(result[i].getUpdateTime()).append("</td>");
      }
      // Mismatches are indices used in both results lists, so both lists must be in the same stat
      // order.
      List<Integer> mismatches = baseline.findMismatches(current);
      // With no mismatches, three empty cells fill the Differences columns.
      if (mismatches.size() == 0) {
        report.append("<td colspan=\"3\"></td>");
      } else {
        boolean first = true;
        for (Integer i : mismatches) {
          if (!first) {
            // The 7 columns are the topic, two counts and four timings.
            report.append("</tr>\n<tr><td colspan=\"7\"></td>\n");
          }
          AuditedStatProcessorSupport.StatResult result1 = baseline.getResults().get(i);
          AuditedStatProcessorSupport.StatResult result2 = current.getResults().get(i);
          report.append("<td>").append(result1.getStatDescription()).append("</td>\n");
          report.append("<td>").append(result1.getValue()).append("</td>\n");
          report.append("<td>").append(result2.getValue()).append("</td>\n");
          if (extended) {
            report.append("</tr><tr><td></td>");
            // The extended row is an empty cell, then 5 columns for the baseline text and 4 for
            // the current text, which makes 10 columns in all.
            report.append("<td colspan=\"5\"><pre>").append(result1.getSql() == null ? result1.getStat() : result1.getSql()).append("\n</pre></td>");
            report.append("<td colspan=\"4\"><pre>").append(result2.getSql() == null ? result2.getStat() : result2.getSql()).append("\n</pre></td>");
          }
          first = false;
        }
      }
      // Closes the row of the last mismatch, or the single row when there are none.
      report.append("</tr>");
    }
    return report.toString();
  }
}
