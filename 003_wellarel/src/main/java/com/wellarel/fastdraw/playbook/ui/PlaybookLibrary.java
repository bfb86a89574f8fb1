/*
 * Shows the current project's playbooks as a Swing tree of folders with playbook leaves, and lets
 * the user select, drag, rename, delete and sort them from popup menus. rebuild turns each
 * playbook's tab-separated path into folders under the root, after two fixed folders, then closes
 * the folders named in a newline-separated collapsed list. storeTree does the reverse: it writes
 * each leaf's folder path and display position back into its playbook and returns the collapsed
 * list, so a rebuild keeps what the user arranged. Selecting a leaf notifies registered
 * ItemListeners and then the print preview or the playbook editor, as two flags allow. Folder
 * moves, open state, renames and deletions mark the project dirty.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.playbook.DeletePlaybookAction;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.trade.SendTradeToFastPlan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

/**
 * Also serves as the ItemSelectable source of playbook selection events, with at most one playbook
 * selected at a time.
 */
public class PlaybookLibrary extends JInsetPanel implements ItemSelectable, IPlaybookLibrary {

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.playbook.Playbook");
    private static Image bookImage = Resources.createImage("images/book_24.png");

    private static Image folderOpenedImage = Resources.createImage("images/folder_24.png");

    private static Image folderClosedImage = Resources.createImage("images/folder_closed_24.png");

    /**
     * Root of every tree built here; its own label never appears in a stored path, because
     * storeTree starts below it and getPath stops at it.
     */
    FolderNode root = new FolderNode(resourceBundle.getString("playbooks"));

    private Tree tree = new Tree(root);

    private JScrollPane scrollpane = new JScrollPane(this.tree);

    /**
     * Gates dragging and dropping of both node kinds and the whole folder popup menu.
     */
    private boolean editable;

    /**
     * This flag and the next choose which editor a leaf selection is passed to (see
     * PlaybookLeaf.notifySelected).
     */
    private boolean notifyPrintPreviewEditor = true;

    private boolean notifyPlaybookEditor = true;

    public PlaybookLibrary(boolean editable) {
        super(new BorderLayout(2, 2));
        setInsets(10);
        // Sizes the scroll pane from the tree's own preferred container size, so the panel opens
        // wide enough for the tree.
        this.scrollpane.setPreferredSize(this.tree.getPreferredContainerSize());
        add(this.scrollpane, "Center");
        this.scrollpane.getViewport().setBackground(Color.white);
        this.editable = editable;
    }

    public void setNotifyPrintPreviewEditor(boolean notifyPrintPreviewEditor) {
        this.notifyPrintPreviewEditor = notifyPrintPreviewEditor;
    }

    public void setNotifyPlaybookEditor(boolean notifyPlaybookEditor) {
        this.notifyPlaybookEditor = notifyPlaybookEditor;
    }

