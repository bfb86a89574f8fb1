/*
 * Wraps a DefaultTreeSelectionModel so that, once a path count is set, selection is snapped to
 * paths of exactly that depth. It also replaces the tree's arrow and page key actions so keyboard
 * moves land only on such paths. Every query and listener call passes straight to the delegate;
 * only set, add and remove are rerouted, and only when the count is non-negative. Those calls map
 * each path through getAllEncompassingPaths, which trims deeper paths up to their ancestor at the
 * target depth and expands shallower ones into their descendants at that depth.
 */
package com.wellarel.fastdraw.playbook.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** Implementation of TreeSelectionModel used in the Playbook tree */
class PlaybookTreeSelectionModel implements TreeSelectionModel {
  /**
   * Delegate that holds all selection state, listeners and the row mapper; this class only decides
   * which paths are passed to it.
   */
  private TreeSelectionModel selectionModel;

  /**
   * Path count that selections are snapped to; the -1 set by the constructor means no restriction,
   * so every mutator forwards its argument unchanged.
   */
  private int selectionPathCount;
  /**
   * Tree whose lead, anchor, rows and scrolling the key actions and setAllEncompassingPaths use;
   * only the JTree constructor sets it, so with the no-arg constructor it stays null.
   */
  private JTree tree;

  PlaybookTreeSelectionModel() {
    selectionModel = new DefaultTreeSelectionModel();
    selectionPathCount = -1;
  }

  public PlaybookTreeSelectionModel(JTree tree) {
    this();
    this.tree = tree;
    // Overwrites the actions stored under the names Swing's basic tree UI binds to the down and up
    // arrow keys and to page down and page up, so those keys go through the row search below
    // instead.
    tree.getActionMap().put("selectNext", getSelectNextAction());
    tree.getActionMap().put("selectPrevious", getSelectPreviousAction());
    tree.getActionMap().put("scrollDownChangeSelection", getSelectPageDownAction());
    tree.getActionMap().put("scrollUpChangeSelection", getSelectPageUpAction());
  }

  /**
   * Restricts selection to paths with the specified number of nodes: selecting, adding or removing
   * a path applies to all the encompassing paths at that level. A negative count disables the
   * restriction.
   */
  public void setSelectionPathCount(int selectionPathCount) {
    this.selectionPathCount = selectionPathCount;
  }

  /**
   * True for paths at or below the target depth, or for any path when unrestricted; used only to
   * filter the array given to setSelectionPaths, so shallower paths there are dropped rather than
   * expanded.
   */
  private boolean canPathBeAdded(TreePath treePath) {
    return (treePath.getPathCount() >= selectionPathCount) || (selectionPathCount < 0);
  }

  private TreePath[] getFilteredPaths(TreePath[] paths) {
    List<TreePath> returnedPaths = new ArrayList<TreePath>(paths.length);
    for (TreePath treePath : paths) {
      if (canPathBeAdded(treePath)) returnedPaths.add(treePath);
    }
    return returnedPaths.toArray(new TreePath[returnedPaths.size()]);
  }

  private void addAllEncompassingPaths(TreePath path) {
    selectionModel.addSelectionPaths(getTreePaths(getAllEncompassingPaths(path)));
  }

  private void addAllEncompassingPaths(TreePath[] paths) {
    selectionModel.addSelectionPaths(getTreePaths(getAllEncompassingPaths(paths)));
  }

  /**
   * When a shallower path expands into several, the tree's lead and anchor move to the first of
   * them so keyboard navigation starts there; with a single result they are left to the delegate.
   */
  private void setAllEncompassingPaths(TreePath path) {
    TreePath[] paths = getTreePaths(getAllEncompassingPaths(path));
    selectionModel.setSelectionPaths(paths);
    if (paths.length > 1) {
      tree.setLeadSelectionPath(paths[0]);
      tree.setAnchorSelectionPath(paths[0]);
    }
  }

  private void setAllEncompassingPaths(TreePath[] paths) {
    selectionModel.setSelectionPaths(getTreePaths(getAllEncompassingPaths(getFilteredPaths(paths))));
  }

  private void removeAllEncompassingPaths(TreePath path) {
    selectionModel.removeSelectionPaths(getTreePaths(getAllEncompassingPaths(path)));
  }

