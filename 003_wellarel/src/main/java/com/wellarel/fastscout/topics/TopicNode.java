/*
 * Presents one topic as a node in the topic tree, backed by an Element built from the topic's UUID
 * whose editor panel is registered once, at construction. The field editingDocumentTopic holds the
 * current document's data for this topic: setDocument and initialize load it into the editor, and
 * flushTopic, updateData and deselection write editor contents back into it. Any element change
 * marks the application data unsaved. Dragging moves the node between category nodes, updates the
 * topic's category and stores the tree.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.images.Images;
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

/**
 * Topic node
 */
public class TopicNode extends ArrayNode {

  Topic topic;
  Element element;

  /**
   * Key returned when the element's editor panel is registered; notifySelected shows the panel by
   * this key.
   */
  private String editorPanelName;

  /**
   * Stays null until setDocument or initialize runs; flushTopic and updateData do nothing while it
   * is null.
   */
  private DataTree editingDocumentTopic;

  public TopicNode(String topicUUID) throws Exception {
    this(topicUUID, true);
  }

  public TopicNode(String topicUUID, boolean open) throws Exception {
    this(new Topic(topicUUID), open);
  }

  public TopicNode(Topic t, boolean open) throws Exception {
    super(null, null);
    topic = t;
    element = Element.newInstance(t.getUuid());

    element.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Every element change marks the whole application's data unsaved and refreshes the title
        // bar.
        Data.setDataDirty(true);
        ApplicationFrame.updateTitleBar();
      }
    });
    editorPanelName = ApplicationFrame.getEditorPanel().register(element.getEditorPanel());
    setOpen(open);
  }

  @Override
  public String getLabel() {
    return element.getLabel();
  }

  @Override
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

  public void flushTopic() {
    // The lock is the class object, so flushes from all topic nodes run one at a time, not just
    // those of this node.
    synchronized (TopicNode.class) {
      if (editingDocumentTopic != null) {
        element.storeEditor(editingDocumentTopic);
        // Clearing the dirty flag means an unchanged editor is not stored again by updateData.
        element.setDirty(false);
      }
    }
  }

  public void setDocument(Document document) {
    // Edits to the previous document's topic are stored before the field is replaced; otherwise
    // they would be lost.
    if (editingDocumentTopic != null) {
      flushTopic();
    }
    editingDocumentTopic = document.getTopic(getUuid());
    // An empty topic is handed to the topic tree's initializeTopic, and the editor is not filled
    // here.
    if (editingDocumentTopic.isEmpty()) {
      ApplicationFrame.getTopicTree().initializeTopic(this);
      return;
    }
    element.initEditor(document, editingDocumentTopic);
    element.setDirty(false);
  }

  void initialize(ProgressWindow.Status progress, final Document document) {
    // Since && binds tighter than ||, this accepts a null field, or a field that is this
    // document's topic and still equal to the defaults.
    assert editingDocumentTopic == null || editingDocumentTopic == document.getTopic(topic.getUuid()) &&
        element.isEmpty(editingDocumentTopic, topic.getDefaults());

    editingDocumentTopic = document.getTopic(topic);
    element.initializeInstance(editingDocumentTopic, document, progress);
    // Entries are stamped with the document's creation time, whereas restoreDefaults uses the
    // current time.
    editingDocumentTopic.markAllToTimestamp(document.getCreationDate().getTime());
    // The editor is loaded and marked clean only through UIUtils.performUITask.
    UIUtils.performUITask(new Runnable() {
      @Override
      public void run() {
        element.initEditor(document, editingDocumentTopic);
        element.setDirty(false);
      }
    });
  }

  public void restoreDefaults(ProgressWindow.Status progress) {
    final Document document = ApplicationFrame.getTopicTree().getDocumentNode().getDocument();
    assert editingDocumentTopic != null;
    element.restoreDefaults(editingDocumentTopic, document, progress);
    editingDocumentTopic.markAllToTimestamp(System.currentTimeMillis());
    UIUtils.performUITask(new Runnable() {
      @Override
      public void run() {
        element.initEditor(document, editingDocumentTopic);
      }
    });
  }

  public void updateData(ProgressWindow.Status progress) {

    if (editingDocumentTopic == null) {
      return;
    }

    // A dirty editor is written into the topic data, stats are recomputed from that data, and then
    // the editor is reloaded with the result.
    UIUtils.performUITask(new Runnable() {
      @Override
      public void run() {
        if (element.isDirty()) {
          element.storeEditor(editingDocumentTopic);
        }
      }
    });

    final Document document = ApplicationFrame.getTopicTree().getDocumentNode().getDocument();
    element.updateStats(editingDocumentTopic, document, progress);
    UIUtils.performUITask(new Runnable() {
      @Override
      public void run() {
        element.initEditor(document, editingDocumentTopic);
      }
    });
  }

  public void updateChildren() {
    // Child leaves are rebuilt from scratch, one TopicChildLeaf per child index of the element.
    clear();
    for (int i = 0; i < element.getChildCount(); i++) {
      add(new TopicChildLeaf(element, i));
    }
  }

  @Override
  public boolean isLeaf() {
    return element.getChildCount() == 0;
  }

  @Override
  public boolean isDraggable() {
    // Dragging is disabled while the topic tree is filtered.
    return !ApplicationFrame.getTopicTree().isFiltered();
  }

  @Override
  public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
    return !(target instanceof DocumentNode);
  }

  @Override
  public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
    if (target == this) {
      return;
    }
    // On a category the node goes first in it. On a topic it goes right after that topic; indexOf
    // runs after removal, so a target now at index 2 gives index 3. On a child leaf it goes after
    // that leaf's owning topic.
    if (target instanceof CategoryNode) {
      ((ArrayNode) oldParent).remove(this);
      ((CategoryNode) target).add(0, this);
      topic.setCategory(target.getLabel());
    } else if (target instanceof TopicNode) {
      ((ArrayNode) oldParent).remove(this);
      int newIndex = ((CategoryNode) targetParent).indexOf(target) + 1;
      ((CategoryNode) targetParent).add(newIndex, this);
      topic.setCategory(targetParent.getLabel());
    } else if (target instanceof TopicChildLeaf) {
      if (this == targetParent) {
        // Try to drop on my own child leaf
        return;
      }
      ((ArrayNode) oldParent).remove(this);
      ((CategoryNode) tree.getParent(targetParent)).
          add(((CategoryNode) tree.getParent(targetParent)).indexOf(targetParent) + 1, this);
      topic.setCategory(tree.getParent(targetParent).getLabel());
    }
    // The tree is stored after every drop that reaches here, even when the target matched none of
    // the cases.
    ApplicationFrame.getTopicTree().storeTree();
  }

  public boolean hasChild(String childLabel) {
    for (Node n : this) {
      // childLabel must not be null, because equals is called on it.
      if (childLabel.equals(n.getLabel())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void notifySelected() {
    ApplicationFrame.getEditorPanel().show(editorPanelName, getLabel());
    EditorPanel.richTextToolbar.setElement(element, false);
    element.notifySelected();
  }

  @Override
  public void notifyDeselected() {
    // Editor contents are stored before the panel is cleared.
    flushTopic();
    ApplicationFrame.getEditorPanel().clear();
    super.notifyDeselected();
  }

  @Override
  public void notifyPopupTrigger(Component origin, int x, int y) {
    JPopupMenu menu = new JPopupMenu();

    for (Action a : element.getActions()) {
      menu.add(new JMenuItem(a));
    }

    menu.addSeparator();

    menu.add(new JMenuItem(new AbstractAction("Edit Defaults...") {
      @Override
      public void actionPerformed(ActionEvent e) {
        TopicDefaultsDialog tdd = new TopicDefaultsDialog(ApplicationFrame.getInstance(), getUuid());
        // When the dialog is confirmed, the element's configuration is initialized again and
        // RestoreDefaultsAction runs with the same event.
        if (!tdd.isCanceled()) {
          getElement().initConfiguration(getElement().getConfiguration());
          new RestoreDefaultsAction("apply the new defaults").actionPerformed(e);
        }
      }
    }));

    menu.show(origin, x, y);
  }


  @Override
  public Font getFont(Tree forTree) {
    // The label is bold when the topic's data differs from the element's defaults, and plain when
    // it equals them.
    return forTree.getFont().deriveFont(element.isEmpty(editingDocumentTopic, element.getDefaults()) ? Font.PLAIN : Font.BOLD);
  }
}
