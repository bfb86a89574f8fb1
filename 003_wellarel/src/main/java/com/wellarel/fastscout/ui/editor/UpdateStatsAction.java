/*
 * Asks the user to confirm, checks through StatsManager whether to go on for the selected
 * document's league and team, then updates stats for the node selected in the topic tree inside a
 * ProgressWindow. The prompt wording depends on whether the node is a CategoryNode. doUpdate picks
 * the update by node type and, for a category, recurses once into each TopicNode child while
 * advancing progress once per child.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.StyledEditorKit;

public class UpdateStatsAction extends StyledEditorKit.StyledTextAction
	{
	public UpdateStatsAction()
		{
		super("update-stats");
		}
	
	public String toString()
		{
		return("Update Stats");
		}
	
	public void actionPerformed(ActionEvent e)
		{
		// Read once and held in a final local, so the anonymous task updates the node that was
		// selected when the action fired.
		final Node node = ApplicationFrame.getTopicTree().getSelectedNode();
		// Any answer other than Yes, including closing the dialog, does nothing.
		if	(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
			node instanceof CategoryNode
			?	"Are you sure you want to update the Stats in all Topics in this Category?"
			:	"Are you sure you want to update the Stats in this Topic?",
			Commons.getAppName(), JOptionPane.YES_NO_OPTION))
			{
			DataTree currentDoc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
			// The update runs only when this check returns true; league and team come from the
			// selected document's data tree.
			if	(StatsManager.checkServerForMoreRecentGameBeforeContinuing(currentDoc.getString("league"), currentDoc.getString("team")))
				{
				try
					{
					// false sits in the constructor position that UpdateStatsInAllTopicsAction
					// fills with its canCancel flag.
					new ProgressWindow("Updating Stats; please wait...", false,
					new ProgressWindow.Task()
						{
						public void run(ProgressWindow.Status progress) throws Exception
							{
							// A maximum is set only for a node with several children; e.g. a
							// category of 3 children gets max 3, and doUpdate then advances 3
							// times.
							if	(node.getCount() > 1)
								{
								progress.setMax(node.getCount());
								}
							doUpdate(node, progress);
							}
						});
					}
				finally
					{
					// Runs whether the ProgressWindow constructor returns normally or throws.
					ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		}
	
	/**
	 * A node that is none of the three handled types is passed over without any update or message.
	 */
	private void doUpdate(Node node, ProgressWindow.Status progress) throws Exception
		{
		if	(node instanceof TopicNode)
			{
			((TopicNode)node).updateData(progress);
			}
		else
		if	(node instanceof TopicChildLeaf)
			{
			((TopicChildLeaf)node).updateData(progress);
			}
		else
		if	(node instanceof CategoryNode)
			{
			// Every child gets a message and an advance, but only TopicNode children are updated.
			for(Node n : (CategoryNode)node)
				{
				progress.setMessage("Updating Stats in " + n.getLabel());
				if	(n instanceof TopicNode)
					{
					doUpdate(n, progress);
					}
				progress.advance();
				}
			}
		}
	}
