/*
 * Shows one playbook as an indented tree of playbook, chapter, section and play rows, and lets the
 * user edit it by dragging, through context menus, and with the Delete or Backspace key.
 * setCurrentPlaybook flattens the visible part of the model into the rows list. getPreferredSize
 * then measures each row, and paintComponent stacks the rows and records each one's y, which
 * getRow uses to map a mouse position back to a row. Edits change the Playbook, PlaybookChapter,
 * FastChapter, PlaybookSection or Play objects directly, usually mark the playbook modified, and
 * rebuild the rows through update or the editor's update. A drag keeps its state in
 * dragAndDropAction, dragRow and dragLevel: a folder drag hides rows below the dragged level, and
 * the row under the pointer applies the drop.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.playbook.NewChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewFastChapterAction;
import com.wellarel.fastdraw.actions.playbook.NewSectionAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.IPlaybookComponent;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.model.Stylable;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.util.PlayComparator;
import com.ibm.icu.text.MessageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * With this component you can view and edit your playbooks.
 */
@SuppressWarnings("serial")
public class PlaybookComponent extends JComponent implements DragAndDropPaintable, IPlaybookComponent {

    /**
     * Localized strings for every label, menu entry, prompt and description pattern in this file,
     * loaded once for the class.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

    private Playbook playbook;

    /**
     * Row icons, loaded once and shared by all instances; the folder rows' layout reserves
     * ICON_SIZE pixels for them.
     */
    private static Image bookImage = Resources.createImage("images/book_24.png");
    private static Image chapterOpenedImage = Resources.createImage("images/folder_24.png");
    private static Image chapterClosedImage = Resources.createImage("images/folder_closed_24.png");

    /**
     * FastChapter icons; the X variant is shown when a FastChapter row is the drop target but
     * refuses the current drag.
     */
    private static Image fastChapterImage = Resources.createImage("images/fastChapter_24.png");
    private static Image fastChapterXImage = Resources.createImage("images/fastChapterX_24.png");

    /**
     * Tree depth of each row kind, used for indentation, connector lines and the lastY array in
     * paintComponent. MAX_LEVEL is one past the deepest level and, as dragLevel, means no folder
     * drag is running.
     */
    private static final int PLAYBOOK_LEVEL = 0;
    private static final int CHAPTER_LEVEL = 1;
    private static final int SECTION_LEVEL = 2;
    private static final int PLAY_LEVEL = 3;
    private static final int MAX_LEVEL = 4;

    /**
     * Thumbnail mode as read at the start of the current paint, so every PlayRow in one pass draws
     * in the same mode.
     */
    private boolean showThumbnail;

    /**
     * One visible line of the tree, wrapping model object o; each subclass decides how it
     * measures, paints, accepts drops, builds its menu and removes its object.
     */
    private abstract class Row {
        Object o;
        /**
         * Text cached by getDescription, or for plays by getPreferredSize.
         */
        String description;
        int level;
        /**
         * y is set by paintComponent, height and width by getPreferredSize; getRow and the drop
         * marker read them, so a row must be measured and painted before hit tests can find it.
         */
        int y;
        int height;
        int width;
        Row(Object o, int level) {
            this.o = o;
            this.level = level;
        }
        /**
         * Left edge of the icon or text: 28 pixels per level plus 8, so a chapter (level 1) starts
         * at 36 and a play (level 3) at 92. A click left of this on an expandable row toggles it.
         */
        int getIndent() {
            return level * (ICON_SIZE + ICON_MARGIN) + ICON_MARGIN * 2;
        }
        boolean isExpandable() { return false; }
        /**
         * Walks back to the nearest earlier row with a smaller level, which in the pre-order rows
         * list is the parent; a play at index 5 under a section at index 3 yields the section. A
         * row missing from rows gives indexOf -1, the loop never runs, and null comes back; the
         * row at index 0 gets itself.
         */
        Row getParent() {
            int i = rows.indexOf(this);
            for (; i > 0 && rows.get(i).level >= level; i--);
            if (i < 0) {
                return null;
            } else {
                return rows.get(i);
            }
        }
        /**
         * Subclasses rebuild and cache description here, except PlayRow, which returns what its
         * getPreferredSize cached.
         */
        abstract String getDescription();
        abstract DragAndDropAction getDragAction(MouseEvent dragEvent);
        abstract boolean dropPlay(Play play);
        abstract Dimension getPreferredSize(FontMetrics fm);
        abstract void paint(Graphics g, int y, FontMetrics fm);
        abstract Dimension getDragImageSize();
        abstract void paintDragImage(Graphics2D g);
        abstract void remove();
        abstract void buildPopupMenu(JPopupMenu popup);
        /**
         * Only chapter and section rows toggle, storing the state in their model objects; these
         * defaults serve the other rows.
         */
        boolean isOpened() { return false; }
        void setOpened(boolean openState) { }
        /**
         * Decides whether paintComponent draws the red drop marker under this row when it is the
         * drag target.
         */
        boolean canDrop() { return true; }
    }

    /**
     * Base for playbook, chapter and section rows: a 24-pixel icon followed by a bold title, with
     * folder drag and drop and a print style submenu.
     */
    private abstract class FolderRow extends Row {
        protected FolderRow(Object o, int level) {
            super(o, level);
        }

        /**
         * Height is fixed at ICON_SIZE; width covers icon, margin and title in the bold metrics
         * the component passes in.
         */
        @Override
        Dimension getPreferredSize(FontMetrics fm) {
            height = ICON_SIZE;
            width = fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN;
            return new Dimension(width, height);
        }

        abstract Image getIcon();

        @Override
        void paint(Graphics g, int y, FontMetrics fm) {
            // The selected row gets a light blue band from the indent across its measured width.
            if (this == selectedRow) {
                g.setColor(JTitledPanel.lightBlue);
                g.fillRect(getIndent(), y, width, ICON_SIZE);
                g.setColor(getForeground());
            }
            g.drawImage(getIcon(), getIndent(), y, null);
            g.setFont(boldFont);
            g.setColor(getForeground());
            // The baseline sits half the max ascent below the icon's vertical middle, centering
            // the title beside the icon.
            g.drawString(getDescription(), getIndent()+ ICON_SIZE + ICON_MARGIN, y + ICON_SIZE / 2 + fm.getMaxAscent() / 2);
        }

        /**
         * Same size as the row itself, measured with fresh bold metrics because none are passed
         * in.
         */
        @Override
        Dimension getDragImageSize() {
            FontMetrics fm = getFontMetrics(boldFont);
            Dimension d = new Dimension();
            d.height = ICON_SIZE;
            d.width = Math.max(d.width, fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN);
            return d;
        }

        @Override
        void paintDragImage(Graphics2D g) {
            FontMetrics fm = getFontMetrics(boldFont);
            g.drawImage(getIcon(), 0, 0, null);
            g.setFont(boldFont);
            g.drawString(getDescription(), ICON_SIZE + ICON_MARGIN, ICON_SIZE / 2 + fm.getMaxAscent() / 2);
        }

        /**
         * Places dragged folder o relative to this row; returns false when this row does not take
         * that kind of folder.
         */
        abstract boolean dropFolder(Object o);

        @Override
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            // Storing the dragged level and rebuilding makes setCurrentPlaybook hide deeper rows:
            // dragging a chapter leaves only playbook and chapter rows, dragging a section also
            // shows sections but no plays.
            dragLevel = level;
            update();
            return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this, DnDConstants.ACTION_COPY, dragEvent) {

                @Override
                protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    // dropY selects dragRow, the row under the pointer, and its dropFolder
                    // receives the dragged object o. A drop on the row of the same object or on a
                    // play row moves nothing, and dropFolder's result is not checked.
                    setDragY(dropY);
                    if (dragRow != null && dragRow.o != o) {
                        if (dragRow instanceof FolderRow) {
                            ((FolderRow)dragRow).dropFolder(o);
                        }
                    }
                    // Clearing the action and resetting dragLevel before the editor's update
                    // brings back the rows hidden during the drag.
                    dragAndDropAction.dispose();

                    dragAndDropAction = null;
                    dragLevel = MAX_LEVEL;
                    FastDrawController.currentPlaybookEditor().update();
                }

