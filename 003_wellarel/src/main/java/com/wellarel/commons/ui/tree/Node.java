/*
 * Abstract base for tree entries. Subclasses supply children, label, icon, leaf status and
 * drag-and-drop rules, while the base keeps the open and hidden flags. The package-level helpers
 * use those flags to count display rows and to find the first or last visible child. The notify
 * methods are empty hooks for subclasses to override. Font and colour default to those of the Tree
 * passed in.
 */
package com.wellarel.commons.ui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Iterator;

public abstract class Node implements Iterable<Node> {
	/**
	 * Nodes start open and shown.
	 */
	private boolean open = true, hidden = false;

	public abstract boolean isLeaf();

	public abstract boolean isDraggable();

	public abstract boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target);

	public abstract void drop(Tree tree, Node oldParent, Node targetParent, Node target);

	public abstract String getLabel();

	public abstract Image getIcon();

	public Image getPopupIcon() {
		return null;
	}

	public abstract int size();

	public abstract Node get(int index);

	public abstract Iterator<Node> iterator();

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Counts one row for the node itself. An open non-leaf node adds the rows of each non-hidden
	 * child, recursively. An open node with one visible leaf child and one hidden child gives 2,
	 * and a closed node gives 1.
	 */
	int getLineCount() {
		if (isLeaf() || !isOpen())
			return 1;

		int count = 1;
		for (Node child : this)
			if (!child.isHidden())
				count += child.getLineCount();
		return count;
	}

	int getFirstVisibleChild() {
		for (int i = 0; i < size(); i++)
			if (!get(i).isHidden())
				return i;
		// Returns -1 when there are no children or all of them are hidden; getLastVisibleChild
		// does the same from the other end.
		return -1;
	}

	int getLastVisibleChild() {
		for (int i = size() - 1; i >= 0; i--)
			if (!get(i).isHidden())
				return i;
		return -1;
	}

	public abstract int getCount();

	public void notifySelected() {
	}

	public void notifyDeselected() {
	}

	public void notifyLocationChanged() {
	}

	public void notifyOpenChanged() {
	}

	public void notifyPopupTrigger(Component origin, int x, int y) {
	}

	public Font getFont(Tree forTree) {
		return forTree.getFont();
	}

	public Color getColor(Tree forTree) {
		return forTree.getForeground();
	}
}
