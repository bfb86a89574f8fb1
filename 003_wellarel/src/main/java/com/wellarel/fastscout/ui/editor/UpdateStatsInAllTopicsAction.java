/*
 * Updates stats in every topic of the selected document. actionPerformed warns when no document is
 * selected. Otherwise it asks for confirmation, runs the StatsManager server check with the
 * document's league and team, and calls doUpdate with cancelling allowed. doUpdate walks each
 * category under the document node and updates each TopicNode in it. It leaves both loops once
 * progress reports a cancel, then on the Swing event thread stamps statsLastUpdated and restores
 * the selection captured at the start.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

/**
* Update All Stats.
 */

public class UpdateStatsInAllTopicsAction extends StyledEditorKit.StyledTextAction
	{
	public UpdateStatsInAllTopicsAction()
		{
		super("update-all-stats");
		}

	@Override
	public String toString()
		{
		return("Update All Stats");
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		// The configured document word appears in both the warning and the confirmation text.
		String docType = Commons.getConfigValue("Document");
		if	(
			ApplicationFrame.getDocumentLibrary().getSelectedDocumentData() == null
			)
			{
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please select a " + docType + " to update",
				Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
			}
		else
		if	(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
			"Are you sure you want to update the Stats in all Topics of this " + docType + "?",
			Commons.getAppName(), JOptionPane.YES_NO_OPTION))
			{
			DataTree currentDoc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
			if	(StatsManager.checkServerForMoreRecentGameBeforeContinuing(currentDoc.getString("league"), currentDoc.getString("team")))
				{
				doUpdate(true);
				}
			}
		}
	
	/**
	 * Public and static, so the same run can be started with or without a cancel option; the flag
	 * goes straight to ProgressWindow.
	 */
	public static void doUpdate(boolean canCancel)
		{
		new ProgressWindow("Updating stats; please wait...", canCancel,
			new ProgressWindow.Task()
				{
				@Override
				public void run(ProgressWindow.Status progress) throws Exception
					{
					// The maximum counts only top-level children, while the loops advance once per
					// child plus once per topic inside each category; e.g. two categories of three
					// topics give max 2 and eight advances.
					progress.setMax(ApplicationFrame.getTopicTree().getDocumentNode().getCount());
					// Captured before any update so it can be reselected at the end.
					final Node selected = ApplicationFrame.getTopicTree().getSelectedNode();
					// The label lets a cancel leave both loops at once; the cancel is checked only
					// after a topic's updateData returns, so the current topic finishes first.
					categories:
					for(Node category : ApplicationFrame.getTopicTree().getDocumentNode())
						{
						progress.advance();
						if	(category instanceof CategoryNode)
							{
							for(Node topic : category)
								{
								progress.advance();
								if	(topic instanceof TopicNode)
									{
									Node node = topic;
									progress.setMessage("Updating Stats in " + node.getLabel());
									((TopicNode)node).updateData(progress);
									if	(progress.isCanceled())
										{
										break categories;
										}
									}
								}
							}
						}
					// invokeAndWait runs the stamp and reselection on the event dispatch thread
					// and blocks the task until they finish. Because the labelled break only
					// leaves the loops, this also runs after a cancel.
					SwingUtilities.invokeAndWait(new Runnable()
						{
						@Override
						public void run()
							{
							ApplicationFrame.getTopicTree().getDocumentNode().getDocument().setDateValue("statsLastUpdated", new java.util.Date());
							ApplicationFrame.getTopicTree().setSelectedNode(selected);
							}
						});
					}
				});
		}
	}
