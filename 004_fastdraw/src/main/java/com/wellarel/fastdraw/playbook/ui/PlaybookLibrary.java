/*
 * Shows the current project's playbooks as a Swing folder tree that is rebuilt from each
 * playbook's tab-separated path and written back by storeTree, which stores every playbook's path
 * and order from the tree and returns the collapsed folder paths. Each rebuild first stores the
 * tree unless a collapsed list is given, then recreates the root's children from the project,
 * restores collapsed folders and reselects the earlier playbook. Choosing a leaf fires item
 * events, records the playbook as recent and hands it to the print preview or playbook editor.
 * Right-clicking a node opens a popup with folder or playbook operations.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.commons.util.RecentPlaybooks;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.playbook.DeletePlaybookAction;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

/**
 * A graphical user interface listing the currently open playbooks.
 * The component listens for selection of playbooks in the tree and
 * notifies the appropriate editor
 */
public class PlaybookLibrary extends JInsetPanel implements ItemSelectable, IPlaybookLibrary {

	/**
	 * Supplies every visible label and dialog text in this panel, including the root and fixed
	 * folder names.
	 */
	private static ResourceBundle resourceBundle = 
		ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    
    /**
     * Icons are static and shared by all library instances; FolderNode.getIcon switches between
     * the open and closed folder images.
     */
    private static Image bookImage = Resources.createImage("images/playbook-library-icon.png");
    private static Image folderOpenedImage = Resources.createImage("images/folder_24.png");
    private static Image folderClosedImage = Resources.createImage("images/folder_closed_24.png");

    /**
     * The root's own label never enters a path: getPath stops at the root and storeTree starts
     * below it, so the root's path is the empty string.
     */
    FolderNode root = new FolderNode(resourceBundle.getString("playbooks"));
    private Tree tree = new Tree(root);
    /**
     * setupMouse drives this scroll pane's vertical scrollbar directly instead of relying on the
     * default wheel scrolling.
     */
    private JScrollPane scrollpane = new JScrollPane(tree);
    
    /**
     * When false, nodes cannot be dragged or dropped and the folder popup is not shown.
     */
    private boolean editable;
    /**
     * Read by PlaybookLeaf.notifySelected; the print preview takes priority over the playbook
     * editor when it is showing.
     */
    private boolean notifyPrintPreviewEditor = true;
    private boolean notifyPlaybookEditor = true;
    /**
     * When true, rebuild still creates every folder from the playbook paths but adds no leaves and
     * does not restore the selection.
     */
    private boolean showFoldersOnly = false;
    
    /**
     * Delegates with showFoldersOnly set to false, so playbook leaves are listed.
     */
    public PlaybookLibrary(boolean editable) { 
    	this(editable, false);
    }
    
    /**
     * @param showFoldersOnly setting to true will show only folders in playbook tree
     */
    public PlaybookLibrary(boolean editable, boolean showFoldersOnly) { 
        super(new BorderLayout(2,2));
        setInsets(10);
        // The scroll pane takes its preferred size from the tree, so the panel's initial size
        // follows the tree's own preference.
        scrollpane.setPreferredSize(tree.getPreferredContainerSize());
        add(scrollpane, BorderLayout.CENTER);
        scrollpane.getViewport().setBackground(Color.white);
        this.editable = editable;
        this.showFoldersOnly = showFoldersOnly;
        setupMouse();
    }
    