    @Override
    public Playbook getSelectedPlaybook() {
        // A selected folder fails the cast and an empty selection fails on the field read; both
        // exceptions are caught and give null.
        try {
            return ((PlaybookLeaf) this.tree.getSelectedNode()).playbook;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public FolderNode getSelectedFolder() {
        // Gives null when a leaf is selected, because the cast fails; with nothing selected the
        // cast of null also gives null.
        try {
            return (FolderNode) this.tree.getSelectedNode();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void select(Playbook playbook) {
        // Leaves the selection alone when it already holds this same playbook instance. A folder
        // or an empty selection throws inside the try and falls through to the search.
        if (playbook != null) {
            try {
                if (((PlaybookLeaf) this.tree.getSelectedNode()).playbook == playbook) {
                    return;
                }
            } catch (Exception e) {
            }
        } else {
            // A null playbook first clears the selection; the search that follows then looks for a
            // leaf holding null.
            this.tree.setSelectedNode(null);
        }

        // The caught exception is the normal end of a successful search; when no leaf matches, the
        // selection is left as it was.
        try {
            select(this.root, playbook);
        } catch (Exception e) {
        }
    }

    // Aborts the recursive search by throwing once the playbook's leaf has been selected
    private void select(Node node, Playbook playbook) {
        // Depth-first in display order, so when two leaves hold the same instance the first one
        // wins; matching is by identity, not equality.
        if ((node instanceof PlaybookLeaf)) {
            if (((PlaybookLeaf) node).playbook == playbook) {
                this.tree.setSelectedNode(node);
                throw new RuntimeException("Found it");
            }
        } else if ((node instanceof ArrayNode)) {
            for (Node n : ((ArrayNode) node)) {
                select(n, playbook);
            }
        }
    }

    Tree getTree() {
        return this.tree;
    }

    public String storeTree() {
        // The counter and buffer are shared with the recursive overload, so both are reset before
        // every walk.
        this.order = 0;
        this.collapsedNodes.setLength(0);
        // Walks the root's children with an empty path, so a playbook sitting directly under the
        // root gets path "" and a top-level folder's path is just its own label.
        for (Node n : this.root) {
            storeTree(n, "");
        }

        return this.collapsedNodes.toString();
    }

    /**
     * Running position handed to playbooks in depth-first display order (0, 1, 2, …); only
     * meaningful during storeTree.
     */
    private int order = 0;

    private StringBuffer collapsedNodes = new StringBuffer();

    private void storeTree(Node node, String path) {
        if ((node instanceof PlaybookLeaf)) {
            ((PlaybookLeaf) node).playbook.setPath(path);
            ((PlaybookLeaf) node).playbook.setOrder(this.order++);
            return;
        }

        if ((node instanceof ArrayNode)) {
            if (path.length() > 0) {
                // Folder labels are joined with tabs, the same format that rebuild splits on and
                // FolderNode.getPath produces.
                path = path + "\t" + node.getLabel();
            } else {
                path = node.getLabel();
            }
            // Records a closed folder by its full path, e.g. "Offense\tRun\n". Its children are
            // still visited, so closed folders nested inside it are recorded too and their
            // playbooks still get paths.
            if (!((ArrayNode) node).isOpen()) {
                this.collapsedNodes.append(path).append("\n");
            }
            for (Node n : ((ArrayNode) node)) {
                storeTree(n, path);
            }
        }
    }

    public void rebuild() {
        // Passing null makes rebuild call storeTree first, which both captures the collapsed
        // folders and writes the tree's current paths and order into the playbooks before they are
        // read back.
        rebuild(null);
    }

    // Returns the first child folder of the given folder with the given label, or null
    private FolderNode findFolder(FolderNode folder, String label) {
        for (Node n : folder) {
            if (n instanceof FolderNode && label.equals(n.getLabel())) {
                return (FolderNode) n;
            }
        }
        return null;
    }

    /**
     * Recreated on every rebuild; they are compared by identity to keep them from being dragged,
     * renamed, deleted or, for fastPrintNode, dropped onto.
     */
    FolderNode fastPrintNode;
    FolderNode fastTradeNode;

    public void rebuild(String collapsed) {
        // Captured before the tree is cleared, so the same playbook can be selected again in the
        // new tree.
        Playbook selected = getSelectedPlaybook();
        if (collapsed == null) {
            collapsed = storeTree();
        }
        this.root.clear();
        this.tree.setSelectedNode(null);
        // With no project the tree stays empty and nothing is selected or revalidated.
        if(Project.getCurrent() == null) return;
        Project.getCurrent().sortPlaybooks();
        // The two fixed folders are added first, so they head the root's children no matter what
        // the playbooks contain.
        root.add(fastPrintNode = new FolderNode(resourceBundle.getString("fastprint")));
        root.add(fastTradeNode = new FolderNode(resourceBundle.getString("fasttrade")));
        for(Playbook playbook : Project.getCurrent().getPlaybooks()) {
            // An empty path splits to one empty segment, which the blank check below skips, so
            // that playbook lands directly under the root.
            String[] folders = playbook.getPath().split("\t");
            FolderNode folder = root;
            for (String f : folders) {
                if (f.trim().length() == 0)
                    continue;
                // Reuses a child found under that label. When no child is found, or it is a leaf
                // (for example a playbook whose title matches the folder name), a new folder is
                // added. Paths "A\tB" and "A" therefore give folder A holding folder B and a leaf.
                Node n = folder.getNode(f);
                if (n == null || (!(n instanceof FolderNode))) {
                    folder.add(n = new FolderNode(f));
                }
                folder = (FolderNode) n;
            }
            folder.add(new PlaybookLeaf(playbook));
        }
        // Each line is one folder path in storeTree's format; a trailing newline or an empty
        // string splits into an empty line, which resolves to the root.
        for (String folderName : collapsed.split("\n")) {
            String[] folders = folderName.split("\t");
            FolderNode folder = this.root;
            for (String f : folders) {
                if (f.trim().length() == 0)
                    continue;
                // Unlike the build loop, this matches only folders, so a leaf with the same title
                // is never taken as the folder to close.
                Node n = findFolder(folder, f);
                // When a segment names a folder that no longer exists, processing stops here:
                // later lines of the collapsed list are not applied, and the selection is restored
                // before returning.
                if (n == null) {
                    select(selected);
                    revalidateTree();
                    return;
                }
                folder = (FolderNode) n;
            }

            // The root is never closed, even when an empty line resolves to it.
            if (folder != this.root) {
                folder.setOpen(false);
            }
        }

        select(selected);

        revalidateTree();
    }

    public void revalidateTree() {
        this.tree.invalidate();
        // Validates the tree's parent, the scroll pane's viewport, so the new tree size updates
        // the scrollbars; the tree must already be inside that viewport.
        this.tree.getParent().validate();
        this.tree.repaint();
    }

    @Override
    public Object[] getSelectedObjects() {
        Playbook current = getSelectedPlaybook();
        // Follows the ItemSelectable convention of returning null rather than an empty array when
        // nothing is selected.
        return current != null ? new Playbook[]{current} : null;
    }

    /**
     * Inner (non-static) class, because its rules read the library's root, tree, fixed folders and
     * editable flag.
     */
    public class FolderNode extends ArrayNode {
        FolderNode(String label) {
            super(label);
        }

        @Override
        public Image getIcon() {
            return isOpen() ? PlaybookLibrary.folderOpenedImage : folderClosedImage;
        }

        /**
         * Climbs parents to the root, prepending each label and a tab between levels, so folder
         * Run under Offense gives "Offense\tRun" and the root itself gives "". The result has the
         * same format storeTree writes into playbooks.
         */
        public String getPath() {
            StringBuilder sb = new StringBuilder();
            Node cursor = this;
            while (!(cursor == PlaybookLibrary.this.root)) {
                sb.insert(0, cursor.getLabel());
                cursor = PlaybookLibrary.this.tree.getParent(cursor);
                if (cursor != root)
                    sb.insert(0, '\t');
            }
            return sb.toString();
        }

        // Whether a playbook path lies in the folder with the given path or one of its subfolders
        private boolean isInFolder(String playbookPath, String path) {
            // An empty folder path (the root) matches every playbook. The tab suffix keeps folder
            // "Run" from matching a playbook under "Running", while "Run" and "Run\tShort" both
            // match.
            return path.length() == 0 || playbookPath.equals(path) || playbookPath.startsWith(path + "\t");
        }

        @Override
        public void notifyLocationChanged() {
            // Moving a folder changes the stored paths and order, so the project is marked dirty.
            if(Project.getCurrent() != null)
                Project.getCurrent().setDirty(true);
        }

        @Override
        public void notifyOpenChanged() {
            // The collapsed state is saved with the project, so opening or closing a folder also
            // marks it dirty.
            if(Project.getCurrent() != null)
                Project.getCurrent().setDirty(true);
        }

        @Override
        public boolean isDraggable() {
            // The root and both fixed folders can never be dragged, even in an editable library.
            return PlaybookLibrary.this.editable && this != root && this != fastPrintNode && this != fastTradeNode;
        }

        @Override
        public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
            // Nothing may be dropped onto the fixed print folder; the fixed trade folder accepts
            // drops.
            return PlaybookLibrary.this.editable &&
                    super.isDropable(tree, oldParent, targetParent, target) && target != fastPrintNode;
        }

        @Override
        public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
            // Dropping a folder onto itself is ignored. A folder dropped on a playbook goes right
            // after that playbook in its parent. A folder dropped on the root, or on a folder
            // after the user answers yes, becomes the target's first child.
            if (target == this) {
                return;
            }
            // Answering "no" places the folder next to the target folder instead of inside it
            if (target instanceof FolderNode && target != root && JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(
                    Commons.getAppFrame(),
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

        @Override
        public void notifyPopupTrigger(Component origin, int x, int y) {
            // No folder menu while the print preview shows, when the license is read-only, or when
            // the library is not editable.
            if (FastDrawController.getUI().isPreviewShowing() || License.getInstance().isReadonly() || !PlaybookLibrary.this.editable)
                return;
            JPopupMenu popup = new JPopupMenu();
            popup.add(new AbstractAction(resourceBundle.getString("new.folder")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("new.folder1"),
                            Commons.getAppName(),
                            JOptionPane.PLAIN_MESSAGE, null, null, "");
                    // A cancelled dialog gives null and does nothing; only a blank name shows the
                    // warning.
                    if (s != null && ((String) s).trim().length() > 0) {
                        FolderNode folderNode = new FolderNode(((String) s).trim());
                        // The new folder becomes the first child of the folder whose menu was
                        // opened.
                        add(0, folderNode);
                        // An untitled, hidden playbook keeps the new folder alive across rebuilds
                        Playbook hiddenbook = new Playbook(Project.getCurrent());
                        // An empty title makes PlaybookLeaf hide this leaf, so the folder looks
                        // empty.
                        hiddenbook.setTitle("");
                        Project.getCurrent().addPlaybook(hiddenbook);
                        folderNode.add(new PlaybookLeaf(hiddenbook));
                        // The rebuild's storeTree writes the new folder's path into the hidden
                        // playbook, which is what lets rebuild recreate the folder from playbook
                        // paths. Without that playbook the empty folder would vanish.
                        FastDrawController.currentPlaybookLibrary().rebuild();
                        Project.getCurrent().setDirty(true);
                        PlaybookLibrary.this.revalidateTree();
                    } else if (s != null) {
                        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                resourceBundle.getString("the.folder.name.cannot.be.empty"),
                                Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });

            if (this != root && this != fastPrintNode && this != fastTradeNode) {


                popup.add(new AbstractAction(resourceBundle.getString("rename.folder")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                                resourceBundle.getString("rename.folder1"),
                                Commons.getAppName(),
                                JOptionPane.PLAIN_MESSAGE,
                                null, null, getLabel());
                        if (s != null && ((String) s).trim().length() > 0) {
                            // Only the label changes here; playbooks inside pick up the new path
                            // on the next storeTree.
                            setLabel(((String) s).trim());
                            Project.getCurrent().setDirty(true);
                            PlaybookLibrary.this.revalidateTree();
                        } else if (s != null) {
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                    resourceBundle.getString("the.folder.name.cannot.be.empty"),
                                    Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                });

                popup.add(new AbstractAction(resourceBundle.getString("delete.folder")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                                MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.folder"), getLabel()),
                                Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                            // Syncs playbook paths with the visible tree first, so the prefix
                            // match below sees folders as they are now shown.
                            PlaybookLibrary.this.storeTree();
                            String path = getPath();
                            // Iterates over a copy, since deletePlaybook removes from the
                            // project's list during the loop; playbooks in every subfolder are
                            // deleted too.
                            for (Playbook pb : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks()))
                                if (isInFolder(pb.getPath(), path))
                                    Project.getCurrent().deletePlaybook(pb);
                            FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
                            // With no playbook path pointing into the folder anymore, the rebuild
                            // does not recreate it.
                            FastDrawController.currentPlaybookLibrary().rebuild();
                            Project.getCurrent().setDirty(true);
                            PlaybookLibrary.this.revalidateTree();
                        }
                    }
                });
            }

            // Also offered on the root and the fixed folders. On the root the path is "", so every
            // playbook in the project is deleted.
            popup.add(new AbstractAction(resourceBundle.getString("clear.folder")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                            MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.the.contents.of.folder"), getLabel()),
                            Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                        PlaybookLibrary.this.storeTree();
                        String path = getPath();
                        for (Playbook pb : new ArrayList<Playbook>(Project.getCurrent().getPlaybooks()))
                            if (isInFolder(pb.getPath(), path))
                                Project.getCurrent().deletePlaybook(pb);
                        FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
                        // The node is emptied before rebuild, whose storeTree then finds nothing
                        // here. Afterwards only the two fixed folders are recreated when empty.
                        clear();
                        Project.getCurrent().setDirty(true);
                        PlaybookLibrary.this.rebuild();
                    }
                }
            });

            popup.add(new AbstractAction(resourceBundle.getString("sort.folders.playbooks")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // YES passes true and NO passes false to sort, matching the dialog's question
                    // about applying the sort to child folders; cancel or closing the dialog does
                    // nothing.
                    switch (JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("html.apply.sort.to.child.folders"),
                            resourceBundle.getString("sort.folders.playbooks1"),
                            JOptionPane.YES_NO_CANCEL_OPTION)) {
                        case JOptionPane.YES_OPTION:
                            sort(true);
                            // The rebuild's storeTree writes the sorted display order into the
                            // playbooks' order values.
                            PlaybookLibrary.this.rebuild();
                            break;
                        case JOptionPane.NO_OPTION:
                            sort(false);
                            PlaybookLibrary.this.rebuild();
                            break;
                    }
                }
            });


