/*
 * Shows topics grouped under categories in a Swing tree, with a combo box that narrows the view to
 * one report's topics or to every categorized topic found in any report. The full tree is rebuilt
 * from a stored text layout of CATEGORY_ and TOPIC_ lines, where a leading "-" marks a closed
 * node, and is then topped up with every topic the topic visitor yields. storeTree writes that
 * layout back when open state or membership changes. rebuildInternal clears the document node,
 * syncs the report list, rebuilds the full tree, swaps a filtered root in as the visible root and
 * restores the previous selection. Topic nodes with defaults are queued by initializeTopic and
 * drained in a progress window by processInitializations once a document is set.
 */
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
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.print.Report;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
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

import org.apache.commons.lang.mutable.MutableBoolean;

public class TopicTree extends JTitledPanel
{
    /**
     * Line prefixes of the stored topics-tree text, and the trailing space separates the keyword
     * from the name or uuid. For example, "CATEGORY -Sales" is a closed category named Sales.
     */
    public static final String TOPIC_ = "TOPIC ";
    public static final String CATEGORY_ = "CATEGORY ";

    /**
     * Row height of the tree in pixels; the indent is derived from it as 24 / 3 = 8 pixels.
     */
    public final static int ICON_SIZE = 24;
    public final static int ICON_POPUP_SIZE = 80;

    /**
     * Persists the layout after every open/close toggle, so the "-" markers that
     * buildAllTopicsTree reads back keep each node's open state across rebuilds.
     */
    private Tree tree = new Tree()
    {
        public void toggleOpen(Node node)
        {
            super.toggleOpen(node);
            storeTree();
        }
    };
    