    private void setupMouse() {    	
        tree.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch moves the scrollbar by three units; a rotation of -2 subtracts
                // 6 from the current value and so scrolls up.
                int scrollY = scrollpane.getVerticalScrollBar().getValue();
                final int SCROLL_SPEED = 3;
                scrollY += SCROLL_SPEED * e.getWheelRotation();
                scrollpane.getVerticalScrollBar().setValue(scrollY);
            }
        });
    }
    
    /** Controls whether selecting a playbook updates the print preview editor */
    public void setNotifyPrintPreviewEditor(boolean notify) {
    	notifyPrintPreviewEditor = notify;
    }

    public void setNotifyPlaybookEditor(boolean notify) {
    	notifyPlaybookEditor = notify;
    }
    
    /** Get the currently selected or null if nothing is selected */
    public Playbook getSelectedPlaybook() {
        // A selected folder makes the cast throw and an empty selection makes the field access
        // throw; both are caught, so only a selected leaf yields a playbook.
        try {
            return ((PlaybookLeaf) tree.getSelectedNode()).playbook;
        } catch (Exception e) {
            return null;
        }
    }

    /** Get the currently selected folder or null if no folder is selected */
    public FolderNode getSelectedFolder() {
        // Casting a null selection simply gives null, while a selected leaf throws on the cast and
        // is caught, so only a folder is returned.
        try {
            return ((FolderNode) tree.getSelectedNode());
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Scans the current project's playbooks in list order and selects the first whose UUID matches
     * ignoring case; with no match the selection is left as it was.
     */
    public void select(String playbookUUID, boolean expandFolders) {
    	for (Playbook p : Project.getCurrent().getPlaybooks()) {
    		if (p.getUUID().equalsIgnoreCase(playbookUUID)) {
    			select(p, expandFolders);
    			break;
    		}
    	}
    }
    
    /**
     * A null playbook clears the selection. If that same playbook object is already selected, the
     * tree search and scrolling are skipped, but the node is still expanded.
     */
    public void select(Playbook playbook, boolean expandFolders) {
    	boolean needToScroll = false;
        if (playbook == null)
            tree.setSelectedNode(null);
        else if ((tree.getSelectedNode() == null) || (!(tree.getSelectedNode() instanceof PlaybookLeaf))
        		|| (((PlaybookLeaf) tree.getSelectedNode()).playbook != playbook)) {
            // Searches from the root by object identity; if no leaf holds this playbook, the
            // earlier selection stays and is what gets expanded below.
            select(root, playbook);
            needToScroll = true;
        }

        if (tree.getSelectedNode() != null) {
            tree.expandNode(tree.getSelectedNode());
            if (needToScroll)
            	tree.scrollIntoView(tree.getSelectedNode());
        }
    }
    
    /**
     * Folder paths are tab-joined labels below the root and are compared ignoring case; a folder
     * already selected with the same path is left alone.
     */
    public void select(String folderPath) {
        if (folderPath == null)
            tree.setSelectedNode(null);
        else if ((tree.getSelectedNode() == null) || !(tree.getSelectedNode() instanceof FolderNode) 
        		|| !((FolderNode) tree.getSelectedNode()).getPath().equalsIgnoreCase(folderPath)) 
            select(root, folderPath);
    }

    public void selectRoot() {
        tree.setSelectedNode(root);
    }

    /**
     * Depth-first search that stops at the first match and reports whether one was found. A
     * Playbook can only match a leaf holding that exact object, and a String can only match a
     * folder path. A node that matches is not searched further.
     */
    private boolean select(Node node, Object object) {
        boolean foundIt = false;

        if ((node instanceof PlaybookLeaf) && (object instanceof Playbook)) {
            if (((PlaybookLeaf) node).playbook == ((Playbook) object)) {
                tree.setSelectedNode(node);
                foundIt = true;
            }
        } else if ((node instanceof FolderNode) && (object instanceof String) 
        		&& ((FolderNode) node).getPath().equalsIgnoreCase((String) object)) {
            tree.setSelectedNode(node);
            foundIt = true;
        }

        if (!foundIt && node instanceof ArrayNode) {
            Iterator iterator = ((ArrayNode)node).iterator();
            while (iterator.hasNext()) {
                Node n = (Node) iterator.next();
                foundIt = select(n, object);
                if (foundIt)
                	break;
            }
        }
                        
        return foundIt;
    }

    Tree getTree() {
        return tree;
    }
    
    /**
     * Resets the order counter and the collapsed buffer, then walks the root's children with an
     * empty path. As a side effect every playbook's path and order are overwritten from its place
     * in the tree. For root > A > B (collapsed) > X, X gets path "A\tB" and order 0, and the
     * result is "A\tB\n".
     */
    public String storeTree() {      
        order = 0;
        collapsedNodes.setLength(0);
        for (Node n : root)
            storeTree(n, "");
        return collapsedNodes.toString();
    }

    /**
     * Working state shared by both storeTree methods and reset at the start of each public call;
     * order numbers leaves in depth-first visiting order.
     */
    private int order = 0;
    private StringBuffer collapsedNodes = new StringBuffer();

    /**
     * Leaves take the path of their enclosing folders; folders extend the path with their own
     * label after a tab before recursing.
     */
    private void storeTree(Node node, String path) {
        if (node instanceof PlaybookLeaf) {
            ((PlaybookLeaf) node).playbook.setPath(path);
            ((PlaybookLeaf) node).playbook.setOrder(order++);
        } else if (node instanceof ArrayNode) {
            if (path.length() > 0)
                path += "\t" + node.getLabel();
            else
                path = node.getLabel();

            // Every closed folder is recorded, even one nested inside another closed folder.
            if (!node.isOpen())
                collapsedNodes.append(path).append("\n");

            for (Node n : ((ArrayNode) node))
                storeTree(n, path);
        }
    }
        
    /** Rebuild the library without a filter */
    public void clearFilter()
    {
    	rebuild(null, null, false);
    }
    
    // Returns the first child folder of the given folder with the given label, or null
    private FolderNode findFolder(FolderNode folder, String label) {
        // Label matching is exact and case-sensitive, unlike the case-insensitive path comparison
        // used by select.
        for (Node n : folder) {
            if (n instanceof FolderNode && label.equals(n.getLabel()))
                return (FolderNode) n;
        }
        return null;
    }

    public void rebuild() {
    	rebuild(null, null, false);
    }
    
    /**
     * Rebuild based on the collapsed nodes.
     */
    public void rebuild(String collapsed) {
    	rebuild(collapsed, null, false);
	}
    
    public void rebuild(boolean applySort) {
    	rebuild(null, null, applySort);
    }
    
    /** 
     * Rebuild based on nodes strings or current, filtered based on the supplied filter 
     * @param applySort sort playbooks in project before rebuilding library
     */
    public void rebuild(String collapsed, String filter, boolean applySort) {
        // Collects the leaves added in this pass so that, when filtering, each match can be
        // expanded at the end.
        Collection<Node> addedPlaybookNodes = new ArrayList<Node>();
    	// Captured before the tree is cleared, so the same playbook object can be reselected once
    	// the new leaves exist.
    	Playbook selected = getSelectedPlaybook();
        // Storing before clearing writes the current tree positions back into the playbooks, so
        // folders or playbooks moved by drag and drop keep their new place in the rebuilt tree.
        if (collapsed == null)
            collapsed = storeTree();
        // Clear nodes
        root.clear();
        tree.setSelectedNode(null);
        
        // With no current project the tree is left holding only the root.
        if (Project.getCurrent() == null)
        	return;
        if (applySort)
        	Project.getCurrent().sortPlaybooks();
        
        //  Add the child nodes back                
        root.add(fastPrintNode = new FolderNode(resourceBundle.getString("fastprint")));
		root.add(fastTradeNode = new FolderNode(resourceBundle.getString("fasttrade")));
		
        for (Playbook playbook : Project.getCurrent().getPlaybooks()) {
            // Each tab-separated segment names one folder level, and blank segments are skipped. A
            // path "Offense\tRuns" reuses or creates Offense under the root and then Runs inside
            // it. An empty path leaves the playbook directly under the root.
            String[] folders = playbook.getPath().split("\t");
            FolderNode folder = root;

            for (String f : folders) {
                if (f.trim().length() == 0)
                     continue;

                Node n = folder.getNode(f);
                // If the node found under that label is not a folder, a new folder with the same
                // label is added beside it.
                if ((n == null) || !(n instanceof FolderNode))
                    folder.add(n = new FolderNode(f));

                folder = (FolderNode) n;
            }           
            
        	// Folders are created before this check, so the tree keeps its folder structure even
        	// when leaves are omitted.
        	if (!showFoldersOnly) {
        		boolean add = false;
        		// The filter is a case-insensitive substring test on the title; folders of
        		// playbooks that do not match are still created above.
        		if (filter == null)
        			add = true;
        		else
        			add = (playbook.getTitle().toUpperCase().contains(filter.toUpperCase()));
        		
        		if (add) {
        			// A leaf for a playbook with an empty title is created hidden by its
        			// constructor.
        			PlaybookLeaf playbookLeaf = new PlaybookLeaf(playbook); 
        			folder.add(playbookLeaf);
        			addedPlaybookNodes.add(playbookLeaf);
        		}
        	}
        }
                
        // Collapse the proper nodes; stop at the first path that no longer exists
        collapse:
        for (String folderName : collapsed.split("\n")) {
            String[] folders = folderName.split("\t");
            FolderNode folder = root;

            for (String f : folders) {
                if (f.trim().length() == 0)
                    continue;

                // A missing folder ends the whole collapse pass, so later paths in the list stay
                // open even if they exist.
                Node n = findFolder(folder, f);
                if (n == null)
                    break collapse;

                folder = (FolderNode) n;
            }

            if (folder != root)
                folder.setOpen(false);
        }
        
        // Reselects by object identity. If nothing was selected before, this passes null and the
        // selection stays cleared.
        if (!showFoldersOnly)
        	select(selected, true);
        
        // When filtering, expand all matching playbooks
        if (filter != null) { 
            // This runs after the collapse pass, so expanding the matching leaves comes last.
            for (Node node : addedPlaybookNodes)
                tree.expandNode(node);
        }

        revalidateTree();
    }

    public void revalidateTree() {
        // Marks the tree invalid, lays out its parent again and repaints, so added or removed
        // nodes show up at once.
        tree.invalidate();
        tree.getParent().validate();
        tree.repaint();
    }
   
    /** Fast nodes that cannot be dragged, renamed or deleted */
    FolderNode fastPrintNode;
    /**
     * Like fastPrintNode, this field is reassigned on every rebuild.
     */
    FolderNode fastTradeNode;

    /**
     * Leaf that wraps one playbook; its label always reads the playbook's current title, so a
     * renamed playbook shows its new title on the next repaint.
     */
    class PlaybookLeaf extends Leaf {

        Playbook playbook;

        PlaybookLeaf(Playbook playbook) {
            // The stored label is left empty because getLabel is overridden to return the title.
            super("", bookImage);
            this.playbook = playbook;
            // Calls the overridden getLabel, so a playbook with an empty title, such as the
            // placeholder added by the new-folder action, stays hidden.
            if (getLabel().length() == 0)
                setHidden(true);
        }

        public String getLabel() {
            return playbook.getTitle();
        }

        public boolean isDraggable() {
            return editable;
        }

        /**
         * Drops are refused while not editable and refused onto the fast print folder; the fast
         * trade folder is not excluded here.
         */
        public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
            return editable && super.isDropable(tree, oldParent, targetParent, target)
                && (target != fastPrintNode);
        }

        /**
         * Listeners and the recent list are updated before the UI check, so they run even without
         * a UI. If the preview is showing but its flag is off, the playbook editor is used
         * instead. Both calls pass getSelectedPlaybook rather than the leaf's field.
         */
        public void notifySelected() {
        	PlaybookLibrary.this.fireItemSelected(playbook);
        	
        	if (FastDrawController.getUI() == null)
                return;
            
            if (notifyPrintPreviewEditor && FastDrawController.getUI().isPreviewShowing())
                FastDrawController.currentPrintPreviewEditor().setPlaybook(getSelectedPlaybook());
            else if (notifyPlaybookEditor)
                FastDrawController.currentPlaybookEditor().setCurrentPlaybook(getSelectedPlaybook());
        }        
        
        public void notifyLocationChanged() {
            // Only marks the project dirty; the playbook's stored path changes at the next
            // storeTree.
            Project.getCurrent().setDirty(true);
        }

        public void notifyPopupTrigger(Component origin, int x, int y) {
            showPopup(x,y);
        }

    }

    /**
     * Folder node whose children are subfolders and playbook leaves; it also provides the folder
     * popup and the rules for dragging folders.
     */
    public class FolderNode extends ArrayNode {

        FolderNode(String label) {
            super(label);
        }

        public Image getIcon() {
            if (isOpen())
                return folderOpenedImage;
            else
                return folderClosedImage;
        }

        /**
         * Walks up through the tree's parents to the root, putting each label in front with a tab
         * between levels. Folder B inside A gives "A\tB", and the root gives "".
         */
        public String getPath() {
            StringBuilder sb = new StringBuilder();

            Node cursor = this;

            while (cursor != root) {
                sb.insert(0, cursor.getLabel());
                cursor = tree.getParent(cursor);
                if (cursor != root)
                    sb.insert(0, '\t');
            }

            return sb.toString();
        }

        public void notifyLocationChanged() {
        	// The null check lets tree events fired while no project is open pass without effect.
        	if (Project.getCurrent() != null)
        		Project.getCurrent().setDirty(true);
        }

        public void notifyOpenChanged() {
        	if (Project.getCurrent() != null)
        		Project.getCurrent().setDirty(true);
        }

        /**
         * The root and both fixed folders can never be dragged.
         */
        public boolean isDraggable() {
            return (editable) && (this != root) && (this != fastPrintNode) && (this != fastTradeNode);
        }

        public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
            return editable && super.isDropable(tree, oldParent, targetParent, target)
                && (target != fastPrintNode);
        }

        /**
         * Dropping onto itself does nothing. Onto another folder, answering no makes it the next
         * sibling after the target, while yes or closing the dialog puts it first inside the
         * target. Onto a leaf, it goes right after the leaf. Onto the root, it goes first inside
         * without asking. The node is removed before indexOf runs, so the index already accounts
         * for its removal.
         */
        public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
            if (target == this)
                return;

            // Answering "no" places the folder after the target instead of inside it
            if ((target instanceof FolderNode) && (target != root)
                && JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
                		MessageFormat.format(resourceBundle.getString("do.you.want.to.drop.folder.0.inside.folder.1"), getLabel(), target.getLabel()),
                        Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) targetParent).add(((ArrayNode) targetParent).indexOf(target) + 1, this);
            } else if (target instanceof PlaybookLeaf) {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) targetParent).add(((ArrayNode) targetParent).indexOf(target) + 1, this);
            } else {
                ((ArrayNode) oldParent).remove(this);
                ((ArrayNode) target).add(0, this);
            }
        }

        public void notifyPopupTrigger(Component origin, int x, int y) {
        	// The popup is offered only when editable and the print preview is hidden.
        	if (FastDrawController.getUI().isPreviewShowing() || !editable)
                return;

            JPopupMenu popup = new JPopupMenu();

            popup.add(new AbstractAction(resourceBundle.getString("new.folder")) {
                public void actionPerformed(ActionEvent e) {
                    Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), 
                    		resourceBundle.getString("new.folder1"), 
                            Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, "");
                    
                    // A cancelled dialog returns null and does nothing, while a blank name gets a
                    // message; names are trimmed before use.
                    if ((s != null) && (((String) s).trim().length() > 0)) {
                        FolderNode folderNode = new FolderNode(((String) s).trim());
                        add(folderNode);
                         
                        // A hidden playbook keeps the new folder non-empty so it survives a rebuild
                        Playbook hiddenbook = new Playbook(Project.getCurrent());
                        hiddenbook.setTitle("");
                        Project.getCurrent().addPlaybook(hiddenbook, false);
                        folderNode.add(new PlaybookLeaf(hiddenbook));
                         
                        // The rebuild first stores the tree, giving the hidden placeholder the new
                        // folder's path so the folder is recreated from it.
                        FastDrawController.currentPlaybookLibrary().rebuild();
                        Project.getCurrent().setDirty(true);
                        revalidateTree();
                    } else if (s != null)
                        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
                        		resourceBundle.getString("the.folder.name.cannot.be.empty"), 
                                Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                }
            });
            // The root and the fixed folders get new, clear and sort, but not rename or delete.
            if ((FolderNode.this != root) && (FolderNode.this != fastPrintNode) 
            		&& (FolderNode.this != fastTradeNode)) {
                popup.add(new AbstractAction(resourceBundle.getString("rename.folder")) {
                    public void actionPerformed(ActionEvent e) {
                        Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), 
                        		resourceBundle.getString("rename.folder1"),
                                Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null, null, getLabel());
                        if ((s != null) && (((String) s).trim().length() > 0)) {
                            // Only the node's label changes here; the rebuild's initial storeTree
                            // then writes the new name into the paths of every playbook inside.
                            setLabel(((String) s).trim());
                            
                            FastDrawController.currentPlaybookLibrary().rebuild();
                            Project.getCurrent().setDirty(true);
                            revalidateTree();
                        } else if (s != null)
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
                            		resourceBundle.getString("the.folder.name.cannot.be.empty"),
                                    Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("delete.folder")) {
                    public void actionPerformed(ActionEvent e) {
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), 
                        		MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.folder"), getLabel()),
                                Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                            // Playbook paths are stored first, so a folder moved or renamed since
                            // the last store still matches its playbooks.
                            PlaybookLibrary.this.storeTree();
                            String path = getPath();
                            // Iterates over a copy of the list while deleting from the project.
                            // Matching the exact path or the path plus a tab means deleting "A"
                            // also removes "A\tB" but not a sibling named "A2".
                            for (Playbook pb : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks()))
                                if (pb.getPath().equals(path) || pb.getPath().startsWith(path + "\t"))
                                    Project.getCurrent().deletePlaybook(pb);
                            FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
                            // After its playbooks are gone the folder has nothing left to recreate
                            // it, so the rebuild drops it from the tree.
                            FastDrawController.currentPlaybookLibrary().rebuild();
                            Project.getCurrent().setDirty(true);
                            revalidateTree();
                        }
                    }
                });
            }
            popup.add(new AbstractAction(resourceBundle.getString("clear.folder")) {
                public void actionPerformed(ActionEvent e) {
                    if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), 
                    		MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.the.contents.of.folder"), getLabel()),
                            Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                        // Same matching as delete, except that the root's empty path matches every
                        // playbook. Here the folder node stays in the tree and only its contents
                        // go, after which the tree is rebuilt.
                        PlaybookLibrary.this.storeTree();
                        String path = getPath();
                        for (Playbook pb : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks()))
                            if (path.length() == 0 || pb.getPath().equals(path) || pb.getPath().startsWith(path + "\t"))
                                Project.getCurrent().deletePlaybook(pb);
                        FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
                        // Removing the children before rebuilding keeps the rebuild's storeTree
                        // from walking leaves whose playbooks were just deleted.
                        clear();
                        Project.getCurrent().setDirty(true);
                        rebuild();
                    }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("sort.folders.playbooks")) {
                public void actionPerformed(ActionEvent e) {
                	// Yes sorts with child folders included and No sorts this folder only;
                	// cancelling or closing the dialog changes nothing. Both sorting branches then
                	// rebuild with the project's playbooks sorted.
                	switch (JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), 
                			resourceBundle.getString("html.apply.sort.to.child.folders"), 
                			resourceBundle.getString("sort.folders.playbooks1"), 
                            JOptionPane.YES_NO_CANCEL_OPTION)) {
	                    case JOptionPane.YES_OPTION:
	                    	sort(true);
	                        rebuild(true);
	                    	break;
	                    case JOptionPane.NO_OPTION:
	                    	sort(false);
	                        rebuild(true);
	                    	break;
	                    default:
                	}
                }
            });
            popup.show(tree, x, y);
        }

    }

    /**
     * Holds ItemListener registrations for the ItemSelectable contract and is read by
     * fireItemSelected.
     */
    EventListenerList listenerList = new EventListenerList();

    public void addItemListener(ItemListener l) {
    	listenerList.add(ItemListener.class, l);
    }
    
    public void removeItemListener(ItemListener l) {
    	listenerList.remove(ItemListener.class, l);
    }
    
	/**
	 * Returns a one-element array with the selected playbook, or null when no leaf is selected.
	 */
	public Object[] getSelectedObjects() {
		Playbook current = getSelectedPlaybook();
		if (current != null)
			return new Playbook[] { current };
		return null;
	}
	
    protected void fireItemSelected(Playbook playbook) {
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores type and listener in pairs, so it is walked from the last pair
        // down in steps of two, and each ItemListener gets a SELECTED event carrying the playbook.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ItemListener.class) 
                ((ItemListener)listeners[i+1]).itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, playbook, ItemEvent.SELECTED));
        }
        
        // Records the playbook under the current project's UUID with its title and path, after all
        // listeners have been called.
        RecentPlaybooks.recordRecentPlaybook(Project.getCurrent().getUUID(), playbook.getUUID(), playbook.getTitle(), playbook.getPath(),
        		ProgramSettings.getPreferences());
    }
    
    private void showPopup(int x, int y) {
        // Captured when the menu is built; items that need a playbook are disabled when it is
        // null, and the trade item sends this captured playbook.
        Playbook selectedPlaybook = getSelectedPlaybook();
        
        // No playbook menu is shown while the print preview is visible.
        if (FastDrawController.getUI().isPreviewShowing())
            return;

        JPopupMenu popup = new JPopupMenu();

        // Creating playbooks only needs an open project, so these two items stay enabled even when
        // no playbook is selected.
        popup.add(new AbstractAction(resourceBundle.getString("new.playbook1")) {
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null) {
                    Project.getCurrent().newPlaybook();
                }
            }
        });

        popup.add(new AbstractAction(resourceBundle.getString("new.playbook.wizard")) {
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null) {
                    Project.getCurrent().newPlaybookWizard();
                }
            }
        });
        popup.addSeparator();
        
        popup.add(new AbstractAction(resourceBundle.getString("delete.playbook")) {
            public void actionPerformed(ActionEvent e) {
                // The delete, rename and chapter actions run through their own action classes
                // instead of acting on the captured playbook.
                new DeletePlaybookAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);
        
        popup.add(new AbstractAction(resourceBundle.getString("rename.playbook")) {
            public void actionPerformed(ActionEvent e) {
                new RenamePlaybookAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);

        popup.add(new AbstractAction(resourceBundle.getString("copy.playbook")) {
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null) {
                	Project.getCurrent().copyPlaybook();
                }
            }
        }).setEnabled(selectedPlaybook != null);
        popup.addSeparator();

        popup.add(new AbstractAction(resourceBundle.getString("new.chapter")) {
            public void actionPerformed(ActionEvent e) {
                new NewChapterAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);
        popup.add(new AbstractAction(resourceBundle.getString("new.fastchapter")) {
            public void actionPerformed(ActionEvent e) {
                new NewFastChapterAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);
        popup.addSeparator();
        
        popup.add(new AbstractAction(resourceBundle.getString("fasttrade1")) {
            public void actionPerformed(ActionEvent e) {
            	// Opens the trade dialog on the application frame with a message built from the
            	// playbook selected when the menu opened.
            	new SendTrade (FastDrawController.getUI().getFrame(),
            			new Message(selectedPlaybook));
            }
        }).setEnabled(selectedPlaybook != null);

        // The popup opens at the click position in the tree's coordinates.
        popup.show(tree, x, y);
    }
}
