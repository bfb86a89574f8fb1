/*
 * A tree node that keeps its children in a private ArrayList and exposes them through the List
 * interface, forwarding each list call to that list. It holds a label and an optional icon.
 * getCount counts the node plus all its descendants. sort orders children by label ignoring case,
 * optionally down the whole subtree. For drag and drop it is always draggable and refuses a target
 * that Tree.contains finds inside it. On drop it moves out of its old parent into the target, or
 * next to it.
 */
package com.wellarel.commons.ui.tree;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class ArrayNode extends Node implements List<Node>, RandomAccess, Cloneable, Serializable {
	private ArrayList<Node> nodes = new ArrayList<Node>();
	private String label;
	private Image icon;

	public ArrayNode(String label) {
		this(label, null);
	}

	public ArrayNode(String label, Image icon) {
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

	/**
	 * Searches direct children only, not descendants. With duplicate labels the first match wins,
	 * and no match gives null.
	 */
	public Node getNode(String label) {
		for (Node n : nodes)
			if (n.getLabel().equals(label))
				return n;
		return null;
	}

	public boolean isDraggable() {
		return true;
	}

	public boolean isDropable(Tree tree, Node oldParent, Node targetParent, Node target) {
		return !Tree.contains(this, target);
	}

	public void drop(Tree tree, Node oldParent, Node targetParent, Node target) {
		if (target == this)
			return;

		// A drop onto another ArrayNode puts this node first among that node's children. A drop
		// onto any other node puts it right after that node in targetParent. If neither case
		// holds, nothing moves. Both branches cast oldParent to ArrayNode. Removal comes before
		// indexOf, so a move within one parent uses the index after removal: children A, this, B,
		// C dropped on C become A, B, C, and this is inserted at index 3.
		if (target instanceof ArrayNode) {
			((ArrayNode) oldParent).remove(this);
			((ArrayNode) target).add(0, this);
		} else if (targetParent instanceof ArrayNode) {
			((ArrayNode) oldParent).remove(this);
			((ArrayNode) targetParent).add(((ArrayNode) targetParent).indexOf(target) + 1, this);
		}
	}

	public boolean isLeaf() {
		return false;
	}

	public void add(int index, Node element) {
		nodes.add(index, element);
	}

	public boolean add(Node o) {
		return nodes.add(o);
	}

	public boolean addAll(Collection<? extends Node> c) {
		return nodes.addAll(c);
	}

	public boolean addAll(int index, Collection<? extends Node> c) {
		return nodes.addAll(index, c);
	}

	public void clear() {
		nodes.clear();
	}

	public boolean contains(Object elem) {
		return nodes.contains(elem);
	}

	public Node get(int index) {
		return nodes.get(index);
	}

	public int indexOf(Object elem) {
		return nodes.indexOf(elem);
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	public int lastIndexOf(Object elem) {
		return nodes.lastIndexOf(elem);
	}

	public void ensureCapacity(int minCapacity) {
		nodes.ensureCapacity(minCapacity);
	}

	public Object clone() {
		return nodes.clone();
	}

	public Node remove(int index) {
		return nodes.remove(index);
	}

	public boolean remove(Object o) {
		return nodes.remove(o);
	}

	public Node set(int index, Node element) {
		return nodes.set(index, element);
	}

	public int size() {
		return nodes.size();
	}

	@Override
	public int getCount() {
		// Starts at 1 for the node itself and adds each child's count recursively, so an empty
		// ArrayNode counts 1.
		int count = 1;
		for (Node c : nodes)
			count += c.getCount();

		return count;
	}

	public Object[] toArray() {
		return nodes.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return nodes.toArray(a);
	}

	public void trimToSize() {
		nodes.trimToSize();
	}

	/**
	 * Identity equality, unlike ArrayList's element-by-element equals. Two nodes with the same
	 * children stay distinct when a parent's indexOf or remove searches for one of them.
	 */
	public boolean equals(Object o) {
		return this == o;
	}

	public int hashCode() {
		return nodes.hashCode();
	}

	public Iterator<Node> iterator() {
		return nodes.iterator();
	}

	public ListIterator<Node> listIterator() {
		return nodes.listIterator();
	}

	public ListIterator<Node> listIterator(int index) {
		return nodes.listIterator(index);
	}

	public List<Node> subList(int fromIndex, int toIndex) {
		return nodes.subList(fromIndex, toIndex);
	}

	public boolean containsAll(Collection<?> c) {
		return nodes.containsAll(c);
	}

	public boolean removeAll(Collection<?> c) {
		return nodes.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		return nodes.retainAll(c);
	}

	public String toString() {
		return nodes.toString();
	}

	/**
	 * Collections.sort runs through this node's own List methods, so the child list is reordered
	 * in place. The sort is stable, so labels that differ only in case keep their order. With
	 * cascade set it recurses into ArrayNode children only; other children are not descended into.
	 */
	public void sort(boolean cascade) {
		Collections.sort(this, new Comparator<Node>() {
			public int compare(Node o1, Node o2) {
				return o1.getLabel().compareToIgnoreCase(o2.getLabel());
			}
		});

		if (cascade) {
			for (Node n : this)
				if (n instanceof ArrayNode)
					((ArrayNode) n).sort(cascade);
		}
	}
}
