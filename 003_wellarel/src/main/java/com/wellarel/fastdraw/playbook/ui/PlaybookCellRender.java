/*
 * Renders the nodes of a JTree whose DefaultMutableTreeNode user objects are plays, sections,
 * chapters or playbooks, reusing one label for most rows and a panel wrapping a second label for
 * plays shown with thumbnails. Icons and text come from a PlaybookTreeLabels helper.
 * getTreeCellRendererComponent clears the shared label, dispatches on the user object's type to
 * one of four private builders, then applies the selection background and focus border to whatever
 * component came back. A null value, any other node class or any other user object goes to a
 * DefaultTreeCellRenderer instead.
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

    private PlaybookTreeLabels treeLabels = new PlaybookTreeLabels();
    /**
     * Serves both as the fallback renderer for unrecognised nodes and as the source of selection
     * colours, so the custom cells match the look and feel.
     */
    private DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();

    /**
     * Only returned for plays when thumbnails are on; the selection background is set on this
     * panel, not on the label inside it.
     */
    private JPanel playPanel = new JPanel();
    private JLabel playLabel = new JLabel();

    private JLabel nodeLabel = new JLabel();
    /**
     * Off by default, so plays render on nodeLabel until setShowThumbnail(true) is called.
     */
    private boolean showThumbnail = false;
    private Border focusBorder;
    private Border nonfocusBorder;

    PlaybookCellRender() {
        nodeLabel.setFont(nodeLabel.getFont().deriveFont(Font.PLAIN));
        // JLabel is not opaque by default, and without this the background colours set after
        // dispatch would never be painted.
        nodeLabel.setOpaque(true);

        playLabel.setFont(nodeLabel.getFont().deriveFont(Font.PLAIN));
        // Left transparent so the background of its enclosing playPanel shows through.
        playLabel.setOpaque(false);

        // Only affects rows handled by the fallback renderer, since the custom labels get their
        // icons from treeLabels.
        defaultTreeCellRenderer.setLeafIcon(null);
        // Both borders are one pixel wide on every side, so a cell keeps the same size when focus
        // moves onto or off it.
        focusBorder = new LineBorder(defaultTreeCellRenderer.getBorderSelectionColor(), 1, false);
        nonfocusBorder = new EmptyBorder(1, 1, 1, 1);

        playPanel.add(playLabel);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JComponent returnComponent = null;
        if (value != null) {
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
                Object userObj = treeNode.getUserObject();

                // nodeLabel is shared by every row, so the previous row's text and icon are
                // cleared here before the builder sets new ones.
                nodeLabel.setText(null);
                nodeLabel.setIcon(null);
                nodeLabel.setEnabled(true);
                if (userObj instanceof Play) {
                    returnComponent = getPlayRendererComponent(tree, (Play) userObj, selected,
                            expanded, leaf, row, hasFocus);
                } else if (userObj instanceof PlaybookSection) {
                    returnComponent = getPlaybookSectionRendererComponent(tree, (PlaybookSection) userObj,
                            selected, expanded, leaf, row, hasFocus);
                } else if (userObj instanceof PlaybookChapter) {
                    returnComponent = getPlaybookChapterRendererComponent(tree, (PlaybookChapter) userObj,
                            selected, expanded, leaf, row, hasFocus);
                } else if (userObj instanceof Playbook) {
                    returnComponent = getPlaybookRendererComponent(tree, (Playbook) userObj,
                            selected, expanded, leaf, row, hasFocus);
                }

                // Stays null when the user object matched none of the four types, and then no
                // colours or borders are applied.
                if (returnComponent != null) {
                    // Applied after the builder returns, so for thumbnail plays the colour lands
                    // on playPanel rather than on playLabel.
                    if (selected) {
                        returnComponent.setBackground(defaultTreeCellRenderer
                                .getBackgroundSelectionColor());
                    } else {
                        returnComponent.setBackground(defaultTreeCellRenderer
                                .getBackgroundNonSelectionColor());
                    }

                    if (hasFocus) {
                        returnComponent.setBorder(focusBorder);
                    } else {
                        returnComponent.setBorder(nonfocusBorder);
                    }
                }
            }
        }
        // Covers a null value, a non-DefaultMutableTreeNode value and an unrecognised user object
        // alike.
        if (returnComponent == null) {
            return defaultTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);
        } else
            return returnComponent;
    }

    private JComponent getPlaybookRendererComponent(JTree tree, Playbook book,
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        nodeLabel.setIcon(treeLabels.getPlaybookIcon(expanded));
        nodeLabel.setText(treeLabels.getPlaybookLabel(book));
        return nodeLabel;

    }

    private JComponent getPlaybookChapterRendererComponent(JTree tree, PlaybookChapter chapter, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {

        nodeLabel.setIcon(treeLabels.getPlaybookChapterIcon(chapter, expanded));
        nodeLabel.setText(treeLabels.getPlaybookChapterLabel(chapter));
        return nodeLabel;
    }

    private JComponent getPlaybookSectionRendererComponent(JTree tree, PlaybookSection section, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {

        nodeLabel.setIcon(treeLabels.getPlaybookSectionIcon(expanded));
        nodeLabel.setText(treeLabels.getPlaybookSectionLabel(section));
        return nodeLabel;
    }

    private JComponent getPlayRendererComponent(JTree tree, Play play, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        // With thumbnails on, icon and text go onto playLabel and the panel is returned; otherwise
        // the shared nodeLabel gets them and is returned itself.
        final JLabel label = showThumbnail ? playLabel : nodeLabel;
        label.setIcon(treeLabels.getPlayIcon(play, showThumbnail));
        label.setText(treeLabels.getPlayLabel(play, showThumbnail));
        return showThumbnail ? playPanel : nodeLabel;
    }

    /**
     * Only stores the flag; rows already painted change only when the tree next asks for their
     * renderer.
     */
    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

}
