package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.print.Report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/** The topic tree shown in the main window.  Topics are grouped into
 * categories, and the tree can be filtered to the topics of a single report.
 */
public class TopicTree extends JTitledPanel {
    
    /** Line prefixes used in the stored topics.tree layout */ 
    public static final String TOPIC_ = "TOPIC ";
    public static final String CATEGORY_ = "CATEGORY ";
    
    /** The shared size of the topic tree icons */
    public static final int ICON_SIZE = 24;
    public static final int ICON_POPUP_SIZE = 80;

    /** The custom tree we're showing*/
    private Tree tree = new Tree() {
        // Every expand or collapse persists the layout at once, so open states survive a rebuild.
        public void toggleOpen(Node node) {
            super.toggleOpen(node);
            // storeTree returns early when no file is open, so toggling is harmless then.
            storeTree();
        }
    };
    
    /** The scroll pane that contains the tree */
    private JScrollPane scroll = new JScrollPane(
        tree,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
    );
    
    /** The root node of the full tree; created on first use */
    private DocumentNode documentNode;
    
    /** the active tree's root node.  Synonymous with documentNode when no
     * document filter is active. */
    private DocumentNode activeRoot;
    
    /** The report filter settings drop-down. */
    private JComboBox reportFilter = new JComboBox();
    
    /** True if the current tree is in filter mode */
    private boolean filtered = false;
    
    /** The current list of reports as shown by the report filter drop-down */
    private Vector<Comparable> reportList;
    
    /** Topic nodes waiting to be initialized */
    private final Queue<Node> initQueue = new LinkedList<Node>();
    
