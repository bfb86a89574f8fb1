/*
 * A modal dialog for picking playbooks, chapters, sections or plays. On the left, a
 * PlaybookLibrary chooses a playbook, and its listener rebuilds the JTreePlaybook on the right for
 * that book. TreeLevel ordinals double as node depths below the tree root: selectTreeLevel decides
 * which depth counts as a selection, and displayTreeLevel decides how deep the tree is expanded.
 * showDialog selects a starting playbook, expands the tree and blocks until Add (with at least one
 * node at the select depth) or Cancel or a window close; getSelected then returns the chosen user
 * objects, or null. The constructor also replaces the look-and-feel tree expand and collapse icons
 * for the whole application.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.playbook.Playbook;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.IconUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PlaybookLibraryViewerDialog extends JDialog {

    /**
     * The ordinals 0 to 3 are compared directly with DefaultMutableTreeNode.getLevel(), so
     * PLAYBOOK is the root at depth 0 and PLAY is depth 3; reordering the constants changes the
     * behaviour.
     */
    public enum TreeLevel {

        PLAYBOOK, CHAPTER, SECTION, PLAY
    }
    private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    private PlaybookLibrary playbookLibrary;
    private JCheckBox showThumbnailCheckbox;
    private JButton btnAdd;
    private JButton btnCancel;
    private JPanel panelPlaybook;
    private JTreePlaybook treePlaybook;
    private TreeLevel displayTreeLevel;
    private TreeLevel selectTreeLevel;
    /**
     * Stays null until Add validates a selection; Cancel and window closing reset it to null.
     */
    private List<Object> selected = null;

    public PlaybookLibraryViewerDialog(final Frame owner) throws HeadlessException {
        // Modal, so setVisible(true) in showDialog blocks until the dialog closes.
        super(owner, true);
        Icon expanded = new NodeIcon('-');
        Icon collapsed = new NodeIcon('+');
        // UIManager defaults are global, and they are set before setup so the tree built in
        // createControls picks up these icons.
        UIManager.put("Tree.expandedIcon", new IconUIResource(expanded));
        UIManager.put("Tree.collapsedIcon", new IconUIResource(collapsed));
        // setup has to come first: setSelectTreeLevel dereferences treePlaybook, which
        // createControls creates.
        setup();
        setSelectTreeLevel(TreeLevel.PLAY);
        setDisplayTreeLevel(TreeLevel.PLAY);
    }

    public void setSelectTreeLevel(final TreeLevel selectTreeLevel) {
        this.selectTreeLevel = selectTreeLevel;
        ((PlaybookTreeSelectionModel) treePlaybook.getSelectionModel()).setSelectionPathCount(selectTreeLevel.ordinal() + 1);
    }

    public void setDisplayTreeLevel(final TreeLevel displayTreeLevel) {
        this.displayTreeLevel = displayTreeLevel;
    }

    public List<Object> getSelected() {
        return selected;
    }

    public boolean showDialog(final Playbook selectPlaybook) {
        // The second argument is passed as true, as in PlaybookLibraryCombo.
        playbookLibrary.select(selectPlaybook, true);
        openTreePathsToLevel(displayTreeLevel.ordinal());
        setVisible(true);
        // Evaluated after the modal dialog closes; it is true only when Add stored a non-empty
        // list.
        return (selected != null) && (selected.size() > 0);
    }

    /**
     * Only nodes whose depth equals the select level are kept; for example, with PLAY (3), a
     * selected chapter node at depth 1 is dropped. Every path end is cast to
     * DefaultMutableTreeNode.
     */
    private List<Object> getSelections() {
        final TreePath[] selectionPaths = treePlaybook.getSelectionModel().getSelectionPaths();
        final ArrayList<Object> selections = new ArrayList<Object>();
        if (selectionPaths != null) {
            for (final TreePath path : selectionPaths) {
                final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (treeNode.getLevel() == selectTreeLevel.ordinal()) {
                    selections.add(treeNode.getUserObject());
                }
            }
        }
        return selections;
    }

    private void setup() {
        getContentPane().add(createContentPane());
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing the window is routed through Cancel, so selected is cleared exactly as if Cancel
        // were pressed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                btnCancel.doClick();
            }
        });
        pack();
        // A null reference centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    private Component createContentPane() {
        // This must run before the panels are built, because they use the buttons, the checkbox
        // and treePlaybook.
        createControls();
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(0, 0, 12, 0));
        final GridBagHelper pos = new GridBagHelper();
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                createPlaybookLibraryPanel(), createPlaybookPanel());
        panel.add(splitPane, pos.nextRow().expandW().expandH());
        panel.add(pos.makeGap(15), pos.nextRow());
        panel.add(createButtonPanel(), pos.nextRow());
        return panel;
    }

    private JPanel createPlaybookLibraryPanel() {
        playbookLibrary = new PlaybookLibrary(false);
        // Editor notifications are turned off so that browsing here leaves the playbook and print
        // preview editors alone.
        playbookLibrary.setNotifyPlaybookEditor(false);
        playbookLibrary.setNotifyPrintPreviewEditor(false);
        playbookLibrary.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                final Playbook book = (Playbook) e.getItem();
                setPlaybook(book);
            }
        });
        // Rebuilt after the listener is attached.
        playbookLibrary.rebuild();
        final JTitledPanel panel = new JTitledPanel(resourceBundle.getString("playbook.library"), playbookLibrary);
        panel.setPreferredSize(new Dimension(400, 450));
        return panel;
    }

    private JPanel createPlaybookPanel() {
        panelPlaybook = new JPanel(new GridBagLayout());
        final GridBagHelper pos = new GridBagHelper();
        panelPlaybook.add(new JScrollPane(treePlaybook), pos.expandW().expandH());
        // A custom layout places the checkbox at the panel's top-right (4 px from the edge, 2 px
        // above it), over the title area, and fills the inset area with panelPlaybook.
        final JPanel panel = new JTitledPanel(resourceBundle.getString("playbook"), null, false) {
            @Override
            public void doLayout() {
                final Dimension size = getSize();
                final Insets insets = getInsets();
                final Dimension stcPref = showThumbnailCheckbox.getPreferredSize();
                showThumbnailCheckbox.setBounds(size.width - stcPref.width - 4, -2, stcPref.width, stcPref.height);
                panelPlaybook.setBounds(insets.left, insets.top,
                        (size.width - insets.left - insets.right),
                        (size.height - insets.top - insets.bottom));
            }
        };
        panel.add(showThumbnailCheckbox);
        panel.add(panelPlaybook);
        panel.setPreferredSize(new Dimension(600, 450));
        return panel;
    }

    private JPanel createButtonPanel() {
        // With the row count set to 1, GridLayout ignores the column count and makes four equal
        // cells, so the outer struts pad the two buttons inward.
        final JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
        panel.add(Box.createHorizontalStrut(btnCancel.getWidth()));
        panel.add(btnAdd);
        panel.add(btnCancel);
        panel.add(Box.createHorizontalStrut(btnCancel.getWidth()));
        return panel;
    }

    private void createControls() {
        btnAdd = new JButton(resourceBundle.getString("add"));
        btnCancel = new JButton(resourceBundle.getString("cancel"));
        treePlaybook = new JTreePlaybook();
        treePlaybook.setSelectionModel(new PlaybookTreeSelectionModel(treePlaybook));
        showThumbnailCheckbox = new JCheckBox(resourceBundle.getString("show.thumbnails"));
        showThumbnailCheckbox.setOpaque(false);
        showThumbnailCheckbox.setFocusPainted(false);
        showThumbnailCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                final PlaybookCellRender cellRenderer = (PlaybookCellRender) treePlaybook.getCellRenderer();
                cellRenderer.setShowThumbnail(showThumbnailCheckbox.isSelected());
                // Reloading the model resets expansion and selection, so both are captured before
                // the reload and restored after it; the reload lets rows be redrawn in the new
                // thumbnail mode.
                final Enumeration enumeration = saveExpansionState(treePlaybook);
                final TreePath[] selectionPaths = treePlaybook.getSelectionModel().getSelectionPaths();
                ((DefaultTreeModel) treePlaybook.getModel()).reload();
                loadExpansionState(treePlaybook, enumeration);
                if (selectionPaths != null) {
                    treePlaybook.getSelectionModel().setSelectionPaths(selectionPaths);
                }
            }
        });
        btnAdd.setAction(new AbstractAction(btnAdd.getText()) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // isDataValid also stores selected, so the dialog closes only with a non-empty
                // result.
                if (isDataValid()) {
                    closeDialog();
                }
            }
        });
        btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                selected = null;
                closeDialog();
            }
        });
    }

    private void setPlaybook(final Playbook book) {
        // A fresh model starts collapsed, so the tree is re-expanded to the display level.
        treePlaybook.setModel(treePlaybook.createModel(book));
        openTreePathsToLevel(displayTreeLevel.ordinal());
    }

    private boolean isDataValid() {
        selected = getSelections();
        if (selected.isEmpty()) {
            // The message names the selection level in plural form, for example plays.
            final String errMsg = MessageFormat.format(resourceBundle.getString("no.0.were.selected.please.make.a.selection"),
                    getTreeLevelName(selectTreeLevel));
            JOptionPane.showMessageDialog(this, errMsg, resourceBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
        return !selected.isEmpty();
    }

    private String getTreeLevelName(final TreeLevel treeLevel) {
        switch (treeLevel) {
            case PLAYBOOK:
                return resourceBundle.getString("playbooks");
            case CHAPTER:
                return resourceBundle.getString("chapters");
            case SECTION:
                return resourceBundle.getString("sections");
            case PLAY:
                return resourceBundle.getString("plays");
            default:
                return "";
        }
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    public Enumeration saveExpansionState(final JTree tree) {
        // Returns null when the root path is not expanded; loadExpansionState accepts that.
        return tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
    }

    public void loadExpansionState(final JTree tree, final Enumeration enumeration) {
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                final TreePath treePath = (TreePath) enumeration.nextElement();
                tree.expandPath(treePath);
            }
        }
    }

    private void openTreePathsToLevel(final int treeLevel) {
        expandAllToLevel(treePlaybook, treeLevel, true);
    }

    private void expandAllToLevel(final JTree tree, final int level, final boolean expand) {
        // The root is taken from treePlaybook's model even though a tree is passed in.
        final TreeNode root = (TreeNode) treePlaybook.getModel().getRoot();
        expandAllToLevel(tree, new TreePath(root), level, 0, expand);
    }

    /**
     * Children are expanded before their parent. Example: with level 3 (PLAY), nodes at depths 0
     * to 2 are expanded and depth-3 nodes return early, so plays are visible but not expanded. A
     * level of 0 disables the cutoff and expands every node. The only caller passes expand as
     * true.
     */
    private void expandAllToLevel(final JTree tree, final TreePath parent, final int level, final int currentLevel, final boolean expand) {
        if (expand && ((level <= currentLevel) && (level > 0))) {
            return;
        }
        final TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            final Enumeration e = node.children();
            while (e.hasMoreElements()) {
                final TreeNode n = (TreeNode) e.nextElement();
                final TreePath path = parent.pathByAddingChild(n);
                expandAllToLevel(tree, path, level, currentLevel + 1, expand);
            }
            if (!expand && currentLevel < level) {
                return;
            }
        }
        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }
}
