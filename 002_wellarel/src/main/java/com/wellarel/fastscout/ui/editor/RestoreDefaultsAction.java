package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.ProgressWindow.Status;
import com.wellarel.commons.ui.ProgressWindow.Task;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.elements.BoxScoreElement;
import com.wellarel.fastscout.elements.CompetitionTableElement;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayerTableElement;
import com.wellarel.fastscout.elements.TableElement;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

/**
 * Restores the defaults of the selected node (or of a given node), either
 * completely or for the tables only, while showing a progress window.
 */
public class RestoreDefaultsAction extends StyledEditorKit.StyledTextAction
{//------------------------------------------------------------------------------------------------------------------	
	private 	String						actionDescription = "restore the defaults";
	private		boolean						tablesOnly = false;
	private 	boolean  					promptUser = true;
	private 	Node 						restoreNode;
	private 	int 						ans;
//------------------------------------------------------------------------------------------------------------------	
/**
 * Default constructor
 */
	public RestoreDefaultsAction() {
		
		super( "restore-defaults" );
		
	}

	public String toString() { return "Restore Defaults"; }
	
/**
 * Constructor that also sets the action description (used for the confirmation window).
 * @param prompt Action description used for confirmation
 */	
	public RestoreDefaultsAction(String prompt) {

		this();
		actionDescription = prompt;
		
	}
	
//------------------------------------------------------------------------------------------------------------------	
/**
 * Specifies if this should be done for just the tables, or for all default
 * settings.
 */
	public RestoreDefaultsAction setTablesOnly (boolean tablesOnly) {
		this.tablesOnly = tablesOnly;
		return this;
	}
	
//------------------------------------------------------------------------------------------------------------------	
/**
 * Specifies a value for prompt user
 */
	public RestoreDefaultsAction setPromptUser (boolean prompt) {
		promptUser = prompt;
		return this;
	}
	
//------------------------------------------------------------------------------------------------------------------	
/**
 * Specifies a value for the node to restore
 */
	public RestoreDefaultsAction setRestoreNode (Node restoreNode) {
		this.restoreNode = restoreNode;
		return this;
	}
	
//------------------------------------------------------------------------------------------------------------------	
/**
 * When this action is performed, setup the root node and display a 
 * progress window as the computer restores the defaults.
 */
	@Override
	public void actionPerformed(ActionEvent e) {
		final Node node;

		// An explicitly set node takes precedence over the current tree selection.
		node = (this.restoreNode == null) ? ApplicationFrame.getTopicTree().getSelectedNode() : this.restoreNode;
		// With no prompt the answer defaults to yes, so the restore runs without asking.
		ans = JOptionPane.YES_OPTION;
		boolean runTablesOnly = tablesOnly;
		
		// if set to prompt the user via the promptUser variable
		if (promptUser) {
			// if the selected node is a Personnel Topic or Leaf, then we want to 
			// prompt the user a very specific set of options: Set up the tables, 
			// or do everything.  If someone picks tables only, we perform those 
			// actions the same as if a normal update was done in the TopicTree.
			// If they pick everything, we continue with everything.   If they
			// cancel, we stop processing altogether.
			if ((node instanceof TopicNode && 
					((TopicNode)node).getElement() instanceof PersonnelElement) ||
				(node instanceof TopicChildLeaf && 
					((TopicChildLeaf)node).getElement() instanceof PersonnelElement)) {
				
				// The option order maps Just the Tables to YES, All Defaults to NO and Cancel to
				// CANCEL.
				ans = showTableOnlyPrompt(node);
				
				if (ans == JOptionPane.YES_OPTION) {
					runTablesOnly = true;
				} else if (ans == JOptionPane.NO_OPTION) {
					// All Defaults comes back as NO and is turned into YES so the check below
					// proceeds; tablesOnly stays as it was set.
					ans = JOptionPane.YES_OPTION;
				}
				
			} else {
				ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), 
													"Are you sure you want to " + actionDescription + 
													 ((node instanceof CategoryNode) ? " for all Topics in this Category?" : " for " + node.getLabel() + "?"),
													Commons.getAppName(), JOptionPane.YES_NO_OPTION); 
			}
		}
		
		
		if (JOptionPane.YES_OPTION == ans) {
			
			ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
				try {
					
					// A final copy is taken because the anonymous task can only capture final
					// locals, and it freezes the mode chosen above.
					final boolean doTablesOnly = runTablesOnly;
					new ProgressWindow( "Restoring defaults; please wait...", false,
										new Task() {
											
											public void run(Status progress) throws Exception {
												StatProcessor processor = StatProcessorFactory.createStatProcessor(
																				ApplicationFrame.getTopicTree().getDocumentNode().getDocument ());
												
												// A progress maximum is only set for nodes with more
												// than one child; single nodes leave it at the
												// window's default.
												if (node.getCount() > 1) progress.setMax(node.getCount());
												
												if (doTablesOnly) restoreTablesOnly(processor, node, progress);
												else doRestore(processor, node, progress);
												
											}
										  }
										 );
	
				} finally {
					
					// The wait cursor is reset even if building the progress window throws.
					ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
					
				}		
		}		
	}
