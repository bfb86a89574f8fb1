package com.wellarel.commons.ui.tree;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;

/**
 * Tree node without children; it can be dragged and dropped anywhere by default.
 */
public class Leaf extends Node {
	private String label;
	private Image icon;

	public Leaf(String label) {
		this(label, null);
	}

	public Leaf(String label, Image icon) {
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Image getIcon() {
		return icon;
	}

	public boolean isLeaf() {
		return true;
	}

	public boolean isDraggable() {
		return true;
	}

	public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
		// Any target but the leaf itself is accepted.
		return target != this;
	}

	/**
	 * Dropped onto a branch the leaf becomes its first child, otherwise it goes right after the
	 * target in the target's parent.
	 */
	public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
		if (target == this)
			return;
		// oldParent is cast to ArrayNode on both paths, so the leaf must sit in an ArrayNode.
		if (target instanceof ArrayNode) {
			((ArrayNode) oldParent).remove(this);
			((ArrayNode) target).add(0, this);
		} else if (targetParent instanceof ArrayNode) {
			((ArrayNode) oldParent).remove(this);
			((ArrayNode) targetParent).add(((ArrayNode) targetParent).indexOf(target) + 1, this);
		}
	}

	public int size() {
		return 0;
	}

	public Node get(int index) {
		throw new IndexOutOfBoundsException("leaf");
	}

	public Iterator<Node> iterator() {
		return Collections.<Node>emptyList().iterator();
	}

	public int getCount() {
		// A leaf counts itself as one.
		return 1;
	}

	public String toString() {
		return getLabel();
	}
}
