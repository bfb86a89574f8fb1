/*
 * Paints a tree of Node and ArrayNode objects as a Swing component and handles its mouse input.
 * layoutLines flattens the visible nodes into the parallel lines and depths lists. Painting,
 * hit-testing, scrolling and size queries each rebuild that list first, so they follow the current
 * open state. A press selects and picks the drag node, a release offers the drop to that node, and
 * a click opens or closes a branch.
 */
package com.wellarel.commons.ui.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A painted tree over Node/ArrayNode: one line per visible node, indented by depth, with icon and
 * label. A click selects a node (notifying it), a click on a branch's icon or a double click
 * opens/closes it, the popup trigger goes to the node, and a node dragged onto another is dropped
 * there when it accepts.
 */
@SuppressWarnings("serial")
public class Tree extends JComponent {
	private ArrayNode root;
	private Node selected;
	private int lineheight = 20, indent = 12, textGap = 4, textAscent = 14;
	private boolean drawLines = false, rootVisible = true;
	/**
	 * Set on press only if the node is draggable, and cleared on every release.
	 */
	private Node dragged;

	/** the visible lines: node and depth */
	private List<Node> lines = new ArrayList<Node>();
	/**
	 * Runs parallel to lines: depths.get(i) is the indent level of lines.get(i).
	 */
	private List<Integer> depths = new ArrayList<Integer>();

	public Tree() {
		this(new ArrayNode(""));
	}

	public Tree(ArrayNode root) {
		this.root = root;
		setFocusable(true);
		setOpaque(true);
		setBackground(Color.white);
		setForeground(Color.black);
		setFont(UIManager.getFont("Label.font"));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Node node = getNodeAt(e.getY());
				dragged = node != null && node.isDraggable() ? node : null;
				if (node != null)
					setSelectedNode(node);
				// The popup trigger is checked on both press and release, because platforms report
				// it on one or the other.
				popup(e, node);
			}

			public void mouseReleased(MouseEvent e) {
				Node target = getNodeAt(e.getY());
				// A drop needs a dragged node and a different node under the release point; the
				// dragged node decides through isDropable and drop, and is given both parents.
				if (dragged != null && target != null && target != dragged) {
					Node oldParent = getParent(dragged), targetParent = getParent(target);
					if (dragged.isDropable(Tree.this, oldParent, targetParent, target)) {
						dragged.drop(Tree.this, oldParent, targetParent, target);
						// The move is announced only after drop has rearranged the nodes.
						dragged.notifyLocationChanged();
						revalidate();
						repaint();
					}
				}
				dragged = null;
				popup(e, target);
			}

