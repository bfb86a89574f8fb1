/*
 * A topic-tree node for a category that holds TopicNode children. The category name lives in a
 * text field on an editor panel registered with the application's EditorPanel. Each change the
 * user makes to that name is copied into every child topic's category, then the tree is stored and
 * repainted. A full tree rebuild waits until the field loses focus permanently. The node also
 * reorders itself among a DocumentNode's children on drag and drop, offers a popup of stats
 * actions, and provides static helpers to create and delete categories. A category built as fake
 * cannot be dragged or dropped and clears the editor when selected.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.ui.FSTextField;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class CategoryNode extends ArrayNode
{
	private FSTextField categoryNameField = new FSTextField(30);
	private String editorPanelName;
	private JInsetPanel editorPanel = new LeftSidePanel(0, 10, false,
		"Category Name", categoryNameField
	);
	private boolean fakeCategory;
	private FocusListener finalizeRename;

	public CategoryNode(String categoryName)
	{
		this(categoryName, true);
	}

	public CategoryNode(String categoryName, boolean open)
	{
		super(null, null);
		
		// The initial name is set without firing an event, so building the node does not run the
		// rename listener, which would rewrite topics and store the tree.
		categoryNameField.setTextWithoutFiringEvent(categoryName);
		categoryNameField.addTextChangedByUserListener(new TextListener()
		{
			@Override
			public void textValueChanged(TextEvent e)
			{
				for (Node node : CategoryNode.this)
					if (node instanceof TopicNode)
						((TopicNode)node).getTopic().setCategory(categoryNameField.getText());
				
				ApplicationFrame.getTopicTree().storeTree();
				ApplicationFrame.getTopicTree().repaint();

				// Only one focus listener is installed for a run of edits. The null check stops a
				// new listener being stacked for every change.
				if (finalizeRename == null)
				{
					finalizeRename = new FocusAdapter()
					{
						@Override
						public void focusLost(FocusEvent e)
						{
							// A temporary focus loss does not rebuild the tree, but the listener
							// is still removed. The next edit then installs a fresh one.
							if (!e.isTemporary())
								ApplicationFrame.getTopicTree().rebuild();

							categoryNameField.removeFocusListener(this);
							finalizeRename = null;
						}
					};
					categoryNameField.addFocusListener(finalizeRename);
				}
			}
		});
		
		// The name returned by register is what notifySelected later passes to show this panel.
		editorPanelName = ApplicationFrame.getEditorPanel().register(editorPanel);
		
		setOpen(open);
	}
	
	
	public CategoryNode(String categoryName, boolean open, boolean fake)
	{
		this(categoryName, open);
		// The flag is set after the delegated constructor has run, so a fake category still
		// registers its editor panel.
		this.fakeCategory = fake;
	}
	
	
	/**
	 * Scans only direct children and skips any that are not TopicNode. uuid must be non-null
	 * because equals is called on it.
	 */
	public boolean containsTopic(String uuid)
	{
		Iterator iter = this.iterator();
		
		while (iter.hasNext())
		{
			Object node = iter.next();
			if (node instanceof TopicNode)
				if (uuid.equals(((TopicNode)node).getUuid()))
					return true;
		}
		return false;
	}
	
	public TopicNode getTopicNode(String uuid)
	{
		Iterator iter = this.iterator();
		
		while (iter.hasNext())
		{
			Object node = iter.next();
			if (node instanceof TopicNode)
				if (uuid.equals(((TopicNode)node).getUuid()))
					return (TopicNode)node;
		}
		return null;
	}
	
	@Override
	public String getLabel()
	{
		return categoryNameField.getText();
	}

	@Override
	public Image getIcon()
	{
		return (isOpen()) ? Images.getImage("folder_24.png") :
			Images.getImage("folder_closed_24.png");
	}
	

	@Override
	public void notifySelected()
	{
		// A fake category has no editable name, so the editor is cleared instead of showing the
		// name panel.
		if (fakeCategory)
			ApplicationFrame.getEditorPanel().clear();
		else 
			ApplicationFrame.getEditorPanel().show(editorPanelName, getLabel());
		EditorPanel.richTextToolbar.setEnabled(false);
	}

	@Override
	public boolean isDraggable()
	{
		return (!fakeCategory);
	}
	
	
	@Override
	public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target)
	{
		return (!fakeCategory);
	}
	
	
	@Override
	public void drop(Tree tree, Node oldParent, Node targetParent, Node target)
	{
		if (target == this || fakeCategory)
			return;
		
		// Each branch removes this node before computing the index, so the index is taken from the
		// list without it. For example, with children [A,B,C], dropping A on C leaves [B,C],
		// indexOf(C) is 1, and A is inserted at 2, giving [B,C,A]. Every branch casts oldParent to
		// DocumentNode. Dropping on the document node moves the category to the front.
		if (target instanceof DocumentNode)
		{
			((DocumentNode)oldParent).remove(this);
			((DocumentNode)oldParent).add(0, this);
		}
		// Drop categories before the next category.
		else if (target instanceof CategoryNode)  
		{
			((DocumentNode)oldParent).remove(this);
			((DocumentNode)oldParent).add(((DocumentNode)oldParent).indexOf(target) + 1, this);
		}
		// Drop categories after the parent category if target topic.
		else if (target instanceof TopicNode)
		{
			((DocumentNode)oldParent).remove(this);
			((DocumentNode)oldParent).add(((DocumentNode)oldParent).indexOf(targetParent) + 1, this);
		}
		else if (target instanceof TopicChildLeaf)  // Drop categories just after the topic's category.
		{
			((DocumentNode)oldParent).remove(this);
			((DocumentNode)oldParent).add(((DocumentNode)oldParent).indexOf(tree.getParent(targetParent)) + 1, this);
		}
		// The tree is stored even when the target matched none of the branches.
		ApplicationFrame.getTopicTree().storeTree();
	}
	
	
	@Override
	public void notifyPopupTrigger(Component origin, int x, int y)
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem(new AbstractAction("Update Child Topic Stats")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new UpdateStatsAction().actionPerformed(e);
			}
		}));
		menu.add(new JMenuItem(new AbstractAction("Restore Child Topic Defaults")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new RestoreDefaultsAction().actionPerformed(e);
			}
		}));
		menu.show(origin, x, y);
	}
	

	public static void createNewCategory()
	{
		// Any active filter is cleared before the name is asked for.
		if (ApplicationFrame.getTopicTree().isFiltered())
			ApplicationFrame.getTopicTree().clearFilter();

		String name = JOptionPane.showInputDialog(
				ApplicationFrame.getInstance(), "Enter a name for the new category", "");
			
		// A cancelled dialog gives null, and blank names are ignored. The stored name is trimmed.
		if (name != null && name.trim().length() > 0)
		{
			ApplicationFrame.getTopicTree().addCategory(name.trim());
		}
	}


	public static void deleteCategory()
	{
		Node node = ApplicationFrame.getTopicTree().getSelectedNode();
		if (!(node instanceof CategoryNode))
		{
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"Please select the category node to delete.", Commons.getAppName(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		final CategoryNode catnode = (CategoryNode)node;
		// A category that still has children is refused, so no topic loses its category.
		if (!catnode.isEmpty())
		{
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"You may only delete a Category that does not contain Topics.",
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// The tree is reset to the library's selected document, and its document node is then the
		// parent the category is removed from. Afterwards the tree is stored and that document
		// node becomes the selection.
		ApplicationFrame.getTopicTree().setDocument(
				ApplicationFrame.getDocumentLibrary().getSelectedDocument());
		DocumentNode docnode = ApplicationFrame.getTopicTree().getDocumentNode();
		docnode.remove(catnode);
		ApplicationFrame.getTopicTree().storeTree();
		ApplicationFrame.getTopicTree().setSelectedNode(ApplicationFrame.getTopicTree().getDocumentNode());
	}
	
	@Override
	public Font getFont(Tree forTree)
	{
		// The label is bold only when no child topic is empty by its element's defaults check. Any
		// empty topic, or no loaded document, makes it plain. A category with no topics stays bold
		// because the loop never sets the flag.
		boolean hasEmpty = false;
		for (Node n : this)
		{
			if (!(n instanceof TopicNode))
				continue;
			
			TopicNode node = (TopicNode)n;
			DocumentNode docnode = ApplicationFrame.getTopicTree().getDocumentNode();
			
			if (docnode.getDocument() == null)
			{
				hasEmpty = true;
				break;
			}

			if (node.getElement().isEmpty(docnode.getDocument().checkTopic(node.getUuid()),
				node.getElement().getDefaults()))
			{
				hasEmpty = true;
				break;
			}
		}
		return forTree.getFont().deriveFont((hasEmpty ? Font.PLAIN : Font.BOLD));
	}
}
