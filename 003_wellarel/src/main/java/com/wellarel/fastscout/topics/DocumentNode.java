/*
 * The root node of the topic tree. Its children are CategoryNode instances, and their children are
 * TopicNode instances. It holds the currently loaded Document, hands it to every topic when it is
 * set, and turns the editor panel on or off depending on whether a document is present.
 * flushDocument asks every topic to flush its changes. Lookups find a category by label or a topic
 * by uuid. This node can be neither dragged nor dropped.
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
	private String flexFieldPanelName;
	/**
	 * The panel is registered in the constructor, and rebuildFlexEditors only empties it.
	 */
	private JInsetPanel flexFieldPanel = new LeftSidePanel(0, 10,true);

	public DocumentNode()
	{
		super("", null);
		
		flexFieldPanelName = ApplicationFrame.getEditorPanel().register(flexFieldPanel);
		rebuildFlexEditors();
	}
	
	
	
	@Override
	public String getLabel()
	{
		if(document == null)
			return "< None >";
		
		return document.getName();
	}

	@Override
	public Image getIcon()
	{
		return (isOpen()) ? Images.getImage("org_open.png") :
			Images.getImage("org_closed.png");
	}
	
	
	public void rebuildFlexEditors()
	{
		flexFieldPanel.removeAll();
	}

	public Document getDocument()
	{
		return document;
	}

	public void setDocument(Document document)
	{
		this.document = document;
		
		if(document == null)
		{
			ApplicationFrame.getEditorPanel().setActive(false);
		}
		else
		{
			// Only grandchildren are checked for TopicNode, and the children are walked without a
			// type check. Setting a null document leaves the topics' documents as they were and
			// only deactivates the editor.
			for (Node categoryNode : this)
			{
				for(Node topicNode : categoryNode)
				{
					if(topicNode instanceof TopicNode)
						((TopicNode)topicNode).setDocument(document);
				}
			}			
			ApplicationFrame.getEditorPanel().setActive(true);
		}
		ApplicationFrame.getTopicTree().repaint();
	}
	
	public void flushDocument()
	{
		// With no document loaded, nothing is flushed.
		if(document == null)
			return;
		
		for (Node categoryNode : this)
		{
			for(Node topicNode : categoryNode)
			{
				if(topicNode instanceof TopicNode)
					((TopicNode)topicNode).flushTopic();
			}
		}
	}

	
	public CategoryNode getCategoryNode(String name)
	{
		for (Node cat : this)
		{
			// The label is the text of the category's name field. If two categories share a name,
			// the first one wins.
			if (cat instanceof CategoryNode && name.equals(cat.getLabel()))
				return (CategoryNode)cat;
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
					// Each topic's uuid must be non-null because equals is called on it. The first
					// matching topic is returned.
					if (topic instanceof TopicNode && 
						((TopicNode)topic).getUuid().equals(uuid))
						return (TopicNode)topic;
				}
			}
		}
		return null;
	}

	
	
	@Override
	public void notifySelected()
	{
		// Show the document editor panel.
		ApplicationFrame.getEditorPanel().show(flexFieldPanelName, getLabel());
		EditorPanel.richTextToolbar.setEnabled(false);
	}
	
	
	// This top level node can't be dragged or dropped in the topic tree.
	// --------------------------------------------------------
	
	@Override
	public boolean isDraggable()
	{
		return false;
	}
	
	
	@Override
	public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target)
	{
		return false;
	}
}