//------------------------------------------------------------------------------------------------------------------	
	
	private int showTableOnlyPrompt(Node node) {
		
		return JOptionPane.showOptionDialog(ApplicationFrame.getInstance(),
				 			 "Do you want to restore All Defaults for " + node.getLabel() + "?",
				 			 Commons.getAppName(), JOptionPane.YES_NO_CANCEL_OPTION,
				 			 JOptionPane.QUESTION_MESSAGE, null, 
				 			 new String[]{"Just the Tables", "All Defaults", "Cancel"}, "Just the Tables");
									 
	}

	
	/**
	 * Category nodes recurse into each child. A personnel topic can cancel the whole remaining
	 * loop, while every other child advances progress once.
	 */
	private void doRestore(StatProcessor processor, Node node, Status progress) throws Exception {
		
		if (node instanceof TopicNode) {
			
			TopicNode topicNode =  (TopicNode)node;
			topicNode.restoreDefaults(processor, progress);
						
		} else if (node instanceof TopicChildLeaf) {
			
			TopicChildLeaf childLeaf =  (TopicChildLeaf)node;
			childLeaf.restoreDefaults(processor, progress);
			
		} else if (node instanceof CategoryNode) {

			for (final Node n : node) {
				
				progress.setMessage("Restoring " + n.getLabel());
				
				if ((n instanceof TopicNode) && (((TopicNode)n).getElement() instanceof PersonnelElement)) {

					if (promptUser) {
						// This runs inside the progress task, so the dialog is shown on the event
						// thread and the task waits for the answer.
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								ans = showTableOnlyPrompt(n);
							}
						});
					} else {
						// Without prompting, the tablesOnly flag is mapped onto the same answers
						// the dialog gives, so one branch below handles both cases.
						ans =  tablesOnly ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
					}

					if (ans == JOptionPane.YES_OPTION) {
						
						// Tables-only restores do not advance progress here, unlike the full
						// restore branches.
						restoreTablesOnly(processor, n, progress);
						
					} else if ((ans == JOptionPane.CANCEL_OPTION) || (ans == JOptionPane.CLOSED_OPTION)){
						// Cancel or closing the dialog stops the loop, so later children in the
						// category stay as they are.
						return;
					} else {
						doRestore(processor, n, progress);
						progress.advance();
					}					
				} else {
					doRestore(processor, n, progress);
					progress.advance();
				}
			}
		}		
	}

	
