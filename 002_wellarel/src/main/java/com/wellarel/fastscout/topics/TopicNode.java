/*
 * Wraps one topic as a node of the topic tree, pairing the Topic with an Element built from its
 * uuid, whose editor panel is registered once and whose changes mark the project dirty.
 * setDocument binds the node to this topic's data tree in a document, flushing unsaved editor
 * edits first; an empty entry is passed to the topic tree's initializeTopic instead of being
 * bound. initialize, restoreDefaults and updateData fill or refresh that data from a StatProcessor
 * and hand editor work to UIUtils.performUITask. Child leaves, one per element child index, are
 * rebuilt by updateChildren, and drag-and-drop moves the node and updates its category.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TopicNode extends ArrayNode {
	Topic topic;
	Element element;
	Document document;
	private String editorPanelName;
	/**
	 * This topic's data tree in the current document; null before any document is set, and
	 * updateData returns early while it is null.
	 */
	private DataTree editingDocumentTopic;

	public TopicNode(String topicUUID) throws Exception {
		this(topicUUID, true);
	}

	public TopicNode(String topicUUID, boolean open) throws Exception {
		this(MainApp.getInstance().getTopicsManager().newTopic(topicUUID), open);
	}
	
	/**
	 * The editor panel name returned by register is kept so notifySelected can show this element's
	 * panel.
	 */
	public TopicNode(Topic t, boolean open) throws Exception {
		super(null, null);

		topic = t;
		element = Element.newInstance(t.getUuid());

		element.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				MainApp.getProject().setDirty(true);
				ApplicationFrame.updateTitleBar();
			}
		});

		editorPanelName = ApplicationFrame.getEditorPanel().register(element.getEditorPanel());
		setOpen(open);
	}

	public String getLabel() {
		return element.getLabel();
	}

	public Image getIcon() {
		return Images.getImage("shapes_24.png");
	}

	public Element getElement() {
		return element;
	}
	
	public String getUuid() {
		return topic.getUuid();
	}

	public Topic getTopic() {
		return topic;
	}

	public DataTree getData() {
		return editingDocumentTopic;
	}

	/**
	 * Locks on the class, so flushes from all nodes run one at a time; edits are written only when
	 * bound and dirty, then the dirty flag is cleared.
	 */
	public void flushTopic() {
		synchronized (TopicNode.class) {
			if (editingDocumentTopic != null && element.isDirty()) {
				element.storeEditor(editingDocumentTopic);
				element.setDirty(false);
			}
		}
	}

	public void setDocument(Document doc) {
		// Flushing before the switch writes pending edits into the old document's data, not the
		// new one.
		flushTopic();
		document = doc;
		if (document == null) {
			editingDocumentTopic = null;
		} else {
			editingDocumentTopic = document.getFullDocument().getTopic(getUuid());
			// An empty topic is handed to initializeTopic and the element is not bound here.
			if (editingDocumentTopic.isEmpty()) {
				ApplicationFrame.getTopicTree().initializeTopic(this);
				return;
			}
		}
		setElementDocument(doc, editingDocumentTopic);
	}

	/**
	 * The assert requires callers to pass the current field, keeping the element and this node on
	 * the same data tree.
	 */
	private void setElementDocument(Document doc, DataTree topic) {
		assert topic == editingDocumentTopic;

		element.setDocument(doc, topic);
		updateChildren();

		// Cleared last so the freshly loaded state counts as unedited.
		element.setDirty(false);
	}
	
	private void initEditor() {
		element.initEditor(document, editingDocumentTopic);
	}
	
	void initialize(final StatProcessor processor, final ProgressWindow.Status progress, final Document document) {
		assert editingDocumentTopic == null || editingDocumentTopic == document.getFullDocument().getTopic(topic.getUuid());

		// Looked up by Topic here, while setDocument looks it up by uuid; the assert above
		// requires both to give the same tree.
		editingDocumentTopic = document.getFullDocument().getTopic(topic);

		element.initializeInstance(processor, editingDocumentTopic, document, progress);
		// Initial data is stamped with the document's creation time, whereas restoreDefaults
		// stamps it with the current time.
		editingDocumentTopic.markAllToTimestamp(document.getCreationDate().getTime());

		UIUtils.performUITask(new Runnable() {
			public void run() {
				setElementDocument(document, editingDocumentTopic);
			}
		});
	}

	public void restoreDefaults(StatProcessor processor, final ProgressWindow.Status progress) {
		final Document document = ApplicationFrame.getTopicTree().getDocumentNode().getDocument();
		assert editingDocumentTopic != null;

		element.restoreDefaults(processor, editingDocumentTopic, document, progress);
		editingDocumentTopic.markAllToTimestamp(System.currentTimeMillis());
		UIUtils.performUITask(new Runnable() {
			public void run() {
				element.initEditor(document, editingDocumentTopic);
				updateChildren();
				ApplicationFrame.getTopicTree().repaint();
			}
		});
	}
	
	public void updateData(StatProcessor processor, ProgressWindow.Status progress, boolean promptUser) {
		if (editingDocumentTopic == null) {
			// The topic has not been initialized yet
			return;
		}
		
		// Pending editor edits are queued to be written into the data tree ahead of the stats
		// update.
		UIUtils.performUITask(new Runnable() {
			public void run() {
				if (element.isDirty()) {
					element.storeEditor(editingDocumentTopic);
				}
			}
		});
		
		final Document document = ApplicationFrame.getTopicTree().getDocumentNode().getDocument();
		element.updateStats(editingDocumentTopic, document, progress, promptUser, processor);
		UIUtils.performUITask(new Runnable() {
			public void run() {
				element.initEditor(document, editingDocumentTopic);
			}
		});
	}

	/**
	 * Clears and re-adds one leaf per child index: an element with 3 children yields leaves for
	 * indexes 0, 1 and 2.
	 */
	public void updateChildren() {
		clear();
		for (int i = 0; i < element.getChildCount(); i ++) {
			add(new TopicChildLeaf(element, i));
		}
	}

	public boolean isLeaf() {
		return element.getChildCount() == 0;
	}

	public boolean isDraggable() {
		// Can't drag when tree is filtered
		return ! ApplicationFrame.getTopicTree().isFiltered();
	}

	/**
	 * Any drop target is accepted except the document node.
	 */
	public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
		return ! (target instanceof DocumentNode);
	}

	public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
		if (target == this) {
			return;
		}

		// Dropped on a category, the node goes first in it and takes that category's name.
		if (target instanceof CategoryNode) {
			((ArrayNode) oldParent).remove(this);
			((CategoryNode) target).add(0, this);
			topic.setCategory(target.getLabel());
		} else if (target instanceof TopicNode) {
			((ArrayNode) oldParent).remove(this);
			// Dropped on a topic, it is placed right after that topic in the same category.
			int newIndex = ((CategoryNode) targetParent).indexOf(target) + 1;
			((CategoryNode) targetParent).add(newIndex, this);
			topic.setCategory(targetParent.getLabel());
		} else if (target instanceof TopicChildLeaf) {
			// Dropping onto one of its own child leaves does nothing.
			if (this == targetParent) {
				return;
			}

			((ArrayNode) oldParent).remove(this);

			((CategoryNode)tree.getParent(targetParent)).add(((CategoryNode)tree.getParent(targetParent)).indexOf(targetParent)+1, this);
			// targetParent is the owning TopicNode here, so this sets the category to that topic's
			// category.
			topic.setCategory(tree.getParent(targetParent).getLabel());
		}
		// Any completed move is persisted, including drops on other node types, which change
		// nothing else.
		ApplicationFrame.getTopicTree().storeTree();
	}

	public boolean hasChild(String childLabel) {
		return findChild(childLabel) != null;
	}

	/**
	 * Matches children by label and returns the first hit; null means no child has that label.
	 */
	public TopicChildLeaf findChild(String childLabel) {
		for (Node n : this) {
			if (childLabel.equals(n.getLabel())) {
				return (TopicChildLeaf) n;
			}
		}
		return null;
	}


	public void notifySelected() {
		// The editor is initialized from the current data before its panel is shown.
		initEditor();
		
		ApplicationFrame.getEditorPanel().show(editorPanelName, getLabel());
		EditorPanel.richTextToolbar.setElement(element, false);

		element.notifySelected();
	}

	public void notifyDeselected() {
		// Edits are flushed before the editor panel is cleared so they are not lost.
		flushTopic();
		ApplicationFrame.getEditorPanel().clear();
		super.notifyDeselected();
	}

	public void notifyPopupTrigger(Component origin, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		for (Action a : element.getActions()) {
			menu.add(new JMenuItem(a));
		}
		menu.addSeparator();
		menu.add(new JMenuItem(new AbstractAction("Edit Defaults...") {
			public void actionPerformed(ActionEvent e) {
				TopicDefaultsDialog tdd = new TopicDefaultsDialog(ApplicationFrame.getInstance(), TopicNode.this.getUuid());
				// The new defaults are applied only if the defaults dialog was not cancelled: the
				// configuration is re-read, then RestoreDefaultsAction runs.
				if (! tdd.isCanceled()) {
					TopicNode.this.getElement().initConfiguration(TopicNode.this.getElement().getConfiguration());
					(new RestoreDefaultsAction("apply the new defaults")).actionPerformed(e);
				}
			}
		}));
		menu.show(origin, x, y);
	}

	public Font getFont(Tree forTree) {
		// Shown plain when the element reports its data as empty against its defaults, and bold
		// otherwise.
		return forTree.getFont().deriveFont(element.isEmpty(editingDocumentTopic, element.getDefaults()) ? Font.PLAIN : Font.BOLD);
	}
}
