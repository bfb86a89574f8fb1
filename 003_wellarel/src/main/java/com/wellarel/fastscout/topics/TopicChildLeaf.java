/*
 * Represents one child of an Element (selected by index) as a draggable leaf under that element's
 * TopicNode in the topic tree. Selecting it registers and shows the child's editor; deselecting it
 * flushes the parent topic and clears the editor panel. Drag and drop reorders children within
 * their own element. PersonnelElement children may also move into another personnel topic, where
 * importChildNode copies them over and both parents are notified of the new order.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.images.Images;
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

    /**
     * The element that owns this child; several leaves share one element and differ only by
     * childIndex.
     */
    Element topic;
    
    /**
     * Position of this child in the element, used in every call to the element; the getIcon and
     * getFont guards allow it to be at or past getChildCount.
     */
    int childIndex;
    
    public TopicChildLeaf(Element topic, int childIndex) {
        super(topic.getChildLabel(childIndex), null);
        this.topic = topic;
        this.childIndex = childIndex;
    }
    
    /**
     * Resolved through the tree by the topic's name each time, so it returns null when no matching
     * TopicNode is found.
     */
    public TopicNode getParent() {
        return ApplicationFrame.getTopicTree().getTopicNode(topic.getTopic().getName());
    }
    
    public boolean isDraggable() {
        return true;
    }
    
    @Override
    public Image getIcon() {
        // An index past the current child count yields the generic user icon instead of asking the
        // element.
        ImageIcon icon = childIndex < topic.getChildCount() ?
                topic.getChildIcon(childIndex, 24) :
                    null;
        if (icon != null)
            return icon.getImage();
        else
            return Images.getImage("user_24.png");
    }
    
    @Override
    public Image getPopupIcon() {
        ImageIcon icon = topic.getChildIcon(childIndex, 80);
        if (icon != null)
            return icon.getImage();
        else
            return null;
    }

    public Element getElement() {
        return topic;
    }

    @Override
    public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
        // Personnel leaves may land on any personnel topic or its children; all other leaves may
        // land only within their own element, compared by identity.
        if (target instanceof TopicChildLeaf) {
            if (topic instanceof PersonnelElement)
                return ((TopicChildLeaf)target).topic instanceof PersonnelElement;
            else
                return topic == ((TopicChildLeaf)target).topic;
        }
        else if (target instanceof TopicNode) {
            if (topic instanceof PersonnelElement)
                return ((TopicNode)target).element instanceof PersonnelElement;
            else
                return topic == ((TopicNode)target).element;
        }
        else {
            return false;
        }
    }
    
    @Override
    public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
        // Dropping a leaf onto itself is a no-op.
        if (target == this)
            return;
        if (target instanceof TopicNode) {
            if (!checkDrop((TopicNode)target))
                return;
            ((ArrayNode)oldParent).remove(this);
            ((TopicNode)target).add(0, this);
            // The move is imported into the target element only when a personnel child crosses
            // into a different element; within one element only the new order is reported.
            if (topic instanceof PersonnelElement && ((TopicNode)target).element != topic) {
                ((TopicNode)target).element.importChildNode(this, (TopicNode)oldParent);
                ((TopicNode)oldParent).element.notifyChildrenReordered((TopicNode)oldParent);
                ((TopicNode)target).element.notifyChildrenReordered((TopicNode)target);
            }
            else {
                topic.notifyChildrenReordered((TopicNode)target);
            }
            // The leaf was inserted at index 0, so this selects the moved leaf.
            tree.setSelectedNode(target.get(0));
        }
        else if (target instanceof TopicChildLeaf) {
            if (!checkDrop((TopicNode)targetParent))
                return;
            // The leaf goes right after the target; the index is taken before this leaf is
            // removed.
            int targetIndex = ((TopicNode)targetParent).indexOf(target) + 1;
            ((ArrayNode)oldParent).remove(this);
            // Removing an earlier sibling shifts later ones down; for example, with childIndex 1
            // and the target at 3, the index 4 becomes 3, which is still right after the target.
            if (oldParent == targetParent && targetIndex > childIndex)
                targetIndex--;
            ((TopicNode)targetParent).add(targetIndex, this);
            if (topic instanceof PersonnelElement && ((TopicNode)targetParent).element != topic) {
                ((TopicNode)targetParent).element.importChildNode(this, (TopicNode)oldParent);
                ((TopicNode)oldParent).element.notifyChildrenReordered((TopicNode)oldParent);
                ((TopicNode)targetParent).element.notifyChildrenReordered((TopicNode)targetParent);
            }
            else {
                topic.notifyChildrenReordered((TopicNode)targetParent);
            }
            // Selects the moved leaf at its new position.
            tree.setSelectedNode(targetParent.get(targetIndex));
        }
    }

    private boolean checkDrop(TopicNode target) {
        // Asks only when moving into a different element that already has a child with the same
        // label, because the import would replace that child's data.
        if (target.element != topic && target.hasChild(getLabel())) {
            // Any answer other than OK, closing the dialog included, cancels the drop.
            if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
                    ApplicationFrame.getInstance(),
                    "<html>" + getLabel() + " already exists in " + target.getLabel() + ".<br><br>" +
                    "If you proceed, existing data for " + getLabel() + " in " + target.getLabel() + " will be replaced.",
                    Commons.getAppName(),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyPopupTrigger(Component origin, int x, int y) {
        // A new menu and new action objects are built on each trigger; both items delegate to the
        // shared editor actions.
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(new AbstractAction("Update Stats") {

            public void actionPerformed(ActionEvent e) {
                new UpdateStatsAction().actionPerformed(e);
            }
            
        }));
        menu.add(new JMenuItem(new AbstractAction("Restore Defaults") {

            public void actionPerformed(ActionEvent e) {
                new RestoreDefaultsAction().actionPerformed(e);
            }
            
        }));
        menu.show(origin, x, y);
    }

    @Override
    public void notifySelected() {
        JPanel editor = topic.getChildEditor(childIndex);
        // Editors are registered once under their toString key and then shown by that same key
        // with this leaf's label.
        if (!ApplicationFrame.getEditorPanel().contains(editor))
            ApplicationFrame.getEditorPanel().register(editor.toString(), editor);
        ApplicationFrame.getEditorPanel().show(editor.toString(), this.getLabel());
        EditorPanel.richTextToolbar.setElement(topic, false);
    }
    
    @Override
    public void notifyDeselected() {
        // The parent lookup can return null, so the flush is skipped in that case.
        if (getParent() != null) {
            getParent().flushTopic();
        }
        ApplicationFrame.getEditorPanel().clear();
        super.notifyDeselected();
    }

    public void restoreDefaults(ProgressWindow.Status progress) {
        // Only personnel children are restored or updated by index; for other element kinds these
        // methods change nothing.
        if (topic instanceof PersonnelElement) {
            ((PersonnelElement)topic).restorePlayerDefaults(childIndex);
        }
    }

    public void updateData(ProgressWindow.Status progress) {
        if (topic instanceof PersonnelElement) {
            ((PersonnelElement)topic).updatePlayerData(childIndex);
        }
    }

    @Override
    public Font getFont(Tree forTree) {
        // Empty children are drawn plain and others bold; a stale index past the child count is
        // drawn bold.
        return forTree.getFont().deriveFont(
                (childIndex < topic.getChildCount() && topic.isChildEmpty(childIndex)) ?
                        Font.PLAIN : Font.BOLD);
    }
    
}
