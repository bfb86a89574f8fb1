/*
 * Draws playbook tree nodes by reading each DefaultMutableTreeNode's user object and handing it to
 * a per-type method that fills a label from PlaybookTreeLabels. One nodeLabel is shared by the
 * book, chapter, section and non-thumbnail play cells, so it is cleared before each use; with
 * thumbnails on, a play is drawn in a separate panel. Selection colour and focus border are then
 * set on whichever component was chosen, and any other value falls back to
 * DefaultTreeCellRenderer.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class PlaybookCellRender implements TreeCellRenderer {

	private PlaybookTreeLabels treeLabels;
	/**
	 * Used only for its selection colours and as the fallback renderer; it is never returned for
	 * playbook objects.
	 */
	private DefaultTreeCellRenderer defaultTreeCellRenderer;
	private JPanel playPanel;
	private JLabel playLabel;
	private JLabel nodeLabel;
	private boolean showThumbnail = false;
	/**
	 * Both borders are one pixel wide, so a cell keeps the same size when focus moves onto or off
	 * it.
	 */
	private Border focusBorder;
	private Border nonfocusBorder;
	
	PlaybookCellRender() {
		treeLabels = new PlaybookTreeLabels();
		defaultTreeCellRenderer = new DefaultTreeCellRenderer();
		
		playPanel = new JPanel();
		playLabel = new JLabel();
		nodeLabel = new JLabel();
		
		nodeLabel.setFont(nodeLabel.getFont().deriveFont(Font.PLAIN));
		// nodeLabel must be opaque for its selection background to show; playLabel stays
		// transparent so the background of playPanel around it shows through.
		nodeLabel.setOpaque(true);
		playLabel.setFont(nodeLabel.getFont().deriveFont(Font.PLAIN));
		playLabel.setOpaque(false);
		
		// Affects only cells drawn by the fallback renderer.
		defaultTreeCellRenderer.setLeafIcon(null);
		
		focusBorder = new LineBorder(defaultTreeCellRenderer.getBorderSelectionColor(),
	            1, false);
		nonfocusBorder = new EmptyBorder(1, 1, 1, 1);
		
		playPanel.add(playLabel);

	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		JComponent returnComponent = null;
		Object userObj;

		if (value != null && (value instanceof DefaultMutableTreeNode)) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;

			userObj = treeNode.getUserObject();

			// We need to clear these, in case we're using the same label
			nodeLabel.setText(null);
			nodeLabel.setIcon(null);
			// A label can be left disabled by an earlier use, so it is re-enabled here as well.
			nodeLabel.setEnabled(true);

			if (userObj instanceof Play) {
				returnComponent = getPlayRendererComponent(tree, (Play) userObj,
						selected, expanded, leaf, row, hasFocus);
			} else if (userObj instanceof PlaybookSection) {
				returnComponent = getPlaybookSectionRendererComponent(tree, 
						(PlaybookSection)userObj, selected, expanded, leaf, row, hasFocus);
			} else if (userObj instanceof PlaybookChapter) {
				returnComponent = getPlaybookChapterRendererComponent(tree,
						(PlaybookChapter)userObj, selected, expanded, leaf, row, hasFocus);
			} else if (userObj instanceof Playbook) {
				returnComponent = getPlaybookRendererComponent(tree, 
						(Playbook)userObj, selected, expanded, leaf, row, hasFocus);
			} 

			// returnComponent stays null for any other user object, such as the empty-string root
			// of a model built for a null book, and that value is then drawn by the default
			// renderer.
			if (returnComponent != null) {
				if (selected) {
					returnComponent.setBackground(defaultTreeCellRenderer.getBackgroundSelectionColor());
				} else {
					returnComponent.setBackground(defaultTreeCellRenderer.getBackgroundNonSelectionColor());
				}

				if (hasFocus) {
					returnComponent.setBorder(focusBorder);
				} else {
					returnComponent.setBorder(nonfocusBorder);
				}
			}
		}

		if (returnComponent == null) {
			return defaultTreeCellRenderer.getTreeCellRendererComponent(tree,
					value, selected, expanded, leaf, row, hasFocus);
		} else {
			return returnComponent;
		}
	}
	
	private JComponent getPlaybookRendererComponent(JTree tree, Playbook book, 
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		nodeLabel.setIcon(treeLabels.getPlaybookIcon(expanded));
		nodeLabel.setText(treeLabels.getPlaybookLabel(book));
		
		return nodeLabel;
	}
	
	private JComponent getPlaybookChapterRendererComponent(JTree tree, PlaybookChapter chapter, 
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		nodeLabel.setIcon(treeLabels.getPlaybookChapterIcon(chapter, expanded));
		nodeLabel.setText(treeLabels.getPlaybookChapterLabel(chapter));
		
		return nodeLabel;
	}
	
	private JComponent getPlaybookSectionRendererComponent(JTree tree, PlaybookSection section,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		nodeLabel.setIcon(treeLabels.getPlaybookSectionIcon(expanded));
		nodeLabel.setText(treeLabels.getPlaybookSectionLabel(section));
		
		return nodeLabel;
	}
	
	private JComponent getPlayRendererComponent(JTree tree, Play play, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// In thumbnail mode the panel, not the label, is returned, so the selection background and
		// border from the caller go onto playPanel.
		JLabel label = showThumbnail ? playLabel : nodeLabel;

		label.setIcon(treeLabels.getPlayIcon(play, showThumbnail));
		label.setText(treeLabels.getPlayLabel(play, showThumbnail));
		
		return showThumbnail ? playPanel : nodeLabel;
	}

	/**
	 * Takes effect only when the tree next renders its cells.
	 */
	public void setShowThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
	}
}
