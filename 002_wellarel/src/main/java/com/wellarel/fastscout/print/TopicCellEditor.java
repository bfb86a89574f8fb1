/*
 * Shows a topic cell inside the report editor as a rounded bar labelled with the cell's name,
 * primitive set id and frame id, and lets the user drag it to another drop target or change its
 * settings from a popup menu. The constructor installs one lazily created mouse adapter for both
 * press and motion events: a press selects this editor, and a left-button drag starts a single
 * DragAndDropAction that keeps asking the report editor to check the pointer position. On drop, if
 * the report editor holds a current drop target, this component leaves its parent and that target
 * receives the cell. Normal painting and the drag image share paintCellImage, which differs only
 * in the size it uses.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.util.Resources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * An editor for a topic cell in a <code>ReportEditor</code>. The editor
 * supports dragging the cell and a popup menu for the topic's settings.
 */
class TopicCellEditor extends CellEditor implements DragAndDropPaintable {
    //================================================================
    // Instance Data
    //================================================================

    /**
     * The drag and drop action.
     */
    private DragAndDropAction dragAndDropAction = null;

    //================================================================
    // Construction
    //================================================================

    /**
     * Constructor.
     *
     * @param cell   the cell
     * @param editor the report editor
     */
    TopicCellEditor(TopicCell cell, ReportEditor editor) {
        super(cell, editor);
        // The adapter is cached by getMouseHandler, so the same object serves as both mouse and
        // motion listener and sees one shared dragAndDropAction field.
        MouseMultiAdapter handler = getMouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    //================================================================
    // Overrides CellEditor
    //================================================================

    private MouseMultiAdapter mouseHandler;

    /**
     * Builds the adapter on the first call and returns that same instance on every later call.
     */
    protected MouseMultiAdapter getMouseHandler() {
        if (mouseHandler != null) return mouseHandler;
        return mouseHandler = new MouseMultiAdapter() {
            public void mousePressed(MouseEvent evt) {
                // buildPopup's delete item works on the report editor's selected cell, which this
                // press sets to this editor.
                getReportEditor().setSelectedEditor(TopicCellEditor.this);
            }

            public void mouseReleased(MouseEvent evt) {
            }

            public void mouseDragged(MouseEvent evt) {
                // The modifiers must equal BUTTON1_MASK exactly, so a drag with Shift, Ctrl or
                // another button held starts nothing. The null check leaves later drag events to
                // the action already running, until cleanup clears the field.
                if (evt.getModifiers() == InputEvent.BUTTON1_MASK && dragAndDropAction == null) {
                    dragAndDropAction = new DragAndDropAction(TopicCellEditor.this, getReportEditor(), 1, evt) {
                        protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                            // The position is checked once more at the drop point, so the current
                            // drop target read below matches where the button was released.
                            getReportEditor().checkDrag(getCell(), dropX, dropY);
                            if (getReportEditor().getCurrentDropTarget() != null) {
                                // The editor is taken out of its old parent before the target
                                // receives the cell. When no target is set, the drop changes
                                // nothing.
                                getParent().remove(TopicCellEditor.this);
                                getReportEditor().getCurrentDropTarget().performDrop(getCell());
                                // Clearing the target means getDragImageSize falls back to the
                                // component size until a later drag finds a new target.
                                getReportEditor().setCurrentDropTarget(null);
                                getReportEditor().revalidate();
                                getReportEditor().repaint();
                            }
                        }

                        protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                            getReportEditor().checkDrag(getCell(), dropX, dropY);
                        }

                        protected void componentDraggedOffTarget() {
                            getReportEditor().notifyDragOff();
                        }

                        // Clearing the field lets the next left-button drag create a fresh action.
                        protected void cleanup() {
                            super.cleanup();
                            dragAndDropAction = null;
                            dispose();
                        }
                    };
                    // With this flag set, componentDragged runs checkDrag while moving, so the
                    // current drop target, and with it the drag image width, follows the pointer.
                    dragAndDropAction.setNotifyDropTargetDuringDrag(true);
                }
            }
        };
    }

    /**
     * Fills a popup menu with items appropriate for this editor.
     *
     * @param popup the popup menu
     */
    protected void buildPopup(JPopupMenu popup) {
        // The base class items come first. A separator is added only if it put some in, so the
        // menu never begins with a separator.
        super.buildPopup(popup);

        if (popup.getComponentCount() > 0) popup.addSeparator();

        // Toggle Header
        JCheckBoxMenuItem toggleHeaderItem = (JCheckBoxMenuItem)popup.add(new JCheckBoxMenuItem(PrintStrings.getString("msgIncludeTopicHeader"), null, getCell().isIncludeHeader()));
        // The action flips the cell's flag itself rather than reading the checkbox state, then
        // repaints to update the bar.
        toggleHeaderItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getCell().setIncludeHeader(!getCell().isIncludeHeader());
                repaint();
            }
        });

        // Name Topic
        popup.add(new AbstractAction(PrintStrings.getString("msgEditTopicTitle")) {
            public void actionPerformed(ActionEvent e) {
                // The dialog is preset with the current name and returns null when cancelled,
                // which leaves the name untouched.
                String s = JOptionPane.showInputDialog(TopicCellEditor.this, PrintStrings.getString("msgEditTopicTitlePrompt"), getCell().getName());
                if (s != null) {
                    // Blank or whitespace-only input clears the name to null; any other input is
                    // stored as typed, without trimming.
                    getCell().setName(s.trim().equals("") ? null : s);
                    repaint();
                }
            }
        });

        // Primitive Sets
        List<String> sections = getCell().getNamedSections(getReportEditor().getReport());
        // The style submenu appears only when there is a real choice. A list holding just
        // TopicCell.DEFAULT gives no submenu, while DEFAULT plus one named set gives a submenu
        // with two items.
        if (sections.size() > 1 || (sections.size() == 1 && !sections.get(0).equals(TopicCell.DEFAULT))) {
            JMenu styleMenu = new JMenu(PrintStrings.getString("msgApplyStyleToTopic"));
            for (final String id: sections) {
                JMenuItem item = new JMenuItem(new AbstractAction(id) {
                    public void actionPerformed(ActionEvent e) {
                        // The default entry is stored as null, so a null primitive set id always
                        // means the default set.
                        getCell().setPrimitiveSetId(TopicCell.DEFAULT.equals(id) ? null : id);
                        repaint();
                    }
                });
                // The check mark goes on the current set; a null id counts as the DEFAULT entry.
                if (id.equals(getCell().getPrimitiveSetId())
                    || (TopicCell.DEFAULT.equals(id) && getCell().getPrimitiveSetId() == null))
                {
                    item.setIcon(Resources.createImageIcon("images/checked.png"));
                }
                styleMenu.add(item);
            }
            popup.add(styleMenu);
        }

        // Frames
        List<String> frames = getReportEditor().getReport().getTemplate().getNamedTopicFrames();
        // NONE is appended last, so the frame submenu always offers turning the frame off, even
        // when the template names no frames.
        frames.add(TopicCell.NONE);
        JMenu styleMenu = new JMenu(PrintStrings.getString("msgApplyFrameStyleToTopic"));
        for (final String id: frames) {
            // DEFAULT maps to null and NONE maps to the stored token "{none}". paintCellImage maps
            // that token back to NONE for display.
            final String frameId;
            if (TopicCell.DEFAULT.equals(id)) {
                frameId = null;
            } else if (TopicCell.NONE.equals(id)) {
                frameId = "{none}";
            } else {
                frameId = id;
            }
            JMenuItem item = new JMenuItem(new AbstractAction(id) {
                public void actionPerformed(ActionEvent e) {
                    getCell().setTopicFrameId(frameId);
                    repaint();
                }
            });
            // The mark is shown when both ids are null or when the ids are equal, which covers the
            // default, none and named cases.
            if ((frameId == null && getCell().getTopicFrameId() == null)
                || (frameId != null && frameId.equals(getCell().getTopicFrameId())))
            {
                item.setIcon(Resources.createImageIcon("images/checked.png"));
            }
            styleMenu.add(item);
        }
        popup.add(styleMenu);

        // Delete Topic
        popup.addSeparator();
        popup.add(new AbstractAction(PrintStrings.getString("msgDeleteTopic")) {
            public void actionPerformed(ActionEvent e) {
                getReportEditor().deleteSelectedCell();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public TopicCell getCell() {
        // The constructor only accepts a TopicCell, so this cast holds for the cell it was given.
        return (TopicCell)super.getCell();
    }

    /**
     * {@inheritDoc}
     */
    protected void paintComponent(Graphics g) {
        paintCellImage(g, false);
    }

    /**
     * Paint a representation of the cell to the given <code>Graphics</code>.
     * The current size of the cell is used to set the size of the image (unless
     * we are in "dragging" mode, in which case the width of the image is
     * determined by the current drag information).
     *
     * @param g        the graphics context
     * @param dragging true if we are painting during dragging
     */
    protected void paintCellImage(Graphics g, boolean dragging) {
        // While dragging, the width comes from the drop target and the bar is fixed at 24 pixels
        // high, matching getPreferredSize.
        Dimension size = dragging ? getDragImageSize() : getSize();

        g.setColor(Colors.medium);
        g.fillRoundRect(0, 0, size.width - 1, dragging ? 24 : getHeight(), 14, 14);

        g.setColor(Colors.text);
        TopicCell cell = getCell();
        // For example, name "Offense", set "red" and frame "wide" produce the label "Offense (red)
        // [wide]".
        String string = cell.getName();
        if (cell.getPrimitiveSetId() != null) {
            string += " (" + cell.getPrimitiveSetId() + ")";
        }
        if (cell.getTopicFrameId() != null) {
            String s = cell.getTopicFrameId();
            if (s.equals("{none}")) s = TopicCell.NONE;
            string += " [" + s+ "]";
        }
        // A baseline of 17 places the text inside the 24-pixel bar.
        g.drawString(string, 6, 17);


        // The selection outline uses the text color and ends one pixel above the filled height, so
        // it stays inside the fill.
        if (isSelected()) {
            g.drawRoundRect(0, 0, size.width - 1, (dragging ? 24 : getHeight()) - 1, 14, 14);
        }

        // While sizing, the outline uses the full size in the activated color, and the cell width
        // is drawn on top.
        if (isSizing()) {
            g.setColor(Colors.activated);
            g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 14, 14);
            paintCellWidth(g);
        }
    }

    //================================================================
    // Overrides CellEditor
    //================================================================

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        // The width follows the cell's stored width, so resizing the cell changes the layout
        // width, while the height stays at 24.
        return new Dimension(getCell().getWidth(), 24);
    }

    //================================================================
    // Implements CellEditor
    //================================================================

    /**
     * {@inheritDoc}
     */
    public int getSideHandleSize() {
        // The side handle takes a third of the current width; for example, a 150-pixel editor gets
        // 50.
        return getWidth() / 3;
    }

    //================================================================
    // Implements DragAndDropPaintable
    //================================================================

    /**
     * {@inheritDoc}
     */
    public Dimension getDragImageSize() {
        CellDropTarget dropTarget = getReportEditor().getCurrentDropTarget();
        // The preview takes the drop width of the target under the pointer, showing the size the
        // cell would get there; with no target it uses the component size.
        return dropTarget != null
                ? new Dimension(dropTarget.getDropWidth(), getHeight())
                : getSize();
    }

    /**
     * {@inheritDoc}
     */
    public void paintDragImage(Graphics2D g) {
        paintCellImage(g, true);
    }
}