    private JScrollPane scroll = new JScrollPane(tree,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /**
     * documentNode holds the full categorized tree. activeRoot is the root actually shown, either
     * documentNode or a filtered root built from the same TopicNode objects.
     */
    private DocumentNode documentNode;
    private DocumentNode activeRoot;
    /**
     * Items are the sorted reports followed by one final string entry, so the last index always
     * means "no single report".
     */
    private JComboBox reportFilter = new JComboBox();
    private boolean filtered = false;
    /**
     * The list last loaded into the combo. It is null when no project is open or no documents pass
     * the library filter, and rebuildInternal compares against it to decide whether the combo
     * model must be replaced.
     */
    private Vector<Comparable> reportList;

    /**
     * Every access to this queue synchronizes on the queue itself, and the same lock also guards
     * processingInitializations.
     */
    private final Queue<Node> initQueue = new LinkedList<Node>();

    public TopicTree()
    {
        super("Topics", new BorderLayout(5, 5), false);

        setInset(10);
        tree.setBackground(Color.white);
        tree.setLineheight(ICON_SIZE);
        tree.setIndent(ICON_SIZE / 3);
        tree.setTextGap(4);
        tree.setTextAscent(17);
        tree.setDrawLines(true);
        tree.setRootVisible(false);
        scroll.setPreferredSize(tree.getPreferredContainerSize());
        
        add(scroll, BorderLayout.CENTER);
        
        JInsetPanel filterPanel = new BorderPanel(5, 5,
            reportFilter, null, new JLabel("Report:"));
        add(filterPanel, BorderLayout.NORTH);
        
        reportFilter.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only the SELECTED half of a change is handled; a switch also delivers DESELECTED
                // for the old item, which would otherwise rebuild twice.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    ApplicationFrame.getInstance().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The last entry is the all-topics string. The count check matters: with zero
                    // items the selected index is -1, which equals 0 - 1 and would otherwise
                    // match.
                    boolean isAllTopics = ( reportFilter.getSelectedIndex() == reportFilter.getItemCount() - 1 &&
                    						reportFilter.getItemCount() > 0 );
                    
                    if ( !isAllTopics ) {
                    	// Only real report indices are remembered, so the first fill of the combo
                    	// in rebuildInternal restores a report rather than the all-topics entry.
                    	Preferences.putInt("preview.report", reportFilter.getSelectedIndex());
                    }
                    
                    // A filter-only rebuild reuses the full tree already built and only replaces
                    // the shown root.
                    rebuildInternal(true);
                    ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());

                    if ( isAllTopics ) {
                    	String topicName = (String)reportFilter.getSelectedItem();
                    	String message = "<html>The \"" + topicName + "\" is used for displaying" +
                		" all topics found in all reports.<BR><Center>This is not a report and " + 
                		"will not be displayed in the Preview window.";
                    	reportFilter.transferFocus();
	                    JOptionPane.showMessageDialog(
	                    	Commons.getAppFrame(),
	                    	message,
	                        Commons.getAppName(),
	                        JOptionPane.WARNING_MESSAGE);
                    }
                    // The event payload is a small JSON string built from the selected item's
                    // text.
                    MainApp.getInstance().recordEvent("SelectReport", 
            			"{\"report\":\"" + reportFilter.getSelectedItem().toString() + "\"}");
                }
            }
        });

        tree.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Ctrl+D opens a data viewer, and Ctrl+Alt+T / Ctrl+Alt+N set or clear the archive
                // flag and timestamp after a confirmation dialog.
                if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0 && e.getID() == KeyEvent.KEY_PRESSED)
                {
                    Node node = tree.getSelectedNode();

                    if (e.getKeyCode() == KeyEvent.VK_D)
                    {
                        if (node instanceof TopicNode)
                        {
                            Topic topic = ((TopicNode) node).getTopic();
                            // The viewer shows the topic's own data beside the node's data. For a
                            // child leaf, the node's data is the parent's subtree named by the
                            // leaf label.
                            DataTree current = ((TopicNode) node).getData();
                            new DataTreeViewer(ApplicationFrame.getInstance(), "Topic Data", new Object[] { topic.getData(), current });
                        }
                        else if (node instanceof TopicChildLeaf)
                        {
                            Topic topic = ((TopicChildLeaf) node).getParent().getTopic();
                            DataTree current = ((TopicChildLeaf) node).getParent().getData().getDataTree(node.getLabel());
                            new DataTreeViewer(ApplicationFrame.getInstance(), "Topic Data", new Object[] { topic.getData(), current });
                        }
                    }
                    // Checked inside the Ctrl branch, so these two shortcuts need Ctrl and Alt
                    // together.
                    if ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0)
                    {
                        if (e.getKeyCode() == KeyEvent.VK_T)
                        {
                            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                                "<html>Are you sure you want to set archive=true, " +
                                "timestamp=now on the selected topic(s)?<br><br>"+
                                "If you don't know what this means, press No.",
                                Commons.getAppName(),
                                JOptionPane.YES_NO_OPTION))
                            {
                                if (node instanceof TopicNode)
                                {
                                    DataTree current = ((TopicNode) node).getData();
                                    // Marks every entry of the selected topic's data tree.
                                    current.markAllToArchive(true);
                                    current.markAllToTimestamp(System.currentTimeMillis());
                                }
                                else if (node instanceof CategoryNode)
                                {
                                    // For a category, only its direct TopicNode children are
                                    // marked; each topic reads the clock separately.
                                    for (Node n : node)
                                    {
                                        if (n instanceof TopicNode)
                                        {
                                            DataTree data = ((TopicNode) n).getData();
                                            data.markAllToArchive(true);
                                            data.markAllToTimestamp(System.currentTimeMillis());
                                        }
                                    }
                                }
                            }
                        }
                        else if (e.getKeyCode() == KeyEvent.VK_N)
                        {
                            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                                "<html>Are you sure you want to set archive=false, " +
                                "timestamp=0 on the selected topic(s)?<br><br>"+
                                "If you don't know what this means, press No.",
                                Commons.getAppName(),
                                JOptionPane.YES_NO_OPTION))
                            {
                                // Same walk as the Ctrl+Alt+T case, but with archive false and
                                // timestamp 0.
                                if (node instanceof TopicNode)
                                {
                                    DataTree current = ((TopicNode) node).getData();
                                    current.markAllToArchive(false);
                                    current.markAllToTimestamp(0L);
                                }
                                else if (node instanceof CategoryNode)
                                {
                                    for (Node n : node)
                                    {
                                        if (n instanceof TopicNode)
                                        {
                                            DataTree data = ((TopicNode) n).getData();
                                            data.markAllToArchive(false);
                                            data.markAllToTimestamp(0L);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double-click gives the tree keyboard focus, so the Ctrl shortcuts above reach
                // its key listener.
                if (e.getClickCount() == 2)
                {
                    tree.requestFocusInWindow();
                }
            }
        });

        tree.addMouseWheelListener(new MouseAdapter()
        {
            public void mouseWheelMoved(MouseWheelEvent e)
            {
            	// Scrolls by the wheel rotation times three scroll-bar units. For example, a
            	// rotation of -2 moves the bar up by 6.
            	int scrollY = scroll.getVerticalScrollBar().getValue();
                int SCROLL_SPEED = 3;
            	scrollY += SCROLL_SPEED * e.getWheelRotation();
            	scroll.getVerticalScrollBar().setValue(scrollY);
            }
        });
    }

    /**
     * Does nothing before a document node exists. Otherwise it defaults the selection to the
     * document node and notifies the selected node.
     */
    public void updateToolbar()
    {
        if (documentNode != null)
        {
            if (tree.getSelectedNode() == null)
            {
                tree.setSelectedNode(documentNode);
            }
            tree.getSelectedNode().notifySelected();
        }
    }

    public Node getSelectedNode()
    {
        return tree.getSelectedNode();
    }

    /**
     * Select a specific node in the tree.
     * If the real node is not available, select a reasonable approximation,
     * for instance if a TopicChildLeaf, ensure the parent TopicNode is
     * selected.
     *
     * @param node the node to be focused on
     */
    public void setSelectedNode(Node node)
    {
        // A leaf is looked up again by label under its parent, because the leaf object may belong
        // to an older child list. If no match is found, the parent topic is selected instead.
        if (node instanceof TopicChildLeaf)
        {
            TopicNode parent = ((TopicChildLeaf)node).getParent();
            TopicChildLeaf newChild = parent.findChild(node.getLabel());
            if (newChild != null)
            {
                tree.setSelectedNode(newChild);
            }
            else
            {
                tree.setSelectedNode(parent);
            }
        }
        else if (node != null)
        {
            tree.setSelectedNode(null); // make sure listeners notice
            tree.setSelectedNode(node);
        }
        else
        {
            // A null request selects the document node rather than clearing the selection.
            tree.setSelectedNode(documentNode);
        }
    }

    /**
     * Lazily creates the document node and makes it the shown root on first access; later calls
     * return the same object.
     */
    public DocumentNode getDocumentNode()
    {
        if (documentNode == null)
        {
            documentNode = new DocumentNode();
            setActiveRoot(documentNode);
        }
        return documentNode;
    }

    /**
     * Falls back to the document node, creating it if needed, when no root has been set.
     */
    public DocumentNode getActiveRoot()
    {
        if (activeRoot == null)
        {
            activeRoot = getDocumentNode();
        }
        return activeRoot;
    }

    /**
     * Keeps the field and the tree's root in step; every root swap in this class goes through
     * here.
     */
    private void setActiveRoot(DocumentNode activeRoot)
    {
        this.activeRoot = activeRoot;
        tree.setRoot(activeRoot);
    }

    public void setDocument(Document document)
    {
        if (getDocumentNode().getDocument() == null || document == null)
        {
            /*
             * Ensure categories are populated for new
             * projects and no-longer empty projects.
             */
            rebuild();
        }
        // Set after rebuild, because rebuildInternal detaches the document while it rebuilds and
        // only restores the one it had before.
        getDocumentNode().setDocument(document);
        // Runs after the document is attached, since the initialization task reads documentNode's
        // document and builds its stat processor from it.
        processInitializations();

        /*
         * Refocus on the previously selected node, since the tree
         * may have been rebuilt.
         */
        setSelectedNode(tree.getSelectedNode());
    }

    /**
     * Flushes the topic that owns the current selection, so a child leaf flushes its parent topic;
     * other node kinds only repaint.
     */
    public void flushDocument()
    {
        Node selection = getSelectedNode();
        if (selection != null)
        {
            if (selection instanceof TopicNode)
            {
                ((TopicNode) selection).flushTopic();
            }
            else if (selection instanceof TopicChildLeaf)
            {
                ((TopicChildLeaf) selection).getParent().flushTopic();
            }
            repaint();
        }
    }

    /**
     * Sets the current document first, which may rebuild, then appends an open category line such
     * as "CATEGORY Sales\n" to the stored layout, treating a null layout as empty. storeTree only
     * writes categories that hold a visible topic, so this empty category line is dropped at its
     * next call.
     */
    public void addCategory(String categoryName)
    {
        ApplicationFrame.getTopicTree().
            setDocument(MainApp.getCurrentDocument());
        String tree = MainApp.getInstance().getTopicsManager().getTopicsTree();
        if (tree == null) { tree = ""; }
        MainApp.getInstance().getTopicsManager().setTopicsTree(
            tree + CATEGORY_ + categoryName + "\n");
        rebuild();
    }

    /**
     * Serializes the full tree, not the filtered root, into one line per category followed by its
     * visible topics. For example, "CATEGORY -Sales\nTOPIC <uuid>\n" describes a closed category
     * holding one open topic. Topics whose "visible" value is anything but "yes" are left out.
     * Nothing is written when no project is open.
     */
    public void storeTree()
    {
        if (!MainApp.getInstance().isProjectOpen())
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (Node categoryNode : getDocumentNode())
        {
            if (categoryNode instanceof CategoryNode)
            {
                // Remembers where the category header starts, so the header can be cut off again
                // if no topic follows it.
                int mark = sb.length();
                boolean empty = true;
                sb.append(CATEGORY_)
                  .append(categoryNode.isOpen() ? "" : "-")
                  .append(categoryNode.getLabel())
                  .append("\n");
                for (Node topicNode : categoryNode)
                {
                    if (topicNode instanceof TopicNode)
                    {
                        TopicNode topic = (TopicNode)topicNode;
                        if (!"yes".equals(topic.getElement().getTopic().getString("visible", "yes")))
                        {
                            continue;
                        }
                        sb.append(TOPIC_)
                          .append(topic.isOpen() ? "" : "-")
                          .append(topic.getUuid())
                          .append("\n");
                        empty = false;
                    }
                }
                if (empty)
                {
                    // Empty categories are not saved.
                    sb.setLength(mark);
                }
            }
        }
        // If every category turned out empty, the stored layout is left unchanged rather than
        // cleared.
        if (sb.length() != 0)
        {
            MainApp.getInstance().getTopicsManager().setTopicsTree(sb.toString());
        }
    }

    /**
     * Linear search of the full tree that returns the first topic with this uuid, or null if there
     * is none. topicUuid must not be null, since equals is called on it.
     */
    public Element getElement(String topicUuid)
    {
        for (Node categoryNode : getDocumentNode())
        {
            if (categoryNode instanceof CategoryNode)
            {
                for (Node topicNode : categoryNode)
                {
                    if (topicNode instanceof TopicNode
                        && topicUuid.equals(((TopicNode) topicNode).getUuid()))
                    {
                        return ((TopicNode) topicNode).getElement();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getElement, but returns the node itself, which rebuildInternal and the
     * filtered builders use to reuse full-tree nodes.
     */
    public TopicNode getTopicNode(String topicUuid)
    {
        for (Node categoryNode : getDocumentNode())
        {
            if (categoryNode instanceof CategoryNode)
            {
                for (Node topicNode : categoryNode)
                {
                    if (topicNode instanceof TopicNode
                        && topicUuid.equals(((TopicNode) topicNode).getUuid()))
                    {
                        return (TopicNode)topicNode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Full rebuild: repopulates the categorized tree and resyncs the report combo before applying
     * the filter.
     */
    public void rebuild()
    {
        rebuildInternal(false);
    }

    /**
     * With filterOnly true, the full tree and combo model are left as they are and only the shown
     * root is rebuilt from the current combo choice. With false, everything is repopulated first.
     * In both cases the previous selection is matched again afterwards by label or uuid.
     */
    private void rebuildInternal(boolean filterOnly)
    {
        Document document = getDocumentNode().getDocument();
        Node selection = tree.getSelectedNode();
        String currentFilter = null;

        // A filter uuid is taken only when a Report other than the last entry is selected; a null
        // currentFilter means the all-topics view.
        if ( reportList != null && reportFilter.getSelectedIndex() != (reportList.size()-1) &&
    			reportFilter.getSelectedItem() != null && reportFilter.getSelectedItem() instanceof Report ) {
    		
    		Report report = (Report)reportFilter.getSelectedItem();
    		currentFilter = report.getUuid();
    	}
    	boolean reportFilterReset = false;

        if (false == filterOnly)
        {
            // Shows the document node again and empties it before repopulating. The document is
            // detached here and reattached further down once the tree is rebuilt.
            setActiveRoot(getDocumentNode());
	        getDocumentNode().setDocument(null);
	        getDocumentNode().clear();

            ApplicationFrame.getEditorPanel().removeAll();

            // With no project or no documents, the tree and combo are emptied. reportList becomes
            // null, so the next rebuild treats the combo as a first fill.
            if (!MainApp.getInstance().isProjectOpen()
                || ApplicationFrame.getDocumentLibrary().getDocumentsInFilterCount() == 0)
            {
                tree.setSelectedNode(null);
                tree.repaint();
                reportFilter.setModel(new DefaultComboBoxModel());
                reportList = null;
                return;
            }


            /*
             * Sync the list of reports to search for.
             */
            Vector<Comparable> reports = new Vector<Comparable>( Report.getReports() );
            Collections.sort(reports);
            // Appended after sorting, so the all-topics entry is always last; every "last index"
            // check in this class relies on that.
            reports.add("(All Topics - Categorized)");

         	// The model is replaced only when the report list changed or the combo is empty;
         	// reportFilterReset then tells buildFilteredTree to select the report again.
         	if ( ( (reportList == null) || !reportList.equals( reports ) ) || ( reportFilter.getItemCount() == 0 ) )
	        {
	        	// On the first fill only, the remembered index is restored; an out-of-range value
	        	// falls back to 0. For example, a stored 5 with four entries becomes 0. A list
	        	// holding only the all-topics entry skips this.
	        	if ( reportList == null && reports.size() > 1 )
	        	{
	        		int defaultIndex = Preferences.getInt("preview.report", 0);
	            	if ( defaultIndex >= reports.size() ) {
	            		defaultIndex = 0;
	            	}
	        		Comparable report = reports.get(defaultIndex);
	        		// If the remembered entry is the all-topics string, currentFilter stays null
	        		// and the all-topics view is built.
	        		currentFilter = ( report instanceof Report ) ? ( (Report)(report) ).getUuid() : null;
	        	}

	            reportList = reports;
            	reportFilter.setModel(new DefaultComboBoxModel(reports) );
            	reportFilterReset = true;
            }
        }

        // The categorized tree is only repopulated when a current document exists and this is a
        // full rebuild.
        if (MainApp.getCurrentDocument() != null && !filterOnly)
        {
            buildAllTopicsTree();
        }

        if (currentFilter == null)
        {
        	filtered = false;
        	setActiveRoot(buildFilteredAllTopicTree());
        }
        else
        {
        	filtered = true;
        	// The filter flag reflects the choice made just above; isFiltered reports it to
        	// callers.
        	setActiveRoot(buildFilteredTree(currentFilter, reportFilterReset));
        }
        ApplicationFrame.getEditorPanel().clear();

        if (document != null)
        {
            getDocumentNode().setDocument(document);
        }

        // The selection is matched again in the rebuilt full tree: categories by label, topics by
        // uuid, and leaves by label under their topic. When nothing matches, no selection call is
        // made.
        if (selection != null)
        {
            if (selection instanceof CategoryNode)
            {
                tree.setSelectedNode(getDocumentNode().getCategoryNode(selection.getLabel()));
            }
            else if (selection instanceof TopicNode)
            {
                tree.setSelectedNode(getTopicNode(((TopicNode) selection).getUuid()));
            }
            else if (selection instanceof TopicChildLeaf)
            {
                TopicChildLeaf leaf = (TopicChildLeaf) selection;
                // getParent looks the topic up in the rebuilt tree too, so it is null as well when
                // the leaf's topic no longer exists there; nothing is matched then.
                TopicNode parent = leaf.getParent();
                TopicNode topic = (parent == null) ? null : getTopicNode(parent.getUuid());
                // The first child with the same label is selected; duplicate labels resolve to the
                // earlier one.
                if (topic != null)
                for (Node n : topic)
                {
                    if (n.getLabel().equals(leaf.getLabel()))
                    {
                        tree.setSelectedNode(n);
                        break;
                    }
                }
            }
        }
        // The root and row count may have changed, so the scroll pane and panel are laid out again
        // before repainting.
        scroll.invalidate();
        revalidate();
        repaint();
    }

    /**
     * First pass: rebuilds categories and topics from the stored layout in stored order. Second
     * pass: adds or moves every topic the visitor yields into its own category. The layout is
     * stored again only if the second pass changed something.
     */
    private void buildAllTopicsTree()
    {
        CategoryNode currentCategory = null;

        /**
         * Fill in the visible topics first. We want to be able to
         * preserve the "open/closed" status of the visible topics.
         */
        String topictree = MainApp.getInstance().getTopicsManager().getTopicsTree();
        if (topictree != null)
        {
            for (String line : topictree.split("\n"))
            {
                // Topic lines that come before any category line are ignored.
                if (line.startsWith(TOPIC_) && currentCategory != null)
                {
                    String topicUUID = line.substring(TOPIC_.length());
                    boolean open = true;
                    if (topicUUID.charAt(0) == '-')
                    {
                        open = false;
                        topicUUID = topicUUID.substring(1);
                    }
                    Topic topic;
                    try
                    {
                        // Each uuid gets a fresh Topic. Invisible topics are skipped, and a
                        // failure is reported and skips only that line.
                        topic = MainApp.getInstance().getTopicsManager().newTopic(topicUUID);
                        if (!topic.isVisible())
                        {
                            continue;
                        }
                        currentCategory.add(new TopicNode(topic, open));
                    }
                    catch (Exception e)
                    {
                        new UnhandledExceptionHandler().uncaughtException(e);
                    }
                }
                else if (line.startsWith(CATEGORY_))
                {
                    String categoryName = line.substring(CATEGORY_.length());
                    boolean open = true;
                    // The length check lets an empty name through without reading past its end.
                    if (categoryName.length() > 0 && categoryName.charAt(0) == '-')
                    {
                        open = false;
                        categoryName = categoryName.substring(1);
                    }
                    // An existing category is reused, so duplicate category lines merge. In that
                    // case the open flag from the later line is not applied.
                    if ((currentCategory = getDocumentNode().getCategoryNode(categoryName)) == null)
                    {
                        currentCategory = new CategoryNode(categoryName, open);
                        getDocumentNode().add(currentCategory);
                    }
                }
            }
        }
        // A mutable holder is used because the anonymous visitor can only reference final locals.
        final MutableBoolean treeChanged = new MutableBoolean(false);
        /*
         * Fill in the rest of the topics after the visible topics have already been added.
         */
        Topic.visitTopics(new Topic.Visitor()
        {
            public void visit(Topic topic)
            {
                String cname = topic.getCategory();
                // A topic's category is created open when missing, and new categories go after
                // those from the stored layout.
                CategoryNode cat = getDocumentNode().getCategoryNode(cname);
                if (cat == null)
                {
                    cat = new CategoryNode(cname, true);
                    getDocumentNode().add(cat);
                    treeChanged.setValue(true);
                }
                // A topic found under another category is moved, and return ends the visit for
                // that topic only. A topic found nowhere gets a new open node.
                if (!cat.containsTopic(topic.getUuid()))
                {
                    // Move the topic into the right category?
                    for (Node icat : getDocumentNode())
                    {
                        if (icat instanceof CategoryNode)
                        {
                            for (Node itopic : (CategoryNode)icat)
                            {
                                if (itopic instanceof TopicNode
                                    && ((TopicNode)itopic).getUuid().equals(topic.getUuid()))
                                {
                                    ((CategoryNode)icat).remove(itopic);
                                    cat.add(itopic);
                                    treeChanged.setValue(true);
                                    return;
                                }
                            }
                        }
                    }
                    // Add a new node if we can't find the topic anywhere.
                    try
                    {
                        cat.add(new TopicNode(topic, true));
                        treeChanged.setValue(true);
                    }
                    catch (Exception e)
                    {
                        new UnhandledExceptionHandler().uncaughtException(e);
                    }
                }
            }
        }, false);

        // Saving only on change means a rebuild that finds the stored layout complete leaves it
        // untouched.
        if (treeChanged.booleanValue())
        {
            storeTree();
        }
    }

    /**
     * Builds the view for one report: a single unnamed category holding that report's topics in
     * report order. When the combo does not yet show the report, it selects the report and lets
     * the selection listener do the building.
     */
    private DocumentNode buildFilteredTree(String current, boolean reportFilterReset) {
    	Report filter = MainApp.getInstance().getReportManager().getReport(current);

	    if ( reportFilterReset || !( reportFilter.getSelectedItem().equals( filter ) ) )
	    {
	        // Deselecting first forces setSelectedItem to fire a change even when the same report
	        // is already selected after a model reset.
	        if ( reportFilter.getSelectedItem().equals( filter ) )
	        {
	            reportFilter.setSelectedIndex(-1);
	        }
	        reportFilter.setSelectedItem( filter );

	        if (getDocumentNode().size()>0)
	        {
	            return activeRoot;  // this will trigger a recursive use of rebuild because of changes in the item selected
	        }
	    }

	    // The topics are the full tree's own TopicNode objects, looked up by uuid; report topics
	    // absent from the full tree are skipped.
	    DocumentNode filteredRoot = new DocumentNode();
    	CategoryNode cat = new CategoryNode("", true, true );
    	filteredRoot.add(cat);

        List<Topic> topics = filter.getTopics();
        for ( Topic t : topics )
        {
        	try
        	{
                TopicNode tn = getTopicNode( t.getUuid() );
        		if ( tn != null ) cat.add( tn );
        	}
        	catch (Exception e)
        	{
        	    new UnhandledExceptionHandler().uncaughtException(e);
        	}
        }
        return filteredRoot;
    }


    /**
     * Builds the all-topics view: one top category with a sub-category per full-tree category,
     * each holding the topics contained in at least one Report from reportList. Sub-categories are
     * added even when none of their topics match.
     */
    private DocumentNode buildFilteredAllTopicTree() {
    	DocumentNode filteredRoot = new DocumentNode();
    	CategoryNode cat = new CategoryNode("Active and in a Report", true, true );
    	filteredRoot.add(cat);

		for ( Node categoryNode : getDocumentNode() )
        {
			if (categoryNode instanceof CategoryNode)
            {
				CategoryNode category = new CategoryNode( categoryNode.getLabel(), true, true );
				cat.add(category);
				for ( Node topicNode : categoryNode )
				{
					if ( topicNode instanceof TopicNode )
		            {
						Topic topic = ((TopicNode)(topicNode)).getTopic();
						// The string entry in reportList is skipped by the instanceof check, and
						// the break after the first match keeps each topic from being added twice.
						for ( Object reportObj : reportList ) {
							if ( reportObj instanceof Report && ((Report)(reportObj)).containsTopic( topic.getUuid() ) ) {
			        			TopicNode tn = getTopicNode( topic.getUuid() );
								if ( tn != null ) {
			        				category.add( tn );
									break;
								}
				            }
	        			}
					}
				}
			}
		}
		return filteredRoot;
	}


	/**
	 * Walks the full tree category by category and yields only TopicNode children. hasNext looks
	 * ahead and caches the node in next, and remove deletes the last returned node through its
	 * category's child iterator.
	 */
	public Iterator<TopicNode> topicsIterator()
    {
        return new Iterator<TopicNode>()
        {
            Iterator<Node> iCategory = ((Iterable<Node>)getDocumentNode()).iterator();
            CategoryNode category = null;
            Iterator<Node> iTopic = null;
            TopicNode next = null;
            TopicNode last = null;                // last is used to implement remove()

            public boolean hasNext()
            {
                // After switching to a new category, continue outer resumes the scan with that
                // category's children.
                outer:
                while (next == null)
                {
                    while (iTopic != null && iTopic.hasNext())
                    {
                        Node node = iTopic.next();
                        if (node instanceof TopicNode)
                        {
                            next = (TopicNode)node;
                            return true;
                        }
                    }

                    while (iCategory.hasNext())
                    {
                        Node nextCat = iCategory.next();
                        if (nextCat instanceof CategoryNode) {
                        	category = (CategoryNode) nextCat;
                        	iTopic = ((Iterable<Node>)nextCat).iterator();
                            continue outer;
                        }
                    }
                    return false;
                }
                return true;
            }

            public TopicNode next()
            {
                if (hasNext())
                {
                    last = next;
                    next = null;
                    return last;
                }
                throw new NoSuchElementException("next");
            }

            public void remove()
            {
                // remove is allowed only right after next and before hasNext. hasNext advances
                // iTopic past the following node, so iTopic.remove would then delete the wrong
                // one.
                if (last == null || next != null)
                {
                    throw new IllegalStateException();
                }
                iTopic.remove();
                last = null;
            }
        };
    }


    /**
     * True while the shown root comes from a single report rather than the all-topics view.
     */
    public boolean isFiltered() {
    	return filtered;
    }

    public void clearFilter() {
    	// Selecting the last entry triggers the listener's filter-only rebuild and notice dialog
    	// when the selection actually changes, and the full rebuild follows.
    	reportFilter.setSelectedIndex( reportFilter.getItemCount()-1 );
    	rebuild();
    }

    /**
     * Matches topic nodes by identity of their Element. Every matching node refreshes its
     * children, and the tree is laid out again through its parent container.
     */
    public void updateChildren(Element topic)
    {
        // TODO can be more efficient
        for (Node categoryNode : getDocumentNode())
        {
            if (categoryNode instanceof CategoryNode)
            {
                for (Node topicNode : categoryNode)
                {
                    if (topicNode instanceof TopicNode && ((TopicNode) topicNode).getElement() == topic)
                    {
                        ((TopicNode) topicNode).updateChildren();
                        tree.invalidate();
                        tree.getParent().validate();
                        tree.repaint();
                    }
                }
            }
        }
    }

    /**
     * Only topics with defaults are queued, and a node already waiting is not queued twice. The
     * work waits until processInitializations runs.
     */
    public void initializeTopic(TopicNode node)
    {
        synchronized (initQueue)
        {
            if (node.getTopic().hasDefaults() && !initQueue.contains(node))
            {
                initQueue.add(node);
            }
        }
    }


    /**
     * Prevents a second drain from starting while one runs; it is read and written only while
     * holding the initQueue lock.
     */
    private boolean processingInitializations = false;
    private void processInitializations()
    {
        synchronized (initQueue)
        {
            // The check and the set share one lock, so two callers cannot both start a run.
            if (initQueue.isEmpty() || processingInitializations)
            {
                return;
            }
            processingInitializations = true;
        }

        try
        {
            new ProgressWindow("Initializing "+ Commons.getConfigValue("Document") + "; please wait...", false,
                new ProgressWindow.Task()
            {
                public void run(ProgressWindow.Status progress) throws Exception
                {
                    int processed = 0;
                    int pending = 0;
                    // One document and one stat processor are shared by every node initialized in
                    // this run.
                    final Document doc = documentNode.getDocument();
                    final StatProcessor processor = StatProcessorFactory.createStatProcessor(doc);
                    for (;;)
                    {
                        Node node;
                        synchronized (initQueue)
                        {
                            // Poll and size are read under the same lock, so nodes queued by
                            // initializeTopic during the run are picked up by this loop.
                            node = initQueue.poll();
                            pending = initQueue.size();
                        }
                        if (node == null)
                        {
                            return;
                        }

                        try
                        {
                            if (node instanceof TopicNode)
                            {
                                // The maximum is recomputed on each node as done plus still
                                // queued. For example, 2 done and 3 pending gives 5.
                                processed = progress.getCurrent();
                                progress.setMax(processed + pending);
                                progress.setMessage("Initializing " + node.getLabel());
                                TopicNode topicNode = (TopicNode)node;
                                topicNode.initialize(processor, progress, doc);
                                progress.advance();
                            }
                        }
                        catch (Exception e)
                        {
                            // A failing topic is reported and the loop moves on to the next one.
                            new UnhandledExceptionHandler().uncaughtException(e);
                        }

                        // Stops after the node taken when the queue had just become empty.
                        if (pending <= 0)
                        {
                            break;
                        }
                    }
                }
            });
        }
        finally
        {
            // Cleared in finally, so a failed run does not block later ones.
            synchronized (initQueue)
            {
                processingInitializations = false;
            }
        }
    }

    public Report getReportFilter() {
    	// Returns null when the all-topics string is selected or nothing is selected.
    	Object current = reportFilter.getSelectedItem();
        return (current instanceof Report) ? ((Report)current) : null;
    }

    public void setReportFilter(Report report) {
    	// A null report selects the last entry, the all-topics view. Either change fires the
    	// selection listener, which rebuilds the shown root.
    	if ( report != null ) {
    		reportFilter.setSelectedItem(report);
    	} else {
    		reportFilter.setSelectedIndex( reportFilter.getItemCount()-1 );
    	}
    }
}
