/*
 * Root node of the topic tree that holds the currently open document and gives it to the topic
 * nodes found two levels below it, under their category nodes. setDocument hands the document to
 * each TopicNode grandchild, then switches the editor panel on or off and repaints the tree.
 * flushDocument asks those same grandchildren to flush their topics. The lookups search the
 * category children by label, or their topic children by uuid. Selecting the node shows a panel
 * registered once in the constructor and cleared by rebuildFlexEditors.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.images.Images;

import java.awt.Image;

public class DocumentNode extends ArrayNode
{
	private Document document;
	private JInsetPanel flexFieldPanel = new LeftSidePanel(0,10,true);
	private String flexFieldPanelName;

	public DocumentNode()
	{
		super("", null);
		// The name returned by the editor panel is kept because notifySelected must pass it to
		// show this particular panel.
		this.flexFieldPanelName = ApplicationFrame.getEditorPanel().register(flexFieldPanel);
		rebuildFlexEditors();
	}

	@Override
	public String getLabel()
	{
		if (document == null)
		{
			return "< None >";
		}
		else
		{
			return document.getName();
		}
	}

	public Image getIcon()
	{
		return isOpen() ? Images.getImage("org_open.png") : Images.getImage("org_closed.png");
	}

	/**
	 *	Clears the flex field panel.
	 */
	public void rebuildFlexEditors()
	{
		flexFieldPanel.removeAll();
	}

	public Document getDocument()
	{
		return document;
	}

	public void setDocument(Document da)
	{
		document = da;
		// Every child and grandchild is visited whatever its type, but only TopicNode
		// grandchildren receive the document; passing null clears it from each of them.
		for (Node categoryNode : this)
		{
			for (Node topicNode : categoryNode)
			{
				if (topicNode instanceof TopicNode)
				{
					((TopicNode)topicNode).setDocument(da);
				}
			}
		}
		// The editor panel is active only while a document is set.
		ApplicationFrame.getEditorPanel().setActive(da != null);
		ApplicationFrame.getTopicTree().repaint();
	}

	public void flushDocument()
	{
		// With no document there is nothing to flush, so the topic nodes are not visited.
		if (document == null)
		{
			return;
		}
		for (Node categoryNode : this)
		{
			for (Node topicNode : categoryNode)
			{
				if (topicNode instanceof TopicNode)
				{
					((TopicNode)topicNode).flushTopic();
				}
			}
		}
	}

	public CategoryNode getCategoryNode(String name)
	{
		for (Node cat : this)
		{
			if (cat instanceof CategoryNode)
			{
				// The first category whose label matches wins; a null name throws
				// NullPointerException here rather than returning null.
				if (name.equals(cat.getLabel()))
				{
					return (CategoryNode)cat;
				}
			}
		}
		return null;
	}

	public TopicNode getTopicNode(String uuid)
	{
		for (Node cat : this)
		{
			if (cat instanceof CategoryNode)
			{
				for (Node topic : (CategoryNode)cat)
				{
					if (topic instanceof TopicNode)
					{
						// Returns the first TopicNode under any CategoryNode with an equal uuid,
						// or null after searching them all.
						if (((TopicNode)topic).getUuid().equals(uuid))
						{
							return (TopicNode)topic;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void notifySelected()
	{
		ApplicationFrame.getEditorPanel().show(flexFieldPanelName, getLabel());
		EditorPanel.richTextToolbar.setEnabled(false);
	}


	/*
	 *	Drag and drop operations
	 */

	public boolean isDraggable()
	{
		return false;
	}

	public boolean isDropable(Tree tree, Node p, Node xp, Node target)
	{
		return false;
	}


}
