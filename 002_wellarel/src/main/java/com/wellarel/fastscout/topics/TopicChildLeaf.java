/*
 * Represents one child entry of an Element's topic as a tree leaf, addressing that entry only by
 * its position, childIndex, in the element. The leaf's label, icons and font come from per-index
 * calls on the element. It restricts where the leaf can be dragged. On a drop it moves itself
 * between TopicNode parents, notifies both elements and refreshes their child data. Selecting it
 * shows the element's editor for that child in the application editor panel, and deselecting
 * flushes the parent topic and clears that panel. Stat updates and default restores go to
 * PersonnelElement by index.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class TopicChildLeaf extends Leaf
{
    private Element topic;
    /**
     * Position of this entry among the topic's children, passed to every per-child call on the
     * element. Lookups stay correct only while it matches the element's order, and setChildIndex
     * lets package code realign it.
     */
    private int childIndex;

    public TopicChildLeaf(Element topic, int childIndex)
    {
        super(topic.getChildLabel(childIndex), null);
        this.topic = topic;
        this.childIndex = childIndex;
    }

    public TopicNode getParent()
    {
        // The parent is not stored; each call looks it up again in the application's topic tree by
        // the topic's name.
        return (ApplicationFrame.getTopicTree().getTopicNode(topic.getTopic().getName()));
    }

    public int getChildIndex()
    {
        return (childIndex);
    }

    void setChildIndex(int childIndex)
    {
        this.childIndex = childIndex;
    }

    public boolean isDraggable()
    {
        return (true);
    }

    public Image getIcon()
    {
        // The bounds check covers an index that has run past the element's current child count. In
        // that case, or when the element has no icon for the child, a generic 24-pixel user image
        // is shown.
        ImageIcon icon = childIndex < topic.getChildCount() ? topic.getChildIcon(childIndex, 24) : null;
        if (icon != null) {
            return (icon.getImage());
        }
        else {
            return (Images.getImage("user_24.png"));
        }
    }

    public Image getPopupIcon()
    {
        ImageIcon icon = topic.getChildIcon(childIndex, 80);
        if (icon != null) {
            return (icon.getImage());
        }
        else {
            return (null);
        }
    }

    public Element getElement()
    {
        return (topic);
    }

    public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target)
    {
        // Leaves of a PersonnelElement may land on any personnel leaf or node, so entries can move
        // between personnel topics. Any other leaf may only move within its own element, compared
        // by identity. All other targets are refused.
        if (target instanceof TopicChildLeaf) {
            if (topic instanceof PersonnelElement) {
                return (((TopicChildLeaf)target).topic instanceof PersonnelElement);
            }
            else {
                return (topic == ((TopicChildLeaf)target).topic);
            }
        }
        else if (target instanceof TopicNode) {
            if (topic instanceof PersonnelElement) {
                return (((TopicNode)target).element instanceof PersonnelElement);
            }
            else {
                return (topic == ((TopicNode)target).element);
            }
        }
        else {
            return (false);
        }
    }

    public void drop(Tree tree, Node oldParent, Node targetParent, Node target)
    {
        // Dropping a leaf onto itself changes nothing.
        if (target == this) {
            return;
        }

        TopicNode origin = (TopicNode)oldParent;
        TopicNode destination = null;

        int targetIndex = -1;
        TopicChildLeaf destinationChild = null;

        // Dropping on a topic node inserts at the front. Dropping on a leaf inserts just after
        // that leaf.
        if (target instanceof TopicNode) {
            destination = (TopicNode)target;
            targetIndex = 0;
        }
        else if (target instanceof TopicChildLeaf) {
            destination = (TopicNode)targetParent;
            targetIndex = destination.indexOf(target) + 1;

            // A child with the same label in the destination gets removed before the insert, so an
            // insertion point past it moves down one. For example, a target at 3 gives 4, and a
            // same-label child at 1 makes it 3.
            destinationChild = destination.findChild(getLabel());
            if ((destinationChild != null) && (targetIndex > destinationChild.childIndex)) {
                targetIndex--;
            }
        }

        // If the target is neither a node nor a leaf, destination stays null and the drop does
        // nothing.
        if (destination != null) {
            /* check to make sure this is a valid drop (i.e. the subtype is not
             * already present in the primary type's collection
             */
            if (!checkDrop(destination, destinationChild))
                return;

            // Removing before adding keeps targetIndex valid when origin and destination are the
            // same node.
            // The existing same-label child in another topic is replaced by the moved leaf.
            if ((origin != destination) && (destinationChild != null))
                destination.remove(destinationChild);

            origin.remove(this);
            destination.add(targetIndex, this);

            if (origin != destination) {
                // notify the topic that the node has been imported
                destination.element.importChildNode(this, origin);

                // notify both topics that the node list has been reordered
                destination.element.notifyChildrenReordered(destination);
                origin.element.notifyChildrenReordered(origin);

                // update the children data on the original element
                origin.updateChildren();
            }
            else {
                // Within one node only the owning element needs the reorder notification.
                topic.notifyChildrenReordered(destination);
            }

            // update the children data on the target node
            destination.updateChildren();

            // select the new node
            tree.setSelectedNode(targetParent.get(targetIndex));
        }
    }

    private boolean checkDrop(TopicNode target, TopicChildLeaf destinationChild)
    {
        // player can only appear once in the collection for any given primary
        // record
        if ((target.element != topic) && (destinationChild != null))
        {
            // Cancel or closing the dialog blocks the drop.
            if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                    "<html>" + getLabel() + " already exists in " + target.getLabel() +
                    ".<br><br>If you proceed, existing data for " + getLabel() + " in " +
                    target.getLabel() + " will be replaced.", Commons.getAppName(),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                return (false);
            }
        }

        return (true);
    }

    public void notifyPopupTrigger(Component origin, int x, int y)
    {
        JPopupMenu menu = new JPopupMenu();
        // Each click builds a fresh action and forwards the event. What those actions work on is
        // decided inside them.
        menu.add(new JMenuItem(new AbstractAction("Update Stats") { public void actionPerformed(ActionEvent e) { new UpdateStatsAction().actionPerformed(e); } }));
        menu.add(new JMenuItem(new AbstractAction("Restore Defaults") { public void actionPerformed(ActionEvent e) { new RestoreDefaultsAction().actionPerformed(e); } }));
        menu.show(origin, x, y);
    }

    public void notifySelected()
    {
        // The element's editor panel for this child is registered once, under its toString key,
        // and then shown with the leaf's label as its title.
        JPanel editor = topic.getChildEditor(childIndex);

        if (!ApplicationFrame.getEditorPanel().contains(editor)) {
            ApplicationFrame.getEditorPanel().register(editor.toString(), editor);
        }

        ApplicationFrame.getEditorPanel().show(editor.toString(), getLabel());
        EditorPanel.richTextToolbar.setElement(topic, false);
    }

    public void notifyDeselected()
    {
        // The parent is flushed while the child editor is still shown. Then the panel is cleared
        // and the element is asked for index -1.
        if (getParent() != null) {
            getParent().flushTopic();
        }

        ApplicationFrame.getEditorPanel().clear();
        topic.getChildEditor(-1);  // release editor

        super.notifyDeselected();
    }

    public void restoreDefaults(StatProcessor processor, ProgressWindow.Status progress)
    {
        // Only PersonnelElement topics respond; other elements ignore the call.
        if (topic instanceof PersonnelElement) {
            ((PersonnelElement)topic).restorePlayerDefaults(childIndex, processor);
        }
    }

    public void updateData(StatProcessor processor, ProgressWindow.Status progress)
    {
        if (topic instanceof PersonnelElement) {
            ((PersonnelElement)topic).updatePlayerData(processor, childIndex);
        }
    }

    public Font getFont(Tree forTree)
    {
        // Children holding data are bold and empty ones plain. An index beyond the child count
        // also renders bold.
        return (forTree.getFont().deriveFont(childIndex < topic.getChildCount() ? (topic.isChildEmpty(childIndex) ? Font.PLAIN : Font.BOLD) : Font.BOLD));
    }
}