                @Override
                protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    // Moves the drop marker to the row now under the pointer.
                    setDragY(dropY);
                }

                @Override
                protected void componentDraggedOffTarget() {
                    cancelDrag();
                }

                @Override
                protected void dragAbandoned() {
                    // Abandoning undoes the same drag state as a drop, without moving anything.
                    cancelDrag();
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    dragLevel = MAX_LEVEL;
                    FastDrawController.currentPlaybookEditor().update();
                }
            };
        }

        @Override
        void buildPopupMenu(JPopupMenu popup) {
            // Shared tail of every folder menu: one submenu entry per named print style, which
            // sets that style on the row's object, marks the playbook modified and refreshes.
            popup.addSeparator();
            JMenu styleMenu = new JMenu(resourceBundle.getString("print.settings"));
            for (PrintStyle style : PrintStyle.getNamedStyles()) {
                styleMenu.add(new AbstractAction(style.toString()) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((Stylable)o).setStyle(style);
                        playbook.setModified();
                        update();
                    }
                });
            }
            popup.add(styleMenu);
        }

        protected void addStyleToDescription(Stylable stylable) {
            // Appends the localized style suffix to the description already built, so callers set
            // description first; a null or empty style adds nothing.
            if (stylable.getStyle() != null && !stylable.getStyle().isEmpty()) {
                description = description + MessageFormat.format(resourceBundle.getString("print.settings.0"), stylable.getStyle().toString());
            }
        }
    }

    /**
     * Root row for the playbook itself; it cannot be dragged or removed, and it places dropped
     * plays and folders at the front.
     */
    private class PlaybookRow extends FolderRow {
        private PlaybookRow(Playbook o) {
            super(o, PLAYBOOK_LEVEL);
        }
        @Override
        boolean dropPlay(Play play) {
            Playbook pb = (Playbook)o;
            // An empty playbook first gets a chapter titled from the bundle; an empty first
            // chapter gets a section. The play then becomes the first play of the first section.
            if (pb.isEmpty()) {
                pb.add(new PlaybookChapter(resourceBundle.getString("chapter1"), PlaybookComponent.this.playbook));
            }
            PlaybookChapter chap = pb.get(0);
            // A FastChapter in first place takes no dropped plays, so the drop is refused.
            if (chap instanceof FastChapter) {
                return false;
            }
            if (chap.isEmpty()) {
                chap.add(new PlaybookSection(chap));
            }
            chap.get(0).add(0, play);
            return true;
        }

        @Override
        boolean dropFolder(Object o) {
            if (o instanceof PlaybookChapter) {
                // A dragged chapter is removed and re-added at index 0, becoming the first
                // chapter.
                playbook.remove(o);
                playbook.add(0, (PlaybookChapter)o);
            } else if (o instanceof PlaybookSection) {
                // A dragged section leaves its chapter and becomes the first section of the first
                // chapter, unless that chapter is a FastChapter; any other object is refused.
                if (playbook.get(0) instanceof FastChapter) {
                    // drop a section to a FastChapter should have no effect
                    return false;
                }
                PlaybookSection section = (PlaybookSection)o;
                section.getParent().remove(section);
                playbook.get(0).add(0, section);
            } else {
                return false;
            }
            playbook.setModified();
            return true;
        }

        @Override
        String getDescription() {
            // The pattern receives the title and the chapter count; ICU MessageFormat picks
            // singular or plural from the count.
            description = MessageFormat.format(resourceBundle.getString("0.1.plural.1.one.chapter.other.chapters"),
                        ((Playbook)o).getTitle(), ((Playbook)o).size());
            addStyleToDescription((Stylable)o);
            return description;
        }

        @Override
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            // Returning null makes drag() start nothing, so the playbook row cannot be dragged.
            return null;
        }

        @Override
        Image getIcon() {
            return bookImage;
        }

        @Override
        Dimension getDragImageSize() {
            return null;
        }

        @Override
        void paintDragImage(Graphics2D g) { }

        @Override
        void remove() { }

        @Override
        void buildPopupMenu(JPopupMenu popup) {
            // Root row menu: import chapters from another playbook, rename, copy, trade, sort the
            // plays of all chapters, then the print style submenu.
            popup.add(new AbstractAction(getPlaySelectorDialogMenuTitle(PLAYBOOK_LEVEL)) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    showPlaySelectorDialog(PLAYBOOK_LEVEL);
                }

            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.playbook")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new RenamePlaybookAction().exec();
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("copy.playbook")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Copying needs an open project; without one the entry does nothing.
                    if (Project.getCurrent() != null) {
                        Project.getCurrent().copyPlaybook();
                    }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("fasttrade.playbook")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Sends the whole playbook through the trade dialog, parented to the main
                    // frame.
                    new SendTrade(FastDrawController.getUI().getFrame(), new Message(playbook));
                }
            });
            JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.all.chapters.by"));
            for (PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                sortMenu.add(new AbstractAction(option.getLabel()) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Sorts each section's play list in place with the chosen comparator;
                        // FastChapters are left alone.
                        for (PlaybookChapter chapter : playbook.getChapters()) {
                            // FastChapters are skipped
                            if (!(chapter instanceof FastChapter)) {
                                for (PlaybookSection section : chapter.getSections()) {
                                    Collections.sort(section.getPlays(), PlayComparator.getComparator(option.getSort()));
                                }
                            }
                        }
                        playbook.setModified();
                        FastDrawController.currentPlaybookEditor().update();
                    }
                });
            }
            popup.add(sortMenu);

            super.buildPopupMenu(popup);
        }

        /**
         * Reports open, but isExpandable stays false, so no toggle box is drawn for the root.
         */
        @Override
        boolean isOpened() { return true; }
    }

    /**
     * Row for a chapter. A FastChapter row has its own menu, never lists sections, refuses plays
     * and sections, and accepts only a chapter dropped after it.
     */
    private class ChapterRow extends FolderRow {
        private ChapterRow(PlaybookChapter o) {
            super(o, CHAPTER_LEVEL);
        }

        @Override
        void buildPopupMenu(JPopupMenu popup) {
            // FastChapters get edit, delete and convert entries; ordinary chapters get import,
            // rename, delete and sort. Both end with the print style submenu.
            if (isFastChapter()) {
                popup.add(new AbstractAction(resourceBundle.getString("edit.fastchapter1")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Builds the edit dialog for this FastChapter, tied to the playbook the
                        // editor currently shows.
                        new FastChapterDialog(
                                Commons.getAppFrame(),
                                FastDrawController.currentPlaybookEditor().getCurrentPlaybook(),
                                (FastChapter) o);
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("delete.fastchapter")){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        remove();
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("convert.to.real.chapter")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                                GraphicsUtil.getComponentAncestor(JFrame.class, PlaybookComponent.this),
                                resourceBundle.getString("the.selected.action.cannot.be.undone.br.br.are.you.sure.you.want.to.proceed"),
                                resourceBundle.getString("convert.to.real.chapter1"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE)) {
                            // After the user confirms, an ordinary chapter is built with the
                            // FastChapter's title, parent and style, plus one new section.
                            FastChapter fastChapter = (FastChapter)o;
                            PlaybookChapter chapter = new PlaybookChapter(fastChapter.getTitle(), fastChapter.getParent());
                            chapter.setStyle(fastChapter.getStyle());

                            PlaybookSection section = new PlaybookSection(chapter);
                            chapter.add(section);
                            // get(0) expects the FastChapter to hold a section; only that first
                            // section's plays carry over, in order.
                            PlaybookSection fastSection = fastChapter.getSections().get(0);
                            for (Play p : fastSection) {
                                section.add(p);
                            }

                            // set puts the new chapter at the FastChapter's own index, so it keeps
                            // its position in the playbook.
                            playbook.getChapters().set(playbook.indexOf(fastChapter), chapter);

                            playbook.setModified();
                            FastDrawController.currentPlaybookEditor().update();
                            // The update above rebuilt the rows, so selecting the new model object
                            // highlights its new row.
                            select(chapter);
                        }
                    }
                });
            } else {
                popup.add(new AbstractAction(getPlaySelectorDialogMenuTitle(CHAPTER_LEVEL)) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showPlaySelectorDialog(CHAPTER_LEVEL);
                    }
                });

                popup.addSeparator();
                popup.add(new AbstractAction(resourceBundle.getString("rename.chapter")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PlaybookChapter chapter = (PlaybookChapter)o;
                        // The input dialog returns null on cancel; null and blank answers leave
                        // the title as it was, other answers are trimmed.
                        Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("rename.chapter1"), Commons.getAppName(),
                                        JOptionPane.PLAIN_MESSAGE, null, null, chapter.getTitle());
                        if (s != null && ((String)s).trim().length() > 0) {
                            chapter.setTitle(((String)s).trim());
                            playbook.setModified();
                            FastDrawController.currentPlaybookEditor().update();
                            select(chapter);
                        }
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("delete.chapter")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        remove();
                    }
                });
                JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.chapter.by"));
                for (PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                    sortMenu.add(new AbstractAction(option.getLabel()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Sorts every section of this chapter in place, then reselects the
                            // chapter because update rebuilt the rows.
                            PlaybookChapter chapter = (PlaybookChapter)o;
                            for (PlaybookSection section : chapter.getSections()) {
                                Collections.sort(section.getPlays(), PlayComparator.getComparator(option.getSort()));
                            }
                            playbook.setModified();
                            FastDrawController.currentPlaybookEditor().update();
                            select(chapter);
                        }
                    });
                }
                popup.add(sortMenu);
            }
            super.buildPopupMenu(popup);
        }

        @Override
        String getDescription() {
            // FastChapter rows show the chapter's toString; ordinary chapters format title and
            // section count.
            if (o instanceof FastChapter) {
                description = o.toString();
            } else {
                description = MessageFormat.format(resourceBundle.getString("ChapterDescription"), ((PlaybookChapter)o).getTitle(),
                        ((PlaybookChapter)o).size());
            }
            addStyleToDescription((Stylable)o);
            return description;
        }

        @Override
        boolean dropPlay(Play play) {
            // FastChapters take no dropped plays.
            if (isFastChapter()) {
                // drop a play onto a FastChapter should have no effect
                return false;
            }
            PlaybookChapter chapter = (PlaybookChapter)o;
            // An empty chapter first gets a section. An open chapter takes the play at the front
            // of its first section, a closed one at the end of its last; a closed chapter with
            // three sections gets it as the last play of the third.
            if (chapter.isEmpty()) {
                chapter.add(new PlaybookSection(chapter));
            }
            if (chapter.isOpened()) {
                chapter.get(0).add(0, play);
            } else {
                chapter.get(chapter.size() - 1).add(play);
            }
            return true;
        }

        @Override
        boolean canDrop() {
            // A FastChapter is a valid target only when a chapter is being dragged; during a play
            // drag dragLevel stays MAX_LEVEL, so it shows the crossed icon and no marker.
            if (isFastChapter()) {
                return dragLevel <= CHAPTER_LEVEL;
            }
            return true;
        }

        @Override
        boolean dropFolder(Object o) {
            // Parameter o is the dragged object, this.o the target chapter. The target's index is
            // read after the removal, so for chapters A, B, C with A dropped on C, A is removed, C
            // sits at 1, and A is reinserted at 2.
            if (o instanceof PlaybookChapter) {
                playbook.remove(o);
                playbook.add(playbook.indexOf(this.o) + 1, (PlaybookChapter)o);
            } else if (o instanceof PlaybookSection) {
                // A dragged section leaves its old chapter and becomes this chapter's first
                // section; FastChapters and other objects refuse.
                if (isFastChapter()) {
                    // drop a section to a FastChapter should have no effect
                    return false;
                }
                PlaybookSection section = (PlaybookSection)o;
                section.getParent().remove(section);
                ((PlaybookChapter)this.o).add(0, section);
            } else {
                return false;
            }
            playbook.setModified();
            return true;
        }

        @Override
        boolean isOpened() {
            // The open state lives in the model object, so it survives rebuilding the rows.
            return ((PlaybookChapter)o).isOpened();
        }

        @Override
        void setOpened(boolean openState) {
            ((PlaybookChapter)o).setOpened(openState);
        }

        @Override
        boolean isExpandable() {
            // Only ordinary chapters get the expand box; FastChapter rows never list sections.
            return !(o instanceof FastChapter);
        }

        @Override
        Image getIcon() {
            // A FastChapter that is the current drop target shows the crossed icon when canDrop
            // refuses the drag.
            if (o instanceof FastChapter) {
                if (this == dragRow && !canDrop()) {
                    return fastChapterXImage;
                }
                return fastChapterImage;
            }
            if (isOpened()) {
                return chapterOpenedImage;
            }
            return chapterClosedImage;
        }

        @Override
        void remove() {
            // Asks with a FastChapter- or chapter-specific message; on Yes the chapter and
            // everything in it leaves the playbook and the view refreshes.
            PlaybookChapter chapter = (PlaybookChapter)o;
            String question;
            if (isFastChapter()) {
                question = MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.chapter"), chapter.toString());
            } else {
                question = MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.chapter.i.0.i.and.its.plays.from.this.playbook"), chapter.getTitle());
            }
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), question, Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                playbook.remove(chapter);
                playbook.setModified();
                update();
            }
        }

        boolean isFastChapter() {
            return o instanceof FastChapter;
        }
    }

    /**
     * Row for a section: takes dropped plays, and takes dropped sections right after itself in its
     * chapter.
     */
    private class SectionRow extends FolderRow {
        private SectionRow(PlaybookSection o) {
            super(o, SECTION_LEVEL);
        }

        @Override
        void buildPopupMenu(JPopupMenu popup) {
            // Section menu: import plays, rename, delete, sort its plays, then the print style
            // submenu.
            popup.add(new AbstractAction(getPlaySelectorDialogMenuTitle(SECTION_LEVEL)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showPlaySelectorDialog(SECTION_LEVEL);
                }
            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.section")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PlaybookSection section = (PlaybookSection)o;
                    // Cancel gives null; null and blank answers change nothing, other answers are
                    // trimmed.
                    Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("rename.section1"), Commons.getAppName(),
                                    JOptionPane.PLAIN_MESSAGE, null, null, section.getTitle());
                    if (s != null && ((String)s).trim().length() > 0) {
                        section.setTitle(((String)s).trim());
                        playbook.setModified();
                        FastDrawController.currentPlaybookEditor().update();
                        select(section);
                    }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("delete.section")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remove();
                }
            });
            JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.section.by"));
            for (PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                sortMenu.add(new AbstractAction(option.getLabel()) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PlaybookSection section = (PlaybookSection)o;
                        // Sorts this section's plays in place, then reselects it because the rows
                        // were rebuilt.
                        Collections.sort(section.getPlays(), PlayComparator.getComparator(option.getSort()));
                        playbook.setModified();
                        FastDrawController.currentPlaybookEditor().update();
                        select(section);
                    }
                });
            }
            popup.add(sortMenu);
            super.buildPopupMenu(popup);
        }

        @Override
        String getDescription() {
            // Formats the title with the section's play count, then appends any print style.
            PlaybookSection section = (PlaybookSection)o;
            int plays = section.size();

            description = MessageFormat.format(resourceBundle.getString("SectionDescription"), section.getTitle(), plays);
            addStyleToDescription(section);
            return description;
        }

        @Override
        boolean dropPlay(Play play) {
            PlaybookSection section = (PlaybookSection)o;
            // An open section takes the play at the front, a closed one at the end.
            if (section.isOpened()) {
                section.add(0, play);
            } else {
                section.add(play);
            }
            return true;
        }

        @Override
        boolean dropFolder(Object o) {
            // The dragged section leaves its chapter and goes right after this section in this
            // section's chapter, which may be a different one. As in ChapterRow.dropFolder, the
            // index is read after the removal; anything other than a section is refused.
            if (o instanceof PlaybookSection) {
                PlaybookSection droppedSection = (PlaybookSection)o;
                PlaybookSection thisSection = (PlaybookSection)this.o;

                droppedSection.getParent().remove(droppedSection);

                PlaybookChapter chapter = thisSection.getParent();
                chapter.add(chapter.indexOf(thisSection) + 1, droppedSection);

                playbook.setModified();
                return true;
            } else {
                return false;
            }
        }

        @Override
        Image getIcon() {
            // Sections reuse the chapter folder icons for their open and closed states.
            if (isOpened()) {
                return chapterOpenedImage;
            } else {
                return chapterClosedImage;
            }
        }

        @Override
        void remove() {
            PlaybookSection section = (PlaybookSection)o;
            String question = MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.section.i.0.i.and.its.plays.from.this.playbook"), section.getTitle());
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), question, Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                section.getParent().remove(section);
                playbook.setModified();
                update();
            }
        }

        @Override
        boolean isExpandable() { return true; }

        @Override
        boolean isOpened() {
            return ((PlaybookSection)o).isOpened();
        }

        @Override
        void setOpened(boolean openState) {
            ((PlaybookSection)o).setOpened(openState);
        }
    }

    /**
     * Leaf row for a play. Height, width and description depend on thumbnail mode and are set in
     * getPreferredSize, which must run before paint.
     */
    private class PlayRow extends Row {
        /**
         * Vertical shift for a thumbnail strip shorter than one text line, set in getPreferredSize
         * so paint centers the strip.
         */
        int iconOffset = 0;
        private PlayRow(Play o) {
            super(o, PLAY_LEVEL);
        }

        @Override
        void buildPopupMenu(JPopupMenu popup) {
            popup.add(new AbstractAction(getPlaySelectorDialogMenuTitle(PLAY_LEVEL)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // From a play row the imported plays go into the play's enclosing section,
                    // found by getCurrentSection.
                    showPlaySelectorDialog(PLAY_LEVEL);
                }
            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.play")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Play play = getPlay();
                    String s = (String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("rename.play1"), Commons.getAppName(),
                                    JOptionPane.PLAIN_MESSAGE, null, null, play.getName());
                    if (s != null && s.trim().length() > 0) {
                        play.setName(s.trim());
                        // The name also appears in the play library, so both views refresh before
                        // the play's new row is selected.
                        FastDrawController.currentPlayLibrary().updateView();
                        FastDrawController.currentPlaybookEditor().update();

                        select(play);
                    }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("delete.play")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    remove();
                }
            });
        }

        @Override
        String getDescription() {
            return description;
        }

        @Override
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this, DnDConstants.ACTION_COPY, dragEvent) {
                @Override
                protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    // The drop first inserts the play at the target, leaving two references to it.
                    // The drop does not rebuild rows, so i is still the dragged row's old index
                    // and j its section row, making i - j - 1 the play's old index in that
                    // section.
                    if (PlaybookComponent.this.dropPlay((Play)o, dropY)) {
                        // The play now exists twice in its section; remove the original copy
                        if (dragRow != null) {
                            int i = rows.indexOf(PlayRow.this);
                            int j = i;
                            while(!(rows.get(j).o instanceof PlaybookSection)) {
                                j--;
                            }
                            PlaybookSection section = (PlaybookSection)rows.get(j).o;
                            // If the insertion landed at or before that index in the same section,
                            // the original moved to i - j. A play at index 2 dropped on the play
                            // at index 0 is inserted at 1, and the original moves to 3 = i - j.
                            // The size check keeps get within the list.
                            if (i - j < section.size() && section.get(i - j) == o) {
                                // The new play was inserted before the original, which shifted one position down
                                section.remove(i - j);
                            } else if (section.get(i - j - 1) == o) {
                                // The original is still at its old position
                                section.remove(i - j - 1);
                            }
                        }
                        // After the move the action is cleared, the editor rebuilds the rows, and
                        // the moved play is scrolled into view and selected.
                        dragAndDropAction.dispose();
                        dragAndDropAction = null;
                        FastDrawController.currentPlaybookEditor().update();
                        scrollTo(o);
                    } else {
                        // A refused drop is handled like an abandoned drag.
                        dragAbandoned();
                    }
                }

                @Override
                protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    setDragY(dropY);
                }

                @Override
                protected void componentDraggedOffTarget() {
                    cancelDrag();
                }

                @Override
                protected void dragAbandoned() {
                    // Clears the marker and the action; a play drag did not hide any rows, so
                    // dragLevel needs no reset.
                    cancelDrag();
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                }
            };
        }

        @Override
        boolean dropPlay(Play play) {
            // Dropping onto a play inserts right after it. j is the enclosing section row, i - j -
            // 1 this play's index, and i - j the next slot: with the section at row 3 and this
            // play at row 5, the new play goes to index 2.
            int i = rows.indexOf(this);
            int j = i;
            while(!(rows.get(j) instanceof SectionRow)) {
                j--;
            }
            PlaybookSection section = (PlaybookSection)rows.get(j).o;
            section.add(i - j, play);
            return true;
        }

        @Override
        Dimension getPreferredSize(FontMetrics fm) {
            Play play = getPlay();
            // Thumbnail mode: the height is the strip plus 3 pixels. Below three text lines name,
            // team and series share one line; otherwise team and series stack under the name
            // beside the strip.
            if (showThumbnail()) {
                Icon strip = play.getThumbnailStrip();
                height = strip.getIconHeight() + 3;
                if (height - 1 < 3 * fm.getHeight()) {
                    description = play.getTeam() + ",  " + play.getSeries();
                    width = fm.stringWidth(play.getName()) + fm.stringWidth(description) + strip.getIconWidth() + 12;
                    // The strip is shorter than one line of text; center it vertically
                    if (height < fm.getHeight() + 2) {
                        // With font height 15 and strip height 10, height is 13, below 17, so the
                        // strip shifts by (17 - 13) / 2 = 2 and the row grows to 17.
                        iconOffset = (fm.getHeight() + 2 - height) / 2;
                        height = fm.getHeight() + 2;
                    }
                } else {
                    // Tall strip: width fits the widest of name, team and series, each measured
                    // next to the strip.
                    description = play.getName();
                    width = fm.stringWidth(play.getName()) + strip.getIconWidth() + 8;
                    width = Math.max(width, fm.stringWidth(play.getTeam().toString()) + strip.getIconWidth() + 8);
                    width = Math.max(width, fm.stringWidth(play.getSeries().toString()) + strip.getIconWidth() + 8);
                }
            } else {
                // List mode: a fixed 16-pixel line with the bold name followed by frame count,
                // team, series and notes formatted from the bundle.
                height = LIST_CELL_HEIGHT;
                description = MessageFormat.format(resourceBundle.getString("0.frames.1.2.3"), new Object[] {
                        play.getUsedFrameCount(), play.getTeam(), play.getSeries(), play.getNotes()});
                width = fm.stringWidth(play.getName()) + fm.charWidth(' ') + fm.stringWidth(description) + fm.stringWidth(play.getNotes());
            }
            return new Dimension(width, height);
        }

        private Play getPlay() {
            return ((Play)o);
        }

        @Override
        void paint(Graphics g, int y, FontMetrics fm) {
            Color textColor = getForeground();
            Play play = getPlay();
            Icon strip = play.getThumbnailStrip();
            // Skips drawing only when the row ends above the clip area.
            if (y >= g.getClipBounds().y - height) {
                if (this == selectedRow) {
                    g.setColor(JTitledPanel.lightBlue);
                    // The selection band reaches 2 pixels past each side of the measured width and
                    // 1 pixel below the row.
                    g.fillRect(getIndent() -2 , y, width + 4, height + 1);
                    g.setColor(textColor);
                }
                if (PlaybookComponent.this.showThumbnail) {
                    strip.paintIcon(PlaybookComponent.this, g, getIndent(),  y + iconOffset);

                    g.setColor(textColor);
                    g.setFont(boldFont);
                    g.drawString(play.getName(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm.getMaxAscent());
                    g.setFont(plainFont);
                    // A row shorter than three text lines gets the one-line details after the
                    // name; taller rows draw team and series on the second and third lines.
                    if (height < 3 * fm.getHeight()) {
                        g.drawString(description, g.getFontMetrics().stringWidth(play.getName()) + getIndent() + 8 + strip.getIconWidth(), y + fm.getMaxAscent());
                    } else {
                        g.drawString(play.getTeam().toString(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm.getMaxAscent() + fm.getHeight());
                        g.drawString(play.getSeries().toString(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm.getMaxAscent() + 2 * fm.getHeight());
                    }
                } else {
                    g.setFont(boldFont);
                    int x = getIndent();
                    // Name and details share one baseline centered in the 16-pixel list cell.
                    int textY = y + LIST_CELL_HEIGHT / 2 + fm.getAscent() / 2;
                    g.drawString(play.getName(), x, textY);
                    x += g.getFontMetrics().stringWidth(play.getName()) + ICON_MARGIN;
                    g.setFont(plainFont);
                    g.drawString(description, x, textY);
                }
            }
        }

        @Override
        Dimension getDragImageSize() {
            FontMetrics fm = getFontMetrics(boldFont);
            Dimension d = new Dimension();
            Play play = getPlay();
            Icon strip = play.getThumbnailStrip();
            // The drag image always uses the stacked layout, so its height is at least three bold
            // text lines even when the strip is shorter.
            d.height = Math.max(strip.getIconHeight() + 3, fm.getHeight() * 3);
            d.width = Math.max(d.width, fm.stringWidth(play.getName()) + strip.getIconWidth() + ICON_MARGIN);
            d.width = Math.max(d.width, fm.stringWidth(play.getTeam().toString()) + strip.getIconWidth() + ICON_MARGIN);
            d.width = Math.max(d.width, fm.stringWidth(play.getSeries().toString()) + strip.getIconWidth() + ICON_MARGIN);
            return d;
        }

        @Override
        void paintDragImage(Graphics2D g) {
            // Paints the stacked layout at the origin: strip, bold name, then team and series in
            // the plain font.
            Color textColor = g.getColor();
            FontMetrics fm = getFontMetrics(boldFont);
            Play play = getPlay();
            Icon strip = play.getThumbnailStrip();
            strip.paintIcon(PlaybookComponent.this, g, 0, 0);
            g.setColor(textColor);
            g.setFont(boldFont);
            g.drawString(play.getName(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent());
            g.setFont(plainFont);
            g.drawString(play.getTeam().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + fm.getHeight());
            g.drawString(play.getSeries().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + 2 * fm.getHeight());
        }

        @Override
        void remove() {
            Play play = getPlay();
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.play.i.0.i.from.this.playbook"), play.getName()),
                        Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                // After confirmation, walks back to the enclosing section row; i - j - 1 is the
                // play's index in that section.
                int i = rows.indexOf(this);
                int j = i;
                try {
                    while(!(rows.get(j).o instanceof PlaybookSection)) {
                        j--;
                    }
                } catch (ArrayIndexOutOfBoundsException x) {
                    return;
                }
                PlaybookSection section = (PlaybookSection)rows.get(j).o;
                try {
                    // Errors from removing that index are swallowed; the playbook is marked
                    // modified and refreshed either way.
                    section.remove(i - j -1);
                } catch (Exception x) {
                    // Just keep going
                }
                playbook.setModified();
                update();
            }
        }
    }

    /**
     * Visible rows in pre-order: the playbook row, then each chapter followed by its sections and
     * their plays when open. getParent and the drop code rely on this order.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * Row under the pointer during a drag; paint draws the red marker under it, and drops are
     * applied to it.
     */
    private Row dragRow = null;
    /**
     * Row last clicked or chosen by select or scrollTo; it is the drag source, the subject of the
     * popup menu and the target of removeSelection.
     */
    private Row selectedRow = null;
    /**
     * Non-null only while a drag runs; key handling, popups and drag start check it.
     */
    private DragAndDropAction dragAndDropAction = null;
    /**
     * Level of the folder being dragged, or MAX_LEVEL otherwise; setCurrentPlaybook omits rows
     * deeper than it.
     */
    private int dragLevel = MAX_LEVEL;

    /**
     * Derived from the component font on the first getPreferredSize call; painting and the drag
     * images use them afterwards.
     */
    private Font plainFont;
    private Font boldFont;

    /**
     * Pixel constants shared by indentation, icon drawing and the tree lines.
     */
    private static final int ICON_SIZE = 24;
    private static final int LIST_CELL_HEIGHT = 16;
    private static final int ICON_MARGIN = 4;
    private static final int LINE1 = 20;

    /**
     * Create a new PlaybookComponent. Editing by mouse and keyboard is only
     * enabled when the license is not read-only.
     */
    public PlaybookComponent() {
        // The adapter fields are initialized before this body runs. A read-only license leaves the
        // tree visible but with no mouse or key editing.
        if (!License.getInstance().isReadonly()) {
            addMouseListener(mouseMultiAdapter);
            addMouseMotionListener(mouseMultiAdapter);
            addKeyListener(keyAdapter);
            setAutoscrolls(true);
        }
    }

    /**
     * Set the current playbook so that it will be displayed in an editable tree view.
     */
    public void setCurrentPlaybook(Playbook playbook) {
        // Scrolls to the top only when a different playbook is shown, so refreshing the same one
        // keeps the position.
        if (this.playbook != playbook) {
            scrollRectToVisible(new Rectangle(0,0,1,1));
        }

        this.playbook = playbook;
        // Rows are rebuilt from scratch, so old Row objects, selectedRow included, leave the list;
        // update reselects by model object for this reason.
        rows.clear();

        if (playbook != null) {
            rows.add(new PlaybookRow(playbook));

            for(PlaybookChapter chapter : playbook.getChapters()) {
                rows.add(new ChapterRow(chapter));
                // A chapter's sections are listed only when it is open, not a FastChapter, and no
                // chapter drag runs; plays likewise need an open section and no section or chapter
                // drag.
                if (chapter.isOpened() && dragLevel > CHAPTER_LEVEL) {
                    if (!(chapter instanceof FastChapter)) {

                        for(PlaybookSection section : chapter.getSections()) {
                            rows.add(new SectionRow(section));
                            if (section.isOpened() && dragLevel > SECTION_LEVEL) {
                                for(Play play : section.getPlays()) {
                                    rows.add(new PlayRow(play));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The old drop target went with the old rows; revalidate makes the layout query
        // getPreferredSize for the new set.
        dragRow = null;
        revalidate();

        // Keeps the playbook library's selection on the playbook now shown.
        FastDrawController.currentPlaybookLibrary().select(playbook);
    }

    /**
     * Get the current playbook. Returns null if no playbook is being viewed.
     */
    public Playbook getCurrentPlaybook() {
        return playbook;
    }

    /**
     * Get the most recently selected chapter.
     */
    public PlaybookChapter getCurrentChapter() {
        // Climbs from the selection to chapter level: two steps from a play, one from a section. A
        // playbook row or no selection gives null.
        Row chapter = selectedRow;
        while(chapter != null && chapter.level > CHAPTER_LEVEL) {
            chapter = chapter.getParent();
        }
        if (chapter != null && chapter instanceof ChapterRow) {
            return (PlaybookChapter)chapter.o;
        } else {
            return null;
        }
    }

    /**
     * Get the most recently selected section, or the section that contains
     * the most recently select play. Returns null if no section has been selected.
     */
    public PlaybookSection getCurrentSection() {
        // A play row climbs one step to its section; chapter and playbook selections are not
        // SectionRows and give null.
        Row section = selectedRow;

        while(section != null && section.level > SECTION_LEVEL) {
            section = section.getParent();
        }

        if (section != null && section instanceof SectionRow) {
            return (PlaybookSection)section.o;
        } else {
            return null;
        }
    }

    /**
     * Redisplay the edited playbook.
     */
    public void update() {
        // Rebuilds first, then moves the selection to the new row for the same model object; if
        // that object is gone, selectedRow keeps the old row.
        setCurrentPlaybook(playbook);
        if (selectedRow != null) {
            select(selectedRow.o);
        }
        repaint();
    }

    /**
     * Maps y to the row whose band, as recorded at the last paint, contains it. Points below every
     * row fall on the last row, so a drop under the tree targets the final row; only an empty list
     * gives null.
     */
    private Row getRow(int y) {
        for (Row row : rows) {
            if (y >= row.y && y < row.y + row.height) {
                return row;
            }
        }
        return rows.size() > 0 ? rows.get(rows.size() - 1) : null;
    }

    /**
     * Cancel a drag operation in progress. Called by DragAndDropAction when
     * the mouse is moved off an allowed component, or when the drag is canceled
     * via the escape key.
     */
    public void cancelDrag() {
        dragRow = null;
        repaint();
    }

    /**
     * This is called by DragAndDropAction when the mouse is moved over this component.
     */
    public void setDragY(int dragY) {
        // A negative y targets no row, but the view still scrolls to follow the pointer.
        if (dragY < 0) {
            dragRow = null;
        } else {
            dragRow = getRow(dragY);
        }
        scrollRectToVisible(new Rectangle(0, dragY, 1, 1));
        repaint();
    }

    /**
     * This is called by DragAndDropAction when the mouse is released over this component.
     */
    public boolean dropPlay(Play play, int dropY) {
        // Resolves the target from dropY and lets it insert the play; on failure the marker is
        // cleared so no stale target stays painted.
        setDragY(dropY);
        boolean success = dropPlay(play, dragRow);
        repaint();
        if (!success) {
            dragRow = null;
        }
        return success;
    }

    private boolean dropPlay(Play play, Row row) {
        // A null row or play refuses; the playbook is marked modified only when the row took the
        // play.
        if (row != null && play != null) {
            boolean didDrop = row.dropPlay(play);
            if (didDrop) {
                playbook.setModified();
            }
            return didDrop;
        }
        return false;
    }

    @Override
    public Dimension getPreferredSize() {
        // On the first call the plain and bold fonts are derived from the component font.
        if (plainFont == null) {
            plainFont = getFont();
            boldFont = plainFont.deriveFont(Font.BOLD);
        }
        FontMetrics fm = getFontMetrics(boldFont);
        // Starts at 4 by 4 and adds 4 at the end. Each row needs its width plus 24 per level plus
        // 4 per level and one; a play of width 200 at level 3 needs 200 + 72 + 16 = 288.
        Dimension d = new Dimension(4, 4);
        for (Row row : rows) {
            // Each row caches its height and width here; paintComponent, getRow and the drop
            // marker read them later.
            row.width = 0;
            Dimension rd = row.getPreferredSize(fm);
            d.height += rd.height;
            d.width = Math.max(d.width, rd.width + row.level * ICON_SIZE + (row.level + 1) * ICON_MARGIN);
        }
        d.height += 4;
        d.width += 4;
        return d;
    }

    /**
     * Reads the editor's current thumbnail setting; getPreferredSize calls it directly, while
     * paint stores it in showThumbnail.
     */
    private static boolean showThumbnail() {
        return FastDrawController.currentPlaybookEditor().isShowThumbnail();
    }

    @Override
    protected void paintComponent(Graphics g) {
        showThumbnail = showThumbnail();
        Rendering.push(g, Rendering.normalRenderingHints);
        Color textColor = getForeground();

        // Rows are stacked vertically; tree lines connect each row to its parent
        int y = ICON_MARGIN;
        FontMetrics fm = getFontMetrics(boldFont);
        // lastY[level] is where the next vertical line at that level starts: the middle of the
        // previous sibling, or just below its expand box.
        int[] lastY = new int[MAX_LEVEL];
        int lastLevel = -1;
        for (Row row : rows) {
            row.y = y;

            // The connector sits at 20 plus 28 per level above 1: 20 for chapters, 48 for
            // sections, 76 for plays. The playbook row gets -8, so its lines fall off to the left.
            int lineX = ICON_MARGIN * 5 + (row.level - 1) * (ICON_SIZE + ICON_MARGIN);
            int lineY = y + row.height/2;

            // Line from parent element to this one
            for (int i = lastLevel + 1; i <= row.level; i++) {
                // When this row is deeper than the previous one, the new levels start their
                // vertical line at this row's top, right under the parent.
                lastY[i] = y;
            }
            g.setColor(textColor);
            // A 12-pixel tick to the right at the row's middle, and a vertical line from the
            // previous sibling or parent down to it.
            g.drawLine(lineX, lineY, lineX + 12, lineY);
            g.drawLine(lineX, lastY[row.level], lineX, lineY);

            lastLevel = row.level;
            lastY[lastLevel] = lineY;

            // Expandable rows get an 8-pixel box with a minus sign, plus a vertical bar when
            // closed; the next sibling's line then starts 4 pixels lower, below the box.
            if (row.isExpandable()) {
                g.setColor(Color.white);
                g.fillRect(lineX - 4, lineY - 4, 8, 8);
                g.setColor(textColor);
                g.drawRect(lineX - 4, lineY - 4, 8, 8);
                g.drawLine(lineX - 2, lineY, lineX + 2, lineY);
                if (!row.isOpened()) {
                    g.drawLine(lineX, lineY -2, lineX, lineY + 2);
                }
                lastY[lastLevel] += 4;
            }

            // Draw the element itself
            row.paint(g, y, fm);

            // Rows stack with no gaps; each row's y becomes the start of the next.
            y += row.height;
        }

        // A red 3-pixel bar along the bottom of the target row, only when that row accepts the
        // current drag.
        if (dragRow != null) {
            g.setColor(Color.red);
            if (dragRow.canDrop()) {
                g.fillRect(dragRow.level * (ICON_SIZE + ICON_MARGIN) + ICON_MARGIN, dragRow.y + dragRow.height - 3, dragRow.width, 3);
            }
        }
        Rendering.pop(g);
    }

    /**
     * Drag images come from selectedRow because mouseDragged starts drags only from the selected
     * row.
     */
    public Dimension getDragImageSize() {
        return selectedRow.getDragImageSize();
    }

    public void paintDragImage(Graphics2D g) {
        selectedRow.paintDragImage(g);
    }

    /**
     * This method initiates a drag operation.
     */
    public void drag(Row row, MouseEvent dragEvent) {
        // Rows that cannot be dragged return null and no drag starts; otherwise the action is
        // asked to notify this component during the drag, not only at the drop.
        dragAndDropAction = row.getDragAction(dragEvent);
        if (dragAndDropAction != null) {
            dragAndDropAction.setNotifyDropTargetDuringDrag(true);
        }
    }

    /**
     * Select the specified object as the current selection.
     */
    public void select(Object o) {
        // Matches by identity, not equals; with no match the selection stays as it was. No repaint
        // is done here.
        for(Row r : rows) {
            if (r.o == o) {
                selectedRow = r;
                return;
            }
        }
    }

    /**
     * Remove the current selection after prompting the user for confirmation.
     */
    public void removeSelection() {
        // Each row's remove asks for confirmation itself; the playbook row's remove does nothing.
        if (selectedRow == null) {
            return;
        }
        selectedRow.remove();
    }

    /**
     * Registered only in editable mode.
     */
    KeyAdapter keyAdapter = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // During a drag only Escape is handled: it cancels the drag and clears the
            // selection.
            if (dragAndDropAction != null) {
                // Escape during a drag cancels it and clears the selection; other keys are ignored
                // while dragging.
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    dragAndDropAction.cancel();
                    selectedRow = null;
                }
                return;
            }
            // Delete (char 127) and Backspace (char 8) remove the selection after confirmation.
            switch(e.getKeyChar()) {
            case 127:
            case 8:
                removeSelection();
            }
        }
    };

    MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
        // Button of the press in progress, or -1; a second button pressed meanwhile is ignored,
        // and drags start only when this is BUTTON1.
        private int lastButtonPressed = -1;
        @Override
        public void mouseDragged(MouseEvent e) {
            if (playbook == null) {
                return;
            }
            // A drag starts on the first motion after a left press on a row's icon or text.
            if (dragAndDropAction == null && selectedRow != null && lastButtonPressed == MouseEvent.BUTTON1) {
                drag(selectedRow, e);
            }
            if (dragAndDropAction != null) {
                // Scrolls to keep the pointer visible while the drag runs.
                Rectangle r = new Rectangle(e.getX(), e.getY(),1 ,1);
                ((PlaybookComponent)e.getSource()).scrollRectToVisible(r);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if(lastButtonPressed != -1) return;
            lastButtonPressed = e.getButton();
            if (playbook == null) {
                return;
            }
            // Where the popup trigger comes at press time, the row under the pointer is selected
            // first so the menu acts on it.
            if (e.isPopupTrigger()) {
                selectedRow = getRow(e.getY());
                repaint();
                showPopup(e.getX(), e.getY());
            } else {
                // Focus is requested so the key listener receives Delete, Backspace and Escape.
                requestFocus();
                // rows always holds the playbook row while a playbook is shown, so getRow returns
                // a row here.
                selectedRow = getRow(e.getY());
                // A click left of the indent on an expandable row toggles its model's open state
                // and rebuilds through the editor.
                if (selectedRow.isExpandable() && e.getX() < selectedRow.getIndent()) {
                    selectedRow.setOpened(!selectedRow.isOpened());
                    FastDrawController.currentPlaybookEditor().update();
                }
                // A press outside the row's icon and text clears lastButtonPressed, so moving
                // afterwards starts no drag.
                if (e.getX() < selectedRow.getIndent() || e.getX() > selectedRow.getIndent() + selectedRow.width) {
                    lastButtonPressed = -1;
                }
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (playbook == null) {
                return;
            }
            // Where the popup trigger comes on release, the menu is shown here for the button that
            // was pressed.
            if (lastButtonPressed== e.getButton() && e.isPopupTrigger()) {
                showPopup(e.getX(), e.getY());
            }
            if(lastButtonPressed==e.getButton()) lastButtonPressed = -1;
        }
    };

    private void showPopup(int x, int y) {
        // No menu during a drag.
        if (dragAndDropAction != null) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        // Creation entries come first for every row; row-specific entries follow after a
        // separator.
        popup.add(new AbstractAction(resourceBundle.getString("new.chapter")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewChapterAction().exec();
            }
        });
        popup.add(new AbstractAction(resourceBundle.getString("new.fastchapter")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewFastChapterAction().exec();
            }
        });
        popup.add(new AbstractAction(resourceBundle.getString("new.section")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new NewSectionAction().exec();
            }
        });

        if (selectedRow != null) {
            popup.addSeparator();
            selectedRow.buildPopupMenu(popup);
        }

        popup.addSeparator();
        popup.add(new AbstractAction(resourceBundle.getString("expand.all")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens every chapter, FastChapters included, and every section of ordinary
                // chapters.
                for (PlaybookChapter chapter : playbook.getChapters()) {
                    chapter.setOpened(true);
                    if (!(chapter instanceof FastChapter)) {
                        for (PlaybookSection section : chapter.getSections()) {
                            section.setOpened(true);
                        }
                    }
                }

                playbook.setModified();
                update();
            }
        });

        popup.add(new AbstractAction(resourceBundle.getString("collapse.all")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes the same chapters and sections that expand all opens.
                for (PlaybookChapter chapter : playbook.getChapters()) {
                    chapter.setOpened(false);
                    if (!(chapter instanceof FastChapter)) {
                        for (PlaybookSection section : chapter.getSections()) {
                            section.setOpened(false);
                        }
                    }
                }

                playbook.setModified();
                update();
            }
        });

        popup.show(this, x, y);
    }

    /**
     * Scroll the specified object into view, and make it the current selection.
     */
    public void scrollTo(final Object o) {
        // Deferred to a later Swing event, after the caller has rebuilt the rows; the new row is
        // found by identity, scrolled to its y from the last paint, and selected.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (Row row : rows) {
                    if (row.o == o) {
                        scrollRectToVisible(new Rectangle(0, row.y, 1, row.height));
                        selectedRow = row;
                        repaint();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Prompt the user to select items from another playbook and import them
     * below the current selection.
     *
     * @param displayLevel the tree level of the row the action is invoked from.
     */
    private void showPlaySelectorDialog(int displayLevel) {
        // The clicked row's level sets what is offered: chapters for the playbook row, sections
        // for a chapter row, plays for a section or play row. The same level is used for display
        // and selection.
        PlaybookLibraryViewerDialog dlg = new PlaybookLibraryViewerDialog(FastDrawController.getUI().getFrame());
        PlaybookLibraryViewerDialog.TreeLevel selectTreeLevel = getSelectTreeLevelType(displayLevel);
        dlg.setSelectTreeLevel(selectTreeLevel);
        dlg.setDisplayTreeLevel(selectTreeLevel);
        dlg.setTitle(getPlaySelectorDialogTitle(displayLevel));
        // Cancelling the dialog changes nothing.
        if (dlg.showDialog(playbook)) {
            List<Object> selectedItems = dlg.getSelected();
            switch (selectTreeLevel) {
                case PLAYBOOK:
                    Playbook currentPlaybook = getCurrentPlaybook();
                    if (currentPlaybook != null) {
                        // Every chapter of each selected playbook is appended to the current one;
                        // the FastChapter question is asked once for all books.
                        Playbook[] books = selectedItems.toArray(new Playbook[]{});
                        boolean convertFastChapterToRealChapter = shouldConvertFastChapterToRealChapter(books);
                        for (Playbook book: books ) {
                            addChapterToPlaybook(currentPlaybook, book.getChapters().toArray(new PlaybookChapter[book.getChapters().size()]), convertFastChapterToRealChapter);
                        }
                    }
                    break;
                case CHAPTER:
                    Playbook currentPlaybook1 = getCurrentPlaybook();
                    // Selected chapters are appended to the current playbook.
                    PlaybookChapter[] chapters = selectedItems.toArray(new PlaybookChapter[]{});
                    boolean convertFastChapterToRealChapter = shouldConvertFastChapterToRealChapter(chapters);
                    addChapterToPlaybook(currentPlaybook1, chapters, convertFastChapterToRealChapter);
                    break;
                case SECTION:
                    // Sections go to the end of the chapter holding the selection; with no current
                    // chapter nothing is added.
                    PlaybookChapter currentChapter = getCurrentChapter();
                    addSectionsToChapter(currentChapter, selectedItems.toArray(new PlaybookSection[]{}));
                    break;
                case PLAY:
                    // Plays go to the end of the current section, which for a play row is its
                    // enclosing section; a chapter or playbook selection has no section, so
                    // nothing is added.
                    PlaybookSection currentSection = getCurrentSection();
                    addPlaysToSection(currentSection, selectedItems.toArray(new Play[]{}));
                    break;
            }

            // The playbook is marked modified and rebuilt even when nothing could be added.
            playbook.setModified();
            update();
        }
    }
    
    /**
     * @param books the playbooks to import.
     * @return true if the playbooks contain FastChapters and the user chooses to convert them to real chapters.
     */
    private boolean shouldConvertFastChapterToRealChapter(Playbook[] books) {
        // Asks at most once: the first book holding a FastChapter triggers the prompt, and its
        // answer is returned for all.
        for (Playbook book: books ) {
            PlaybookChapter[] chapters = book.getChapters().toArray(new PlaybookChapter[book.size()]);
            if (containsFastChapter(chapters)) {
                return promptToConvertFastChapterToRealChapter();
            }
        }
        return false;
    }
    
    /**
     * @param chapters the chapters to import.
     * @return true if the chapters contain FastChapters and the user chooses to convert them to real chapters.
     */
    private boolean shouldConvertFastChapterToRealChapter(PlaybookChapter[] chapters) {
        // The prompt appears only when a FastChapter is among the chapters.
        boolean fastChapter = containsFastChapter(chapters);
        return fastChapter ? promptToConvertFastChapterToRealChapter() : false;
    }

    /**
     * @return whether the user wants to convert FastChapters to real chapters.
     */
    private boolean promptToConvertFastChapterToRealChapter() {
        // Only an explicit Yes converts; No or closing the dialog keeps FastChapters as they are.
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("would.you.like.to.convert.fastchapters.to.real.chapters"),
                resourceBundle.getString("convert.to.real.chapter1"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * True as soon as one chapter is a FastChapter; an empty array gives false.
     */
    private boolean containsFastChapter(PlaybookChapter[] chapters) {
        for (PlaybookChapter chapter : chapters) {
            if (chapter instanceof FastChapter) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Add chapter(s) to the playbook.
     *  
     * @param book the target playbook.
     * @param chapters chapters to be imported into a playbook.
     * @param convertFastChapterToRealChapter If true, FastChapters are imported as real chapters.
     */
    private void addChapterToPlaybook(Playbook book, PlaybookChapter[] chapters, boolean convertFastChapterToRealChapter) {
        // Each source chapter is rebuilt as a new object and appended to the end of book; a null
        // book adds nothing.
        if (book != null) {
            for (PlaybookChapter chapter : chapters) {
                PlaybookChapter cloneChapter;
                if (chapter instanceof FastChapter) {
                    if (convertFastChapterToRealChapter) {
                        // Ordinary chapters, and FastChapters when converting, become a
                        // PlaybookChapter with the same title, whose sections are rebuilt by
                        // addSectionsToChapter.
                        cloneChapter = new PlaybookChapter(chapter.getTitle(), chapter.getPlaybook());
                        addSectionsToChapter(cloneChapter, chapter.getSections().toArray(new PlaybookSection[chapter.getSections().size()]));
                    } else {
                        FastChapter fastChapter = (FastChapter) chapter;
                        // Without conversion a new FastChapter is built from the source's
                        // playbook, title, team, series, sort and season.
                        cloneChapter = new FastChapter(fastChapter.getPlaybook(),
                                fastChapter.getTitle(),
                                fastChapter.getTeam(),
                                fastChapter.getSeries(),
                                fastChapter.getSort(),
                                fastChapter.getSeason());
                    }
                } else {
                    cloneChapter = new PlaybookChapter(chapter.getTitle(), chapter.getPlaybook());
                    addSectionsToChapter(cloneChapter, chapter.getSections().toArray(new PlaybookSection[chapter.getSections().size()]));
                }
                book.add(cloneChapter);
            }
        }
    }

    /**
     * Add section(s) to the chapter.
     *
     * @param sections sections to be imported into a chapter.
     * @param chapter the target chapter.
     */
    private void addSectionsToChapter(PlaybookChapter chapter, PlaybookSection[] sections) {
        if (chapter != null) {
            for (PlaybookSection section : sections) {
                // Each source section becomes a new section with the same title, filled with the
                // source's plays in order, then appended to the chapter; a null chapter adds
                // nothing.
                PlaybookSection cloneSection = new PlaybookSection(section.getTitle(), chapter);
                addPlaysToSection(cloneSection, section.getPlays().toArray(new Play[section.size()]));
                chapter.add(cloneSection);
            }
        }
    }

    /**
     * Add play(s) to the selected section.
     *
     * @param plays plays to be imported into a section.
     * @param section the target section.
     */
    private void addPlaysToSection(PlaybookSection section, Play[] plays) {
        if (section != null) {
            // Plays are appended in array order, each passed to add as it is; a null section adds
            // nothing.
            for (Play play : plays) {
                section.add(play);
            }
        }
    }

    /**
     * Get the "select from another playbook" dialog menu title text. The title text is localized.
     */
    private String getPlaySelectorDialogMenuTitle(int menuItemLevel) {
        // Fills the pattern with the kind of item to import: chapters, sections, or plays for both
        // section and play rows. Any other level leaves the placeholder "?".
        String menuTitleFormat = resourceBundle.getString("add.0.from.another.playbook");
        String section = "?";
        switch (menuItemLevel) {
            case PLAYBOOK_LEVEL:
                section = resourceBundle.getString("chapters");
                break;
            case CHAPTER_LEVEL:
                section = resourceBundle.getString("sections");
                break;
            case SECTION_LEVEL:
            case PLAY_LEVEL:
                section = resourceBundle.getString("plays");
        }
        return MessageFormat.format(menuTitleFormat, section);
    }

    private PlaybookLibraryViewerDialog.TreeLevel getSelectTreeLevelType(int docLevel) {
        // Maps the clicked row's level to what the dialog selects, one level deeper than the row;
        // section, play and unknown levels all select plays.
        switch (docLevel) {
            case PLAYBOOK_LEVEL:
                return PlaybookLibraryViewerDialog.TreeLevel.CHAPTER;
            case CHAPTER_LEVEL:
                return PlaybookLibraryViewerDialog.TreeLevel.SECTION;
            case SECTION_LEVEL:
                return PlaybookLibraryViewerDialog.TreeLevel.PLAY;
            case PLAY_LEVEL:
                return PlaybookLibraryViewerDialog.TreeLevel.PLAY;
            default:
                return PlaybookLibraryViewerDialog.TreeLevel.PLAY;
        }
    }

    /**
     * Get the "select from another playbook" dialog title text. The title text is localized.
     */
    private String getPlaySelectorDialogTitle(int docLevel) {
        // Same level-to-name mapping as the menu title, applied to the dialog title pattern.
        String titleFormat = resourceBundle.getString("select.your.fastdraw");
        String levelName = "?";
        switch (docLevel) {
            case PLAYBOOK_LEVEL:
                levelName = resourceBundle.getString("chapters");
                break;
            case CHAPTER_LEVEL:
                levelName = resourceBundle.getString("sections");
                break;
            case SECTION_LEVEL:
            case PLAY_LEVEL:
                levelName = resourceBundle.getString("plays");
                break;
        }
        return MessageFormat.format(titleFormat, levelName);
    }
}