            // Shown on the tree at the coordinates the tree reported.
            popup.show(PlaybookLibrary.this.tree, x, y);
        }
    }

    class PlaybookLeaf extends Leaf {

        Playbook playbook;

        PlaybookLeaf(Playbook playbook) {
            // The label given to the superclass is a placeholder; getLabel below always reads the
            // playbook's current title.
            super("", bookImage);
            this.playbook = playbook;
            // Hides leaves for untitled playbooks, such as the one created to keep a new folder
            // alive.
            if(getLabel().length() == 0)
                setHidden(true);
        }

        @Override
        public String getLabel() {
            return playbook.getTitle();
        }

        @Override
        public boolean isDraggable() {
            // Any playbook, including those inside the fixed folders, can be dragged when the
            // library is editable.
            return PlaybookLibrary.this.editable;
        }

        @Override
        public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
            return PlaybookLibrary.this.editable &&
                    super.isDropable(tree, oldParent, targetParent, target)
                    && target != fastPrintNode;
        }

        @Override
        public void notifySelected() {
            // Listeners are notified first, even when no UI exists yet.
            PlaybookLibrary.this.fireItemSelected(playbook);
            if(FastDrawController.getUI() == null)
                return;
            // The preview gets the playbook only when it is showing and its flag is set. Otherwise
            // the playbook editor gets it if its flag is set, so with the preview showing but its
            // flag off, the playbook editor is updated instead.
            if (PlaybookLibrary.this.notifyPrintPreviewEditor && FastDrawController.getUI().isPreviewShowing())
                FastDrawController.currentPrintPreviewEditor().setPlaybook(PlaybookLibrary.this.getSelectedPlaybook());
            else if (PlaybookLibrary.this.notifyPlaybookEditor)
                FastDrawController.currentPlaybookEditor().setCurrentPlaybook(PlaybookLibrary.this.getSelectedPlaybook());
        }

        @Override
        public void notifyLocationChanged() {
            Project.getCurrent().setDirty(true);
        }

        @Override
        public void notifyPopupTrigger(Component origin, int x, int y) {
            // Leaves share the library-wide playbook menu rather than the folder menu.
            PlaybookLibrary.this.showPopup(x, y);
        }
    }

    public void addItemListener(ItemListener l) {
        this.listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        this.listenerList.remove(ItemListener.class, l);
    }

    /**
     * Holds class/listener pairs; only ItemListener entries are used here.
     */
    EventListenerList listenerList = new EventListenerList();

    protected void fireItemSelected(Playbook playbook) {
        Object[] listeners = this.listenerList.getListenerList();

        // Walks the pairs from the last one backwards, so the most recently added listener hears
        // first. Each call gets a new SELECTED event with the playbook as its item.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == ItemListener.class)
                ((ItemListener) listeners[(i + 1)]).itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, playbook, ItemEvent.SELECTED));
    }

    private void showPopup(int x, int y) {
        // Captured when the menu opens; the send actions below use this playbook even if the
        // selection changes before they run.
        final Playbook selectedPlaybook = getSelectedPlaybook();

        // Returns before building the menu while the preview shows or the license is read-only.
        if (FastDrawController.getUI().isPreviewShowing() || License.getInstance().isReadonly())
            return;
        JPopupMenu popup = new JPopupMenu();

        popup.add(new AbstractAction(resourceBundle.getString("new.playbook1")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null)
                    Project.getCurrent().newPlaybook();
            }
        });

        popup.add(new AbstractAction(resourceBundle.getString("new.playbook.wizard")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null)
                    Project.getCurrent().newPlaybookWizard();
            }
        });

        popup.addSeparator();

        popup.add(new AbstractAction(resourceBundle.getString("delete.playbook")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new DeletePlaybookAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);


        popup.add(new AbstractAction(resourceBundle.getString("rename.playbook")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RenamePlaybookAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);


        popup.add(new AbstractAction(resourceBundle.getString("copy.playbook")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Project.getCurrent() != null)
                    Project.getCurrent().copyPlaybook();
            }
        }).setEnabled(selectedPlaybook != null);


        popup.addSeparator();

        popup.add(new AbstractAction(resourceBundle.getString("new.chapter")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewChapterAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);

        popup.add(new AbstractAction(resourceBundle.getString("new.fastchapter")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewFastChapterAction().exec();
            }
        }).setEnabled(selectedPlaybook != null);

        popup.addSeparator();

        popup.add(new AbstractAction(resourceBundle.getString("fasttrade1")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new SendTrade(FastDrawController.getUI().getFrame(), new Message(selectedPlaybook));
            }
        }).setEnabled(selectedPlaybook != null);

        // The FastPlan entry is added only when the current sport module supports it, and not
        // shown otherwise.
        if (SportModule.getCurrent().isSupportsFastPlan())
            popup.add(new AbstractAction(resourceBundle.getString("fasttrade.to.fastplan")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new SendTradeToFastPlan(FastDrawController.getUI().getFrame(), new Message(selectedPlaybook));
                }
            }).setEnabled(selectedPlaybook != null);

        popup.show(this.tree, x, y);
    }
}
