/*
 * Shows one or more DataTree objects in a modal dialog as a tree that builds its levels lazily.
 * Deleted items stay hidden unless a checkbox is ticked. The varargs constructor sorts its
 * arguments: DataTrees become top-level nodes, Actions become extra buttons, and nulls and other
 * objects are ignored. Subtree nodes build their children only when first opened or first read,
 * putting subtrees before items. Popup menus offer permanent deletion, size statistics, clipboard
 * copy and item metadata, and main loads a chosen file and offers Save.
 */
package com.wellarel.commons.datatree;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Leaf;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/** A testing utility for viewing the contents of DataTree files. */
public class DataTreeViewer extends JDialog {
  /**
   * Field initializers run before this body, so the buttons, tree and panels already exist here.
   * Because the dialog is modal and setVisible(true) is the last step, the constructor blocks
   * until the dialog closes.
   */
  public DataTreeViewer(Frame owner, String title, Object...data) throws HeadlessException {
    super(owner, title, true);
    cancelButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); }});
    // Toggling only repaints the tree; each leaf's isHidden reads the checkbox itself.
    includeDeleted.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { tree.revalidate(); tree.repaint(); }});
    for (Object dt : data)
      if (dt != null) {
        if (dt instanceof DataTree) docroot.add(new DataTreeNode((DataTree) dt));
        else if (dt instanceof Action) buttonRow.add(new JButton((Action) dt));
      }
    scroll.getViewport().setBackground(Color.white); JTitledPanel main = new JTitledPanel(title, new BorderLayout(10, 10)); main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    main.add(scroll, "Center"); main.add(buttonBar, "South");
    getContentPane().setBackground(Color.white); getContentPane().setLayout(new BorderLayout()); getContentPane().add(main, "Center");
    // setSize after pack fixes the dialog at 450x650 whatever the content, then centres it on its
    // screen.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE); pack(); setSize(450, 650); Rectangle screen = getGraphicsConfiguration().getBounds(); setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2); setVisible(true);
  }
  JButton cancelButton = new JButton("Cancel"); JCheckBox includeDeleted = new JCheckBox("Include deleted nodes"); 
  /**
   * Cancel comes first; the constructor appends one button per Action argument after it.
   */
  FlowPanel buttonRow = new FlowPanel(1, 10, 0, new Object[] { cancelButton });
  JInsetPanel buttonBar = new LeftSidePanel(0, 10, true, new Object[] { new FlowPanel(2, 10, 0, new Object[] { includeDeleted }), buttonRow });
  ArrayNode docroot = new ArrayNode("DataTrees"); Tree tree = new Tree(docroot); JScrollPane scroll = new JScrollPane(tree);
  
  private class DataTreeNode extends ArrayNode {
    /**
     * Nodes start closed so their children are not built until first needed.
     */
    private DataTreeNode(DataTree dt) { super(dt.getName()); setOpen(false); this.dt = dt; } private DataTree dt;
    private boolean isDataInitialized = false;
    /**
     * Adds a leaf for each Item value and a node for each DataTree value of dt.node; other values
     * are skipped. The isDataInitialized flag keeps this to one run.
     */
    private void initializeData() { 
      for (Object o : dt.node.values()) {
        if (o instanceof Item) add(new DataTreeLeaf((Item) o));
        if (o instanceof DataTree) add(new DataTreeNode((DataTree) o));
      }
      // Subtrees first, then leaves, each group sorted by label.
      Collections.sort(this, new Comparator<Node>(){ 
        // For example, a subtree "b", an item "A" and a subtree "a" sort as "a", "b", "A".
        public int compare(Node n1, Node n2) { 
          if (n1.isLeaf()) { 
            if (n2.isLeaf()) return n1.getLabel().compareToIgnoreCase(n2.getLabel());
            return +1;
          } 
          if (n2.isLeaf()) return -1;
          return n1.getLabel().compareToIgnoreCase(n2.getLabel());
        }
      });
      isDataInitialized = true; 
    }
    private boolean open = false;
    public boolean isOpen() { return open; }
    /**
     * Opening builds the children once; closing keeps them.
     */
    public void setOpen(boolean open) { this.open = open; if (open && !isDataInitialized) initializeData();  }
    public String getLabel() { return dt.getName(); }
    /**
     * Reads the count straight from dt.node, so the tree can size the node without building its
     * children.
     */
    public int size() { return dt.node.size(); }
    public Node get(int i) { if (!isDataInitialized) initializeData(); return super.get(i); }
    public boolean isDraggable() { return false; }
    public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) { return false; }
    public void notifyPopupTrigger(Component origin, int x, int y) {
      JPopupMenu menu = new JPopupMenu();
      // Lists each direct item's label as a disabled, information-only entry.
      for (Object o : dt.node.values()) if (o instanceof Item) { DataTreeLeaf leaf = new DataTreeLeaf((Item) o); menu.add(leaf.getLabel()); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false); }
      menu.addSeparator();
      menu.add(new AbstractAction("Delete") { public void actionPerformed(ActionEvent e) {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), "Are you sure you want to permanently delete this node and all its children?", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
          // Removes the subtree from the data through its parent's removePermanently, then removes
          // the matching node from the displayed tree.
          dt.getParent().removePermanently(dt.getName()); tree.getParent(DataTreeNode.this).remove(DataTreeNode.this); tree.revalidate();
        }
      }});
      menu.addSeparator(); dtAnalyze info = new dtAnalyze();
      menu.add("Data Items: " + info.itemCount() + " (" + info.itemSize() + " bytes)"); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.add("Subtrees: " + info.subreeCount() + " (" + info.subtreeSize() + " bytes)"); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.add("Total Size: " + dt.dataSize + " bytes"); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.show(origin, x, y);
    }
    class dtAnalyze extends DataTreeVisitor {
      /**
       * Walks dt once at construction, counting each node passed to visitNode and summing its
       * dataSize. Item figures come from subtraction: with dt.dataSize 500 and subtrees of 120 and
       * 80, itemSize is 500 - 200 = 300.
       */
      int subtrees = 0, subtreeSize = 0; dtAnalyze() { walk(dt); } 
      int subreeCount() { return subtrees; } int subtreeSize() { return subtreeSize; } int itemSize() { return dt.dataSize - subtreeSize; } int itemCount() { return dt.node.size() - subtrees; } 
      protected void visitItem(Item item) { } protected boolean visitNode(DataTree node) { subtrees++; subtreeSize += node.dataSize; return false; }
    }
  }
  
  private class DataTreeLeaf extends Leaf {
    /**
     * The label uses String.valueOf of the data, so arrays show their default Object text rather
     * than their contents.
     */
    private DataTreeLeaf(Item item) { super(item.getName() + " (" + String.valueOf(item.getData()) + ")"); this.item = item; } private Item item;
    public boolean isDraggable() { return false; }
    public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) { return false; }
    public void notifyPopupTrigger(Component origin, int x, int y) {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new AbstractAction("Delete") { public void actionPerformed(ActionEvent e) {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), "Are you sure you want to permanently delete this node?", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
          item.getParent().removePermanently(item.getName()); tree.getParent(DataTreeLeaf.this).remove(DataTreeLeaf.this); tree.revalidate();
        }
      }});
      menu.add(new AbstractAction("Copy Data To Clipboard") { public void actionPerformed(ActionEvent e) { 
        // String arrays become one line per element with its index, so {"x","y"} gives
        // "[0]x\n[1]y\n"; any other data uses toString.
        Object data = item.getData(); String string = data.toString(); if (data instanceof String[]) { 
          StringBuilder sb = new StringBuilder(); int i = 0; for (String s : (String[]) data) sb.append('[').append(i++).append(']').append(s).append('\n'); string = sb.toString(); 
        } Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard(); clipboard.setContents(new StringSelection(string), null);
      }});
      menu.addSeparator();
      menu.add("Timestamp: " + new Date(item.getTimestamp()).toString()); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.add("Archive: " + item.archive); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.add("Deleted: " + item.delete); menu.getComponent(menu.getComponentCount() - 1).setEnabled(false);
      menu.show(origin, x, y);
    }
    /**
     * Deleted items are drawn gray when shown.
     */
    public Color getColor(Tree forTree) { return item.delete ? Color.gray : forTree.getForeground(); }
    /**
     * A leaf is hidden when the base class hides it, or when it is deleted and the checkbox is
     * unticked.
     */
    public boolean isHidden() { return super.isHidden() || (item.delete && !includeDeleted.isSelected()); }
  }
  public static void main(String[] args) {
    // The iconified frame serves only as the owner for the file chooser and the viewer.
    JFrame root = new JFrame("DataTree Viewer"); root.setExtendedState(Frame.ICONIFIED); root.setVisible(true);
    final FileDialog chooser = new FileDialog(root, "Select Data Tree File", FileDialog.LOAD);
    chooser.setVisible(true); 
    // getFile returns null when the user cancels, and then nothing is loaded.
    if (chooser.getFile() != null) {
      DataTree data = null; try { data = DataTree.read(new File(chooser.getDirectory(), chooser.getFile())); } 
      catch (Exception ex) { JOptionPane.showMessageDialog(null, "Error loading file: " + ex.getMessage(), "DataTree Viewer", JOptionPane.ERROR_MESSAGE); return; }
      // The viewer blocks until closed, so root is disposed only afterwards. The same chooser is
      // reused in SAVE mode for the Save action.
      final DataTree showing = data; new DataTreeViewer(root, "Viewing " + chooser.getFile(), showing,
        new AbstractAction("Save") { public void actionPerformed(ActionEvent e) { 
          chooser.setMode(FileDialog.SAVE); chooser.setVisible(true); 
          // Writes the whole loaded tree, including any permanent deletions made in the viewer, to
          // the chosen file; cancelling writes nothing.
          if (chooser.getFile() != null) try { showing.write(new File(chooser.getDirectory(), chooser.getFile())); } 
          catch (IOException ex) { JOptionPane.showMessageDialog(null, "Error saving file: " + ex.getMessage(), "DataTree Viewer", JOptionPane.ERROR_MESSAGE); }
        }}
      );
    }
    root.dispose();
  }
}