			public void mouseClicked(MouseEvent e) {
				Node node = getNodeAt(e.getY());
				// A branch toggles on a double click or on a click left of xOf plus one line
				// height; at depth 1 with the defaults xOf is 24, so x below 44 toggles.
				if (node != null && !node.isLeaf()
						&& (e.getClickCount() == 2 || e.getX() < xOf(node) + lineheight))
					toggleOpen(node);
			}
		};
		addMouseListener(mouse);
	}

	private void popup(MouseEvent e, Node node) {
		if (e.isPopupTrigger() && node != null)
			node.notifyPopupTrigger(this, e.getX(), e.getY());
	}

	public ArrayNode getRoot() {
		return root;
	}

	public void setRoot(ArrayNode root) {
		this.root = root;
		selected = null;
		revalidate();
		repaint();
	}

	public Node getSelectedNode() {
		return selected;
	}

	public void setSelectedNode(Node node) {
		if (node == selected)
			return;
		Node old = selected;
		selected = node;
		// The old node hears of deselection before the new node hears of selection.
		if (old != null)
			old.notifyDeselected();
		if (node != null)
			node.notifySelected();
		repaint();
	}

	public void toggleOpen(Node node) {
		node.setOpen(!node.isOpen());
		node.notifyOpenChanged();
		// Revalidates because opening or closing changes the line count and so the preferred
		// height.
		revalidate();
		repaint();
	}

	/** Opens every branch on the way to the node. */
	public void expandNode(Node node) {
		// Walks up to the root, searching again from the root at each step; the node itself is
		// left as it was.
		for (ArrayNode p = getParent(node); p != null; p = getParent(p))
			p.setOpen(true);
		revalidate();
		repaint();
	}

	public void scrollIntoView(Node node) {
		layoutLines();
		// The index is -1 for a node under a closed branch or a hidden node, and then nothing
		// scrolls.
		int i = lines.indexOf(node);
		if (i >= 0)
			scrollRectToVisible(new Rectangle(0, i * lineheight, 1, lineheight));
	}

	/** The branch holding the node, or null for the root or a node not in the tree. */
	public ArrayNode getParent(Node node) {
		return findParent(root, node);
	}

	/**
	 * Searches depth-first in child order, compares by identity and recurses only into ArrayNode
	 * children.
	 */
	private static ArrayNode findParent(ArrayNode parent, Node node) {
		for (int i = 0; i < parent.size(); i++) {
			Node child = parent.get(i);
			if (child == node)
				return parent;
			if (child instanceof ArrayNode) {
				ArrayNode found = findParent((ArrayNode) child, node);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Whether node is parent itself or lies below it. */
	public static boolean contains(ArrayNode parent, Node node) {
		// The identity check covers parent itself, which findParent never reports.
		return parent == node || findParent(parent, node) != null;
	}

	private void layoutLines() {
		lines.clear();
		depths.clear();
		if (root == null)
			return;
		if (rootVisible)
			addLines(root, 0);
		else
			addChildren(root, 0);
	}

	private void addLines(Node node, int depth) {
		// A hidden node drops out together with its whole subtree.
		if (node.isHidden())
			return;
		lines.add(node);
		depths.add(depth);
		if (!node.isLeaf() && node.isOpen())
			addChildren(node, depth + 1);
	}

	private void addChildren(Node node, int depth) {
		for (int i = 0; i < node.size(); i++)
			addLines(node.get(i), depth);
	}

	private Node getNodeAt(int y) {
		layoutLines();
		// For example, y 45 with a line height of 20 gives index 2, the third line.
		int i = y / lineheight;
		return i >= 0 && i < lines.size() ? lines.get(i) : null;
	}

	private int xOf(Node node) {
		int i = lines.indexOf(node);
		// Each level adds indent plus half a line height after a 2-pixel margin; at depth 2 with
		// the defaults that is 2 + 2*22 = 46, and a node that is not visible gets 0.
		return i < 0 ? 0 : 2 + depths.get(i) * (indent + lineheight / 2);
	}

	@Override
	protected void paintComponent(Graphics g) {
		layoutLines();
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		for (int i = 0; i < lines.size(); i++) {
			Node node = lines.get(i);
			int x = xOf(node), y = i * lineheight;
			if (node == selected) {
				// Falls back to light gray when the look and feel has no list selection colour.
				g.setColor(UIManager.getColor("List.selectionBackground") != null
						? UIManager.getColor("List.selectionBackground") : Color.lightGray);
				g.fillRect(x, y, getWidth() - x, lineheight);
			}
			if (drawLines && depths.get(i) > 0) {
				g.setColor(Color.lightGray);
				g.drawLine(x - indent, y + lineheight / 2, x - 2, y + lineheight / 2);
				g.drawLine(x - indent, y, x - indent, y + lineheight / 2);
			}
			Image icon = node.getIcon();
			int textX = x;
			if (icon != null) {
				// The icon is scaled to a square one line high; a branch without an icon gets a
				// +/- sign and half a line height instead.
				g.drawImage(icon, x, y, lineheight, lineheight, this);
				textX += lineheight;
			} else if (!node.isLeaf()) {
				g.setColor(Color.gray);
				g.drawString(node.isOpen() ? "-" : "+", x + 2, y + textAscent);
				textX += lineheight / 2;
			}
			g.setFont(node.getFont(this));
			g.setColor(node.getColor(this));
			String label = node.getLabel();
			if (label != null)
				g.drawString(label, textX + textGap, y + textAscent);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		layoutLines();
		int width = 0;
		for (Node node : lines) {
			FontMetrics fm = getFontMetrics(node.getFont(this));
			String label = node.getLabel();
			// Every row reserves a full line height for an icon, plus textGap and a 4-pixel
			// margin.
			width = Math.max(width, xOf(node) + lineheight + textGap + (label == null ? 0 : fm.stringWidth(label)) + 4);
		}
		return new Dimension(width, lines.size() * lineheight);
	}

	/** A good size for a scroll pane showing this tree. */
	public Dimension getPreferredContainerSize() {
		Dimension d = getPreferredSize();
		// At least 200 pixels wide and ten lines tall, with 20 pixels added to the computed width.
		return new Dimension(Math.max(d.width + 20, 200), Math.max(d.height, 10 * lineheight));
	}

	public int getLineheight() {
		return lineheight;
	}

	public void setLineheight(int lineheight) {
		this.lineheight = lineheight;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public void setTextGap(int textGap) {
		this.textGap = textGap;
	}

	public void setTextAscent(int textAscent) {
		this.textAscent = textAscent;
	}

	public void setDrawLines(boolean drawLines) {
		this.drawLines = drawLines;
	}

	public void setRootVisible(boolean rootVisible) {
		this.rootVisible = rootVisible;
	}
}