/**
 * Contains all of the logic when restoring only the tables in the document.
 */  
	private void restoreTablesOnly(StatProcessor processor, Node node, Status progress) throws Exception {
		
		if (node instanceof TopicNode) {
			
			TopicNode topicNode =  (TopicNode)node;
			
			if (topicNode.getElement() instanceof PersonnelElement) {
				
				PersonnelElement pe = (PersonnelElement)(topicNode.getElement());
				pe.restorePlayerTableDefaults(progress, processor);

			} else if (( topicNode.getElement() instanceof BoxScoreElement) ||
					 ( topicNode.getElement() instanceof PlayerTableElement) ||
					 ( topicNode.getElement() instanceof CompetitionTableElement)) {
				topicNode.restoreDefaults(processor, progress);				
			} else {

				boolean didRestore = false;
				
				// basically, we're looking for a tableElement. If it contains
				// more than 50% of CSS Styles for stats, then we know that
				// it contains a properly-formatted table of stats. If 
				// there's a stat in any other cell, odds are that its been
				// replaced.
				if (topicNode.getElement() instanceof TableElement) {
					TableElement te = (TableElement)topicNode.getElement();
					String value;
					boolean includeRowHeader, includeColHeader;
					// Header cells are taken back out of this count in the loop below. For
					// example, a 4x5 table with a header row has 20 - 5 = 15 counted cells.
					int totalCells = te.getRichTextTable().getRowCount() * te.getRichTextTable().getColumnCount();
					int statCells = 0;
					
					includeRowHeader = te.getCurrentData().getBoolean("includeRowHeader", false);
					includeColHeader = te.getCurrentData().getBoolean("includeColHeader", false);
					
					for (int row = 0; row <= te.getRichTextTable().getRowCount()-1; row++) {
						for (int col = 0; col <= te.getRichTextTable().getColumnCount()-1; col++) {
							value = te.getRichTextTable().getText(row, col);
							
							// A corner cell that lies in both headers is subtracted only once,
							// because the two tests are combined with or.
							if (((row == 0) && (includeRowHeader)) || ((col == 0) && (includeColHeader))) {
								totalCells = Math.max(0, totalCells-1);								
							} else {
								// The test ignores case, so a cell counts as a stat whether its
								// markup writes class="stat" in upper or lower case.
								if (value.toUpperCase().contains("CLASS=\"STAT\"")) {
									statCells++;
								} 
							}
						}
					}
					
					// The division is done in floating point, and the comparison is a strict
					// majority, so exactly half does not qualify. With zero counted cells it
					// becomes 0/0, which is NaN and fails the test.
					if (((100.0 * statCells) / totalCells) > 50.0) {
						topicNode.restoreDefaults(processor, progress);
						didRestore = true;
					}
				}
				
				if (! didRestore) {
					topicNode.updateData(processor, progress, promptUser);
				}
			}
		} else if (node instanceof TopicChildLeaf) {
			
			final TopicChildLeaf childLeaf = (TopicChildLeaf) node;
			
				if (childLeaf.getElement() instanceof PersonnelElement) {
					
					// Restoring a personnel leaf touches the UI, so it is run on the event thread
					// and the task waits for it to finish.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							((PersonnelElement)(childLeaf.getElement())).restorePlayerTableDefaults(processor, PersonnelElement.stripJerseyNumber(childLeaf.getLabel()));		
							
							// Only re-notify the selection when the leaf came from the tree
							// selection and was not passed in explicitly.
							if (restoreNode == null) {
								childLeaf.notifySelected();
							}
						}
					});
	      }

				
		} else {
			for (Node child: node) {
				progress.setMessage("Updating " + child.getLabel());
				
				// A failure in one child is reported and skipped, so the remaining siblings still
				// get updated and progress still advances.
				try {
					restoreTablesOnly(processor, child, progress);
				} catch (Exception e) {

					new UnhandledExceptionHandler().uncaughtException(e);
				}
				progress.advance();
			}
		}
	
	}
	
//------------------------------------------------------------------------------------------------------------------

}//RestoreDefaultsAction