  private void removeAllEncompassingPaths(TreePath[] paths) {
    selectionModel.removeSelectionPaths(getTreePaths(getAllEncompassingPaths(paths)));
  }

  private TreePath[] getReverseTreePaths(ArrayList<TreePath> list) {
    Collections.reverse(list);
    return getTreePaths(list);
  }

  private TreePath[] getTreePaths(ArrayList<TreePath> list) {
    return list.toArray(new TreePath[list.size()]);
  }

  /**
   * Concatenates the per-path results in input order; two inputs sharing an ancestor at the target
   * depth both yield that ancestor, so the list can hold duplicates.
   */
  private ArrayList<TreePath> getAllEncompassingPaths(TreePath[] paths) {
    assert paths != null;
    ArrayList<TreePath> allEncompassingPaths = new ArrayList<TreePath>();
    for (TreePath treePath : paths) {
      ArrayList<TreePath> encompassingPaths = getAllEncompassingPaths(treePath);
      allEncompassingPaths.addAll(encompassingPaths);
    }
    return allEncompassingPaths;
  }

  /**
   * Maps one path to the paths of exactly selectionPathCount nodes it covers. With a count of 3,
   * [root, A, B, C] is trimmed to [root, A, B]; [root, A] comes back from
   * getTopLevelEncompassingPath unchanged, so each child x of A is tried as [root, A, x] and
   * added. A branch ending above the target depth contributes nothing, so the result may be empty.
   */
  private ArrayList<TreePath> getAllEncompassingPaths(TreePath path) {
    assert path != null;
    ArrayList<TreePath> allEncompassingPaths = new ArrayList<TreePath>();
    if (path.getPathCount() == selectionPathCount) {
      allEncompassingPaths.add(path);
      return allEncompassingPaths;
    }
    TreePath topPath = getTopLevelEncompassingPath(path);
    if (topPath.getPathCount() == selectionPathCount) {
      allEncompassingPaths.add(topPath);
      return allEncompassingPaths;
    }
    TreeNode node = (TreeNode)topPath.getLastPathComponent();

    if (node.getChildCount() >= 0) {
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath childPath = topPath.pathByAddingChild(n);
        allEncompassingPaths.addAll(getAllEncompassingPaths(childPath));
      }
    }
    return allEncompassingPaths;
  }

  /**
   * Walks up through parent paths while the count is above the target; a path already at or above
   * that depth is returned unchanged.
   */
  private TreePath getTopLevelEncompassingPath(TreePath path) {
    if (path.getPathCount() > selectionPathCount)
      return getTopLevelEncompassingPath(path.getParentPath());
    else
      return path;
  }

  public void setSelectionMode(int mode) {
    selectionModel.setSelectionMode(mode);
  }

  public int getSelectionMode() {
    return selectionModel.getSelectionMode();
  }

  /**
   * A negative count keeps the delegate's behaviour exactly; otherwise the path is snapped as
   * getAllEncompassingPaths describes, and the other mutators below follow the same split.
   */
  public void setSelectionPath(TreePath path) {
    if (selectionPathCount < 0)
      selectionModel.setSelectionPath(path);
    else
      setAllEncompassingPaths(path);
  }

  public void setSelectionPaths(TreePath[] paths) {
    if (selectionPathCount < 0)
      selectionModel.setSelectionPaths(paths);
    else
      setAllEncompassingPaths(paths);
  }

  public void addSelectionPath(TreePath path) {
    if (selectionPathCount < 0)
      selectionModel.addSelectionPath(path);
    else
      addAllEncompassingPaths(path);
  }

  public void addSelectionPaths(TreePath[] paths) {
    if (selectionPathCount < 0)
      selectionModel.addSelectionPaths(paths);
    else
      addAllEncompassingPaths(paths);
  }

  public void removeSelectionPath(TreePath path) {
    if (selectionPathCount < 0)
      selectionModel.removeSelectionPath(path);
    else
      removeAllEncompassingPaths(path);
  }

  public void removeSelectionPaths(TreePath[] paths) {
    if (selectionPathCount < 0)
      selectionModel.removeSelectionPaths(paths);
    else
      removeAllEncompassingPaths(paths);
  }

  public TreePath getSelectionPath() {
    return selectionModel.getSelectionPath();
  }

  public TreePath[] getSelectionPaths() {
    return selectionModel.getSelectionPaths();
  }

  public int getSelectionCount() {
    return selectionModel.getSelectionCount();
  }

  public boolean isPathSelected(TreePath path) {
    return selectionModel.isPathSelected(path);
  }

  public boolean isSelectionEmpty() {
    return selectionModel.isSelectionEmpty();
  }

  public void clearSelection() {
    selectionModel.clearSelection();
  }

  public void setRowMapper(RowMapper newMapper) {
    selectionModel.setRowMapper(newMapper);
  }

  public RowMapper getRowMapper() {
    return selectionModel.getRowMapper();
  }

  public int[] getSelectionRows() {
    return selectionModel.getSelectionRows();
  }

  public int getMinSelectionRow() {
    return selectionModel.getMinSelectionRow();
  }

  public int getMaxSelectionRow() {
    return selectionModel.getMaxSelectionRow();
  }

  public boolean isRowSelected(int row) {
    return selectionModel.isRowSelected(row);
  }

  public void resetRowSelection() {
    selectionModel.resetRowSelection();
  }

  public int getLeadSelectionRow() {
    return selectionModel.getLeadSelectionRow();
  }

  public TreePath getLeadSelectionPath() {
    return selectionModel.getLeadSelectionPath();
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    selectionModel.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    selectionModel.removePropertyChangeListener(listener);
  }

  public void addTreeSelectionListener(TreeSelectionListener x) {
    selectionModel.addTreeSelectionListener(x);
  }

  public void removeTreeSelectionListener(TreeSelectionListener x) {
    selectionModel.removeTreeSelectionListener(x);
  }

  private Action getSelectNextAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Starts from the lead path and asks getNextSelection for the next row at the target
        // depth; that search wraps past the last row.
        TreePath old = tree.getLeadSelectionPath();
        TreePath next = getNextSelection(old);
        if (next == null) return;

        tree.setSelectionPath(next);
        // A lower row than before means the search wrapped, so the view is scrolled to row 0
        // before scrolling to the new path.
        if (tree.getRowForPath(next) < tree.getRowForPath(old)) {
          Rectangle rectPath = tree.getRowBounds(0);
          rectPath.width = 0;
          tree.scrollRectToVisible(rectPath);
        }
        Rectangle rectPath = tree.getPathBounds(next);
        // A zero width makes the scroll follow the row's vertical position rather than its full
        // horizontal extent.
        rectPath.width = 0;
        tree.scrollRectToVisible(rectPath);
      }
    };
  }

  private Action getSelectPreviousAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Starts from the lead, like selectNext; lead and anchor are set
        // to the new path so the next step starts from it.
        TreePath old = tree.getLeadSelectionPath();
        TreePath prev = getPrevSelection(old);
        if (prev == null) return;

        tree.setSelectionPath(prev);
        tree.setLeadSelectionPath(prev);
        tree.setAnchorSelectionPath(prev);
        Rectangle rectPath = tree.getPathBounds(prev);
        rectPath.width = 0;
        tree.scrollRectToVisible(rectPath);
      }
    };
  }

  private Action getSelectPageDownAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        page(tree, 1);
      }
    };
  }

  private Action getSelectPageUpAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        page(tree, -1);
      }
    };
  }

  /**
   * Exact match only: deeper and shallower rows never qualify, and with the default count of -1
   * none do, so the searches below then return their starting path.
   */
  private boolean isSelectedPathValid(TreePath path) {
    return (path.getPathCount() == selectionPathCount);
  }

  /**
   * Steps forward one row at a time, wrapping from the last row to row 0, and checks at most
   * totalRows - 1 rows. If none has the target depth, the starting path comes back, so selecting
   * it leaves the selection where it was. With 5 rows starting at row 3, the rows tried are 4, 0,
   * 1 and 2.
   */
  private TreePath getNextSelection(TreePath path) {
    int totalRows = tree.getRowCount();
    int row = tree.getRowForPath(path);
    for (int count = 1; count < totalRows; count++) {
      if (++row >= totalRows) row = 0;
      TreePath nextPath = tree.getPathForRow(row);
      if (isSelectedPathValid(nextPath)) return nextPath;
    }
    return path;
  }

  /**
   * Mirror of getNextSelection: it steps backward, wraps from row 0 to the last row, and also
   * returns the starting path when no row qualifies.
   */
  private TreePath getPrevSelection(TreePath path) {
    int totalRows = tree.getRowCount();
    int row = tree.getRowForPath(path);
    for (int count = 1; count < totalRows; count++) {
      if (--row < 0) row = totalRows - 1;
      TreePath nextPath = tree.getPathForRow(row);
      if (isSelectedPathValid(nextPath)) return nextPath;
    }
    return path;
  }

  /**
   * Moves the selection one view height up (direction -1) or down (1) to a row at the target
   * depth. It then scrolls so that row sits at the top of the view when paging up, or at the
   * bottom when paging down. Nothing happens when the tree has no rows.
   */
  private void page(JTree tree, int direction) {
    int rowCount;
    if ((rowCount = tree.getRowCount()) > 0 && tree.getSelectionModel() != null) {
      Dimension maxSize = tree.getSize();
      TreePath lead = tree.getLeadSelectionPath();
      Rectangle visRect = tree.getVisibleRect();
      TreePath newPath;

      if (direction == -1) {
        // Paging up targets the row at the top edge of the view; if that is already the lead, the
        // probe moves one view height higher, stopping at 0.
        newPath = tree.getClosestPathForLocation(visRect.x, visRect.y);
        if (newPath.equals(lead)) {
          visRect.y = Math.max(0, visRect.y - visRect.height);
          newPath = tree.getClosestPathForLocation(visRect.x, visRect.y);
        }

        // Skip over invalid paths
        if (!isSelectedPathValid(newPath)) {
          int oldRow = tree.getRowForPath(newPath);
          newPath = getPrevSelection(newPath);
          int newRow = tree.getRowForPath(newPath);
          // If the backward search did not land on an earlier row, it wrapped or found nothing, so
          // the code falls back to the first valid row after row 0 and returns without the
          // alignment below.
          if (newRow >= oldRow) {
            tree.scrollRowToVisible(0);
            newPath = getNextSelection(tree.getPathForRow(0));
            tree.setSelectionPath(newPath);
            tree.scrollPathToVisible(newPath);
            return;
          }
        }
      }
      else {
        // Paging down probes the last pixel row of the view, clamped to the tree height, and moves
        // a further view height when that row is already the lead.
        visRect.y = Math.min(maxSize.height, visRect.y + visRect.height - 1);
        newPath = tree.getClosestPathForLocation(visRect.x, visRect.y);
        if (newPath.equals(lead)) {
          visRect.y = Math.min(maxSize.height, visRect.y + visRect.height - 1);
          newPath = tree.getClosestPathForLocation(visRect.x, visRect.y);
        }

        // Skip over invalid paths
        if (!isSelectedPathValid(newPath)) {
          int oldRow = tree.getRowForPath(newPath);
          newPath = getNextSelection(newPath);
          int newRow = tree.getRowForPath(newPath);
          // A forward search that ended on the same or an earlier row wrapped or failed, so the
          // last valid row before the end is chosen instead.
          if (newRow <= oldRow) {
            int lastRow = tree.getRowCount() - 1;
            tree.scrollRowToVisible(lastRow);
            newPath = getPrevSelection(tree.getPathForRow(lastRow));
            tree.setSelectionPath(newPath);
            tree.scrollPathToVisible(newPath);
            return;
          }
        }
      }

      Rectangle newRect = tree.getPathBounds(newPath);
      newRect.x = visRect.x;
      newRect.width = visRect.width;
      if (direction == -1) {
        newRect.height = visRect.height;
      }
      else {
        // Shifting up by the view height less the row height puts the row at the bottom of the
        // view: with a 200-pixel view and a 20-pixel row at y = 500, the rectangle spans 320 to
        // 520.
        newRect.y -= (visRect.height - newRect.height);
        newRect.height = visRect.height;
      }
      tree.setSelectionPath(newPath);
      tree.scrollRectToVisible(newRect);
    }
  }
}
