/*
 * Restores default content for the node selected in the topic tree, after asking the user to
 * confirm. actionPerformed chooses the prompt. A personnel topic or leaf gets a three-way choice
 * (tables only, everything, or cancel). Any other node gets a yes/no question worded for one topic
 * or for a whole category. The restore itself runs as a ProgressWindow task, which calls
 * restoreTablesOnly or doRestore; for categories, doRestore walks the children and asks again for
 * each personnel topic. The ans field carries answers out of the prompts that are run through
 * invokeAndWait.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.topics.CategoryNode;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledEditorKit;

public class RestoreDefaultsAction extends StyledEditorKit.StyledTextAction {

    /**
     * This phrase is placed inside the confirmation sentence; the one-argument constructor
     * replaces it with the caller's prompt.
     */
    private String actionDescription = "restore the defaults";
    /**
     * This is a field rather than a local so that the anonymous Runnable in doRestore can assign
     * the answer and the calling thread can read it afterwards.
     */
    int ans;

    public RestoreDefaultsAction() {
        super("restore-defaults");
    }

    public RestoreDefaultsAction(String prompt) {
        this();
        actionDescription = prompt;
    }

    @Override
    public String toString() {
        return "Restore Defaults";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final Node node = ApplicationFrame.getTopicTree().getSelectedNode();
        ans = JOptionPane.YES_OPTION;
        boolean tablesOnly = false;
        if ((node instanceof TopicNode && ((TopicNode) node).getElement() instanceof PersonnelElement)
                || (node instanceof TopicChildLeaf && ((TopicChildLeaf) node).getElement() instanceof PersonnelElement)) {
            // showOptionDialog returns the index of the button pressed: 0 "Just the Tables" equals
            // YES_OPTION, 1 "All Defaults" equals NO_OPTION, and 2 "Cancel" equals CANCEL_OPTION.
            // Closing the dialog gives CLOSED_OPTION (-1).
            ans = showTableOnlyPrompt(node);
            if (ans == JOptionPane.YES_OPTION) {
                tablesOnly = true;
                ans = JOptionPane.YES_OPTION;
            } else if (ans == JOptionPane.NO_OPTION) {
                ans = JOptionPane.YES_OPTION;
            }
        } else {
            // For a CategoryNode the question covers all of its topics; for any other node it
            // names the node's label, for example "Are you sure you want to restore the defaults
            // for X?".
            ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                    "Are you sure you want to " + actionDescription
                    + (node instanceof CategoryNode ? " for all Topics in this Category?"
                    : " for " + node.getLabel() + "?"),
                    Commons.getAppName(),
                    JOptionPane.YES_NO_OPTION);
        }
        if (JOptionPane.YES_OPTION == ans) {
            // The cursor is reset in finally, so an exception thrown while building the
            // ProgressWindow still clears the wait cursor.
            ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The anonymous task can only read effectively final locals, so the reassigned
                // flag is copied into one.
                final boolean doTablesOnly = tablesOnly;
                new ProgressWindow("Restoring defaults; please wait...", false, new ProgressWindow.Task() {
                    @Override
                    public void run(ProgressWindow.Status progress) throws Exception {
                        // The maximum is set only when getCount is greater than one; otherwise the
                        // progress window keeps its own default range.
                        if (node.getCount() > 1) {
                            progress.setMax(node.getCount());
                        }
                        if (doTablesOnly) {
                            restoreTablesOnly(node, progress);
                        } else {
                            doRestore(node, progress);
                        }
                    }
                });
            } finally {
                ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * The order of the button labels decides the returned index that callers compare against the
     * YES/NO/CANCEL constants; the last argument makes "Just the Tables" the default button.
     */
    private int showTableOnlyPrompt(Node node) {
        return JOptionPane.showOptionDialog(ApplicationFrame.getInstance(),
                "Do you want to restore All Defaults for " + node.getLabel() + "?",
                Commons.getAppName(),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new String[]{
                    "Just the Tables",
                    "All Defaults",
                    "Cancel"
                },
                "Just the Tables");
    }

    /**
     * Topics and child leaves restore themselves. A category restores each child by calling this
     * method again. Any other kind of node is left unchanged.
     */
    private void doRestore(final Node node, ProgressWindow.Status progress) throws Exception {
        if (node instanceof TopicNode) {
            TopicNode topicNode = (TopicNode) node;
            topicNode.restoreDefaults(progress);
        } else if (node instanceof TopicChildLeaf) {
            TopicChildLeaf childLeaf = (TopicChildLeaf) node;
            childLeaf.restoreDefaults(progress);
        } else if (node instanceof CategoryNode) {
            for (Node n : ((CategoryNode) node)) {
                progress.setMessage("Restoring " + n.getLabel());
                if (n instanceof TopicNode && ((TopicNode) n).getElement() instanceof PersonnelElement) {
                    // The dialog has to be shown on the event thread. invokeAndWait blocks until
                    // ans is stored, so this task must not be running on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ans = showTableOnlyPrompt(n);
                        }
                    });
                    // Because of continue, a tables-only child skips the advance call below.
                    if (ans == JOptionPane.YES_OPTION) {
                        restoreTablesOnly(n, progress);
                        continue;
                    } else if (ans == JOptionPane.CANCEL_OPTION || ans == JOptionPane.CLOSED_OPTION) {
                        return;
                    }
                }
                doRestore(n, progress);
                progress.advance();
            }
        }
    }

    /**
     * Only PersonnelElement content is changed; nodes of other types pass through with no effect.
     * A TopicNode is restored on the current thread with progress reporting. A child leaf is
     * restored on the event thread, using its label after stripJerseyNumber, and then re-selected
     * through notifySelected.
     */
    private void restoreTablesOnly(final Node node, ProgressWindow.Status progress) throws Exception {
        if (node instanceof TopicNode) {
            TopicNode topicNode = (TopicNode) node;
            if (topicNode.getElement() instanceof PersonnelElement) {
                PersonnelElement pe = (PersonnelElement) topicNode.getElement();
                pe.restorePlayerTableDefaults(progress);
            }
        } else if (node instanceof TopicChildLeaf) {
            final TopicChildLeaf childLeaf = (TopicChildLeaf) node;
            if (childLeaf.getElement() instanceof PersonnelElement) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ((PersonnelElement) childLeaf.getElement()).restorePlayerTableDefaults(PersonnelElement.stripJerseyNumber(childLeaf.getLabel()));
                        childLeaf.notifySelected();
                    }
                });
            }
        }
    }
}