    /** Instantiate a new Tree and wraps it in its own JScrollPane */
    public TopicTree() {
        
        super("Topics", new BorderLayout(5, 5), false);
        
        setInset(10);
        tree.setBackground(Color.white);
        tree.setLineheight(24);
        tree.setIndent(8);
        tree.setTextGap(4);
        tree.setTextAscent(17);
        tree.setDrawLines(true);
        tree.setRootVisible(false);
        
        scroll.setPreferredSize(tree.getPreferredContainerSize());
        add(scroll, BorderLayout.CENTER);
        
        JInsetPanel filterPanel = new BorderPanel(5, 5, new Component[] {
            reportFilter,
            null,
            new JLabel("Report:")
        });
        add(filterPanel, BorderLayout.NORTH);
        reportFilter.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The last entry is the "All Topics" pseudo-entry, so it is never stored as
                    // the preferred preview report.
                    if (reportFilter.getSelectedIndex() != reportFilter.getItemCount() - 1)
                        Preferences.putInt("preview.report", reportFilter.getSelectedIndex()); //$NON-NLS-1$
                    rebuild();
                    repaint();
                    // The warning shows after rebuild, so the tree is already unfiltered when the
                    // dialog opens. Moving focus away first keeps the key events for the dialog
                    // away from the combo.
                    if (reportFilter.getSelectedIndex() == reportFilter.getItemCount()-1 &&
                        reportFilter.getItemCount() > 0) {
                        String topicName = (String)reportFilter.getSelectedItem();
                        String message = "<html>The \"" + topicName + "\" is used for displaying all topics found in all reports." +
                              "<BR><Center>This is not a report and will not be displayed in the Preview window.";
                        reportFilter.transferFocus();
                        JOptionPane.showMessageDialog(
                            Commons.getAppFrame(), message, Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Debug shortcuts: Ctrl-D opens a data viewer, and Ctrl-Alt-T and Ctrl-Alt-N
                // bulk-mark the archive state and timestamp.
                if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        Node node = tree.getSelectedNode();
                        // Ctrl-D
                        if (e.getKeyCode() == KeyEvent.VK_D) {
                        	if (node instanceof TopicNode) {
                        		Topic topic = ((TopicNode)node).getTopic();
                        		DataTree current = ((TopicNode)node).getData();
                        		new DataTreeViewer(ApplicationFrame.getInstance(), "Topic Data", topic.getData(), current);
                        	} else if (node instanceof TopicChildLeaf) {
                        		Topic topic = ((TopicChildLeaf)node).getParent().getTopic();
                        		DataTree current = ((TopicChildLeaf)node).
                        			getParent().getData().getDataTree(node.getLabel());
                        		new DataTreeViewer(ApplicationFrame.getInstance(), "Topic Data", topic.getData(), current);
                        	}
                        }
                        // Ctrl-Alt-T or Ctrl-Alt-N
                        if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0) {
                            if (e.getKeyCode() == KeyEvent.VK_T) {
                                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                                    "<html>Are you sure you want to set archive=true, timestamp=now on the selected topic(s)?<br><br>If you don't know what this means, press No.", 
                                    Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                                    if (node instanceof TopicNode) {
                                        DataTree current = ((TopicNode)node).getData();
                                        current.markAllToArchive(true);
                                        current.markAllToTimestamp(System.currentTimeMillis());
                                    } else if (node instanceof CategoryNode) {
                                        // On a category, only its direct TopicNode children are
                                        // marked.
                                        for (Node n : node) {
                                            if (n instanceof TopicNode) {
                                                DataTree data = ((TopicNode)n).getData();
                                                data.markAllToArchive(true);
                                                data.markAllToTimestamp(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            } else if (e.getKeyCode() == KeyEvent.VK_N) {
                                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                                    "<html>Are you sure you want to set archive=false, timestamp=0 on the selected topic(s)?<br><br>If you don't know what this means, press No.", 
                                    Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                                    if (node instanceof TopicNode) {
                                        DataTree current = ((TopicNode)node).getData();
                                        current.markAllToArchive(false);
                                        current.markAllToTimestamp(0);
                                    } else if (node instanceof CategoryNode) {
                                        for (Node n : node) {
                                            if (n instanceof TopicNode) {
                                                DataTree data = ((TopicNode)n).getData();
                                                data.markAllToArchive(false);
                                                data.markAllToTimestamp(0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    tree.requestFocusInWindow();
                }
            }
        });
        
    }
    
    public void updateToolbar() {
        try {
            // An empty selection falls back to the root node. Any failure, such as having no tree
            // yet, is ignored.
            if(tree.getSelectedNode() == null)
                tree.setSelectedNode(documentNode);
            tree.getSelectedNode().notifySelected();
        }
        catch(Exception e) {}
    }
    
    /** Gets the currently selected node (could be a CategoryNode, TopicNode,
     * or TopicChildLeaf).  Might return null if no node is selected */
    public Node getSelectedNode() {
        return tree.getSelectedNode();
    }
    
    /** Selects the given node as part of the tree.  Whether this node ends up
     * being visible or not depends on the upper-level node's opened or closed
     * state.
     */
    public void setSelectedNode(Node node) {
        tree.setSelectedNode(node);
    }
    
    /** Gets the document node that is the root of the tree.  Guaranteed to
     * return non-null */
    public DocumentNode getDocumentNode() {
        // The root is created lazily and also becomes the active root, so getActiveRoot never
        // returns null.
        if (documentNode == null) {
            documentNode = new DocumentNode();
            setActiveRoot(documentNode);
        }
        return documentNode;
    }

    /** Gets the active document node that is the root of the tree */
    public DocumentNode getActiveRoot() {
        if (activeRoot == null)
            activeRoot = getDocumentNode();
        return activeRoot;
    }
    
    /** Sets the active document node that is the root of the tree */
    private void setActiveRoot(DocumentNode activeRoot) {
        this.activeRoot = activeRoot;
        tree.setRoot(activeRoot);
    }
    
    /** Sets the document that is the source for this topic tree */
    public void setDocument(Document document) {
        
        // A first document, or a different one, counts as new. Only then are queued topic
        // initializations run.
        boolean newdoc =
            getDocumentNode().getDocument() == null || document != getDocumentNode().getDocument();
        
        getDocumentNode().setDocument(document);
        if (newdoc) processInitializations();
        
        // Setting the same leaf again after a document change makes the selection listeners
        // re-read the leaf's data from the new document.
        if (newdoc && tree.getSelectedNode() instanceof TopicChildLeaf)
            tree.setSelectedNode(tree.getSelectedNode());
        else if (tree.getSelectedNode() != null)
            tree.getSelectedNode().notifySelected();
        
    }
    
    /** If a topic node (or a child of one) is selected, flushes that topic.
     */
    public void flushDocument() {
        Node selection = getSelectedNode();
        if (selection != null) {
            if (selection instanceof TopicNode)
                ((TopicNode)selection).flushTopic();
            else if (selection instanceof TopicChildLeaf)
                ((TopicChildLeaf)selection).getParent().flushTopic();
            repaint();
        }
    }
    
    /** Adds a category with the given name to the end of the list */
    public void addCategory(String categoryName) {
        // The topic tree is re-pointed at the library's selected document before the layout is
        // extended.
        ApplicationFrame.getTopicTree().setDocument(ApplicationFrame.getDocumentLibrary().getSelectedDocument());
        String tree = Data.data.getString("topics.tree"); //$NON-NLS-1$
        if (tree == null)
            tree = ""; //$NON-NLS-1$
        // The new category line is appended to the stored layout, so it appears last after
        // rebuild. Until a topic is added, storeTree drops it again.
        Data.data.put("topics.tree", tree + CATEGORY_ + categoryName + '\n'); //$NON-NLS-1$
        rebuild();
    }
    
    /** Stores the current tree layout (categories, topics, their order and
     * open state) into the open file's data.
     */
    public void storeTree() {
        if(!Data.isFileOpen())
            return;
        StringBuilder sb = new StringBuilder();
        for (Node categoryNode: getDocumentNode()) {
            if (categoryNode instanceof CategoryNode) {
                int mark = sb.length();
                boolean empty = true;
                // A leading "-" marks a closed node. buildAllTopicsTree strips it when reading the
                // layout back.
                sb.append(CATEGORY_ + (categoryNode.isOpen() ? "" : "-") + categoryNode.getLabel() + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
                for (Node topicNode: categoryNode) {
                    	if (topicNode instanceof TopicNode) {
                            TopicNode topic = (TopicNode)topicNode;
                            // Topics whose "visible" value is anything other than "yes" are left
                            // out of the stored layout. A missing value counts as "yes".
                            if(!"yes".equals(topic.getElement().getTopic().getString("visible", "yes")))
                            	continue;
                            sb.append(TOPIC_ + (topic.isOpen() ? "" : "-") + topic.getUuid() + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
                            empty = false;
                    }
                }
                // Remove the category tag if there were no topics found
                if (empty)
                    sb.setLength(mark);
            }
        }
        Data.data.put("topics.tree", sb.toString()); //$NON-NLS-1$
    }
    
    /** Retrieves a metadata topic element by its topic.uuid value. */
    public Element getElement(String topicUuid) {
        for (Node categoryNode: getDocumentNode()) {
            if (categoryNode instanceof CategoryNode) {
                for (Node topicNode: categoryNode) {
                    if (topicNode instanceof TopicNode) {
                        if (topicUuid.equals(((TopicNode)topicNode).getUuid()))
                            return ((TopicNode)topicNode).getElement();
                    }
                }
            }
        }
        return null;
    }
    
    /** Retrieves a metadata topic node by its topic.uuid value */
    public TopicNode getTopicNode(String topicUuid) {
        for (Node categoryNode: getDocumentNode()) {
            if (categoryNode instanceof CategoryNode) {
                for (Node topicNode: categoryNode) {
                    if (topicNode instanceof TopicNode) {
                        if (topicUuid.equals(((TopicNode)topicNode).getUuid()))
                            return (TopicNode)topicNode;
                    }
                }
            }
        }
        return null;
    }
    
    /** Rebuild the tree from scratch based on the current settings, etc. */
    public void rebuild() {
        // The selection is captured before clearing, because the old node objects are gone
        // afterwards. It is matched again later by label or uuid.
        Node selection = tree.getSelectedNode();
        setActiveRoot(getDocumentNode());
        
        // The full tree is always emptied and rebuilt from Data, even when a filter is active. The
        // filtered root is derived from it afterwards.
        getDocumentNode().clear();
        if(!Data.isFileOpen()) {
            tree.setSelectedNode(null);
            tree.repaint();
            reportFilter.setModel(new DefaultComboBoxModel());
            return;
        }
        
        // Get rid of the old gui components that are being replaced
        ApplicationFrame.getEditorPanel().removeAll();

        // Reconstruct the reports list
        String current = reportList == null
                || reportFilter.getSelectedIndex() == reportList.size() - 1
                || reportFilter.getSelectedItem() == null
                || !(reportFilter.getSelectedItem() instanceof Report) ?
                null :
                ((Report)reportFilter.getSelectedItem()).getUuid();
        
        Vector<Comparable> reports = new Vector<Comparable>(Report.getReports());
        Collections.sort(reports);
        reports.add("(All Topics - Categorized)"); //$NON-NLS-1$
        // The combo model is replaced only when the report list changed, to avoid resetting the
        // selection and firing listeners on every rebuild.
        if (reportList == null || !reportList.equals(reports) || reportFilter.getItemCount() == 0) {
            // On the first build with at least one report, the filter starts on the first report
            // in sorted order instead of All Topics.
            if (reportList == null && reports.size() > 1)
                current = ((Report)reports.get(0)).getUuid();
            reportList = reports;
            reportFilter.setModel(new DefaultComboBoxModel(reports));
        }
        buildAllTopicsTree();
       
        if (current == null) {
            filtered = false;
            reportFilter.setSelectedIndex(reportList.size()-1);
        }
        else {
            filtered = true;
            setActiveRoot(buildFilteredTree(current));
        }
        
        // Clears our document -- the correct one will be set later
        ApplicationFrame.getEditorPanel().clear();
        try {
            setDocument(ApplicationFrame.getDocumentLibrary().getSelectedDocument());
        }
        catch (Exception e) {}
        
        // Search the new tree to find the topic that's currently selected
        if (selection != null) {
            if (selection instanceof CategoryNode)
                tree.setSelectedNode(
                    getDocumentNode().getCategoryNode(selection.getLabel())
                );
            else if (selection instanceof TopicNode)
                tree.setSelectedNode(
                    getTopicNode(((TopicNode)selection).getUuid())
                );
            else if (selection instanceof TopicChildLeaf) {
                TopicChildLeaf leaf = (TopicChildLeaf)selection;
                TopicNode parent = leaf.getParent();
                TopicNode topic = (parent == null) ? null : getTopicNode(parent.getUuid());
                // Nothing is matched if the leaf's topic no longer exists in the rebuilt tree.
                if (topic != null)
                for (Iterator i = topic.iterator(); i.hasNext(); ) {
                    Node n = (Node)i.next();
                    if (n.getLabel().equals(leaf.getLabel())) {
                        tree.setSelectedNode(n);
                        break;
                    }
                }
            }
        }
        
        scroll.invalidate();
        revalidate();
        repaint();
        
    }
    
    /** Build the tree used by the "All Topics - Categorized" entry of the drop
     * down selector list: first from the stored topics.tree layout, then by
     * placing every visited topic in its own category. */
    private void buildAllTopicsTree() {
        
        CategoryNode currentCategory = null;
        boolean open = true;
                
        String topictree = Data.data.getString("topics.tree"); //$NON-NLS-1$
        if(topictree != null) {
        
            // Preprocess the tree a bit so we know what order the categories are in
            for (String line: topictree.split("\n")) { //$NON-NLS-1$
                // TOPIC lines that come before any CATEGORY line are dropped, because they have no
                // category to go into.
                if (line.startsWith(TOPIC_) && currentCategory != null) {
                    String topicUUID = line.substring(TOPIC_.length());
                    open = true;
                    // A TOPIC line holding nothing after the prefix makes charAt(0) throw here,
                    // and that throw is outside the try below, so it aborts the whole rebuild.
                    // CATEGORY lines check the length first.
                    if (topicUUID.charAt(0) == '-') {
                        open = false;
                        topicUUID = topicUUID.substring(1);
                    }
                    try {
                        Topic topic = new Topic(topicUUID);
                        if(topic.isVisible())
                            currentCategory.add(new TopicNode(topic, open));
                    }
                    catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
                }
                else if (line.startsWith(CATEGORY_)) {
                    String categoryName = line.substring(CATEGORY_.length());
                    open = true;
                    if (categoryName.length() > 0 && categoryName.charAt(0) == '-') {
                        open = false;
                        categoryName = categoryName.substring(1);
                    }
                    // A category named twice in the stored layout is reused rather than
                    // duplicated. Its open state then comes from the first occurrence.
                    currentCategory = getDocumentNode().getCategoryNode(categoryName);
                    if (currentCategory == null) {
                        currentCategory = new CategoryNode(categoryName, open);
                        getDocumentNode().add(currentCategory);
                    }
                }
            }
        }
        
        // Put every topic into its own category, moving or adding nodes as needed
        Topic.visitTopics(new Topic.Visitor() {
            public void visit(Topic topic) {
                String cname = topic.getCategory();
                CategoryNode cat = getDocumentNode().getCategoryNode(cname);
                if (cat == null) {
                    cat = new CategoryNode(cname, true);
                    getDocumentNode().add(cat);
                }
                // The stored layout may place a topic under a category other than the topic's own.
                // In that case the node is moved, keeping its open state, instead of a second node
                // being created.
                if (!cat.containsTopic(topic.getUuid())) {
                    for (Node icat: getDocumentNode()) {
                        if (icat instanceof CategoryNode) {
                            for (Node itopic: (CategoryNode)icat) {
                                if (itopic instanceof TopicNode && ((TopicNode)itopic).getUuid().equals(topic.getUuid())) {
                                    ((CategoryNode)icat).remove(itopic);
                                    cat.add(itopic);
                                    // Returning here is safe only because the loops stop right
                                    // after the remove. Going on iterating icat after changing it
                                    // could fail.
                                    return;
                                }
                            }
                        }
                    }
                    try {
                        cat.add(new TopicNode(topic, true));
                    }
                    catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
                }
            }
        }, false);
    
    }
    
    /** Build a filtered tree based on the named report instead of the entire
     * list of topics.  Useful for viewing a particular report configuration. */
    private DocumentNode buildFilteredTree(String current) {
        Report filter = Report.getReport(current);
        
        // Bring the drop-down in line with the report; selecting it rebuilds the tree
        if (!reportFilter.getSelectedItem().equals(filter)) {
            reportFilter.setSelectedItem(filter);
            if (getDocumentNode().size() > 0)
                return activeRoot;
        }
        
        DocumentNode filteredRoot = new DocumentNode();
        
        // Reports have no categories, so all their topics go into one unnamed category
        CategoryNode cat = new CategoryNode("", true, true); //$NON-NLS-1$
        filteredRoot.add(cat);
        List<Topic> topics = filter.getTopics();
        for (Topic t: topics) {
            try {
                // The filtered tree reuses the same TopicNode objects as the full tree. Adding
                // them to this category may re-parent them, depending on how Node.add works.
                TopicNode tn = getTopicNode(t.getUuid());
                // tn is null if the report names a topic that is not in the tree
                if(tn != null)
                    cat.add(tn);
            }
            catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
        }
       
        return filteredRoot;
        
    }
    
    /** Return an iterator over the topic nodes in all categories of the full
     * tree.
     */
    public Iterator<TopicNode> topicsIterator() {
        return new Iterator<TopicNode>() {
            Iterator<Node> iCategory = getDocumentNode().iterator();
            CategoryNode category = null;
            Iterator<Node> iTopic = null;
            TopicNode next = null, last = null;
            // Finds the next TopicNode lazily. Non-topic children and non-category children of the
            // root are skipped. Calling hasNext repeatedly does not advance.
            public boolean hasNext() {
                outer:
                while (next == null) {
                    while (iTopic != null && iTopic.hasNext()) {
                        Node node = iTopic.next();
                        if (node instanceof TopicNode) {
                            next = (TopicNode)node;
                            return true;
                        }
                    }
                    while (iCategory.hasNext()) {
                        Node nextCat = iCategory.next();
                        if (nextCat instanceof CategoryNode) {
                            category = (CategoryNode)nextCat;
                            iTopic = nextCat.iterator();
                            continue outer;
                        }
                    }
                    return false;
                }
                return true;
            }
            public TopicNode next() {
                if (hasNext()) {
                    last = next;
                    next = null;
                    return last;
                } else throw new NoSuchElementException("next"); //$NON-NLS-1$
            }
            public void remove() {
                // remove is allowed only right after next and before another hasNext. hasNext
                // advances iTopic past the returned node, so removing then would delete the wrong
                // one.
                if (last == null || next != null)
                    throw new IllegalStateException();
                iTopic.remove();
                last = null;
            }
        };
    }

    /** Returns true if the tree is currently filtering for a specific report */
    public boolean isFiltered() {
        return filtered;
    }

    /** Clears the current filter and moves back to all topics*/
    public void clearFilter() {
        // Selecting the last entry already triggers rebuild through the item listener, so the tree
        // is rebuilt twice here.
        reportFilter.setSelectedIndex(reportFilter.getItemCount()-1);
        rebuild();
    }
    
    /** Updates the children of the topic node for the given element, then
     * refreshes the tree */
    public void updateChildren(Element topic) {
        for (Node categoryNode: getDocumentNode()) {
            if (categoryNode instanceof CategoryNode) {
                for (Node topicNode: categoryNode) {
                    // Matches by identity, not equality. The element must be the very object the
                    // node holds.
                    if (topicNode instanceof TopicNode && ((TopicNode)topicNode).getElement() == topic) {
                        ((TopicNode)topicNode).updateChildren();
                        tree.invalidate();
                        tree.getParent().validate();
                        tree.repaint();
                    }
                }
            }
        }
    }
    
    /** Queues a topic node for initialization; the queue is processed when a
     * new document is set. */
    public void initializeTopic(TopicNode node) {
        synchronized (initQueue) {
            // Queueing is idempotent, so a node requested twice is initialized only once per pass.
            if (!initQueue.contains(node))
                initQueue.add(node);
        }
    }

    private boolean processingInitializations = false;
    
    /** Processes the initialization queue one item at a time, advancing the
     * progress window as it goes. */
    private void processInitializations() {
        synchronized (initQueue) {
            // The flag keeps a nested call, such as a rebuild triggered during initialization,
            // from starting a second progress window on the same queue.
            if (initQueue.isEmpty() || processingInitializations)
                return;
            processingInitializations = true;
        }
        try {
            new ProgressWindow(
                "Initializing " + Commons.getConfigValue("Document") + "; please wait...",  //$NON-NLS-1$ //$NON-NLS-2$
                false,
                new ProgressWindow.Task() {
                    public void run(ProgressWindow.Status progress) throws Exception {
                        int processed = 0, pending = 0;
                        Document doc = documentNode.getDocument();
                        for (Node node; ;) {
                            synchronized (initQueue) {
                                node = initQueue.poll();
                                pending = initQueue.size();
                            }
                            if (node == null)
                                return;
                            try {
                                if (node instanceof TopicNode) {
                                    processed = progress.getCurrent();
                                    // The maximum is recomputed for each item, because nodes may
                                    // be queued while others are being processed. Example: with 3
                                    // already done and 2 pending, the maximum becomes 5.
                                    progress.setMax(processed + pending);
                                    progress.setMessage("Initializing " + node.getLabel()); //$NON-NLS-1$
                                    TopicNode topicNode = (TopicNode)node;
                                    topicNode.initialize(progress, doc);
                                    progress.advance();
                                }
                            }
                            catch (Exception e) { new UnhandledExceptionHandler().uncaughtException(e); }
                            // With pending at zero the loop ends without polling again. Anything
                            // queued later waits for the next new document.
                            if (pending <= 0)
                                break;
                        }
                    }
               }
          );
        }
        finally {
            synchronized (initQueue) {
                processingInitializations = false;
            }
        }
    }

    /** Gets the currently selected report in this tree's filter */
    public Report getReportFilter() {
        Object current = reportFilter.getSelectedItem();
        return current instanceof Report ? (Report)current : null;
    }

    public void setReportFilter(Report report) {
        if(report != null)
            reportFilter.setSelectedItem(report);
        else
            reportFilter.setSelectedIndex(reportFilter.getItemCount()-1);
    }

}
