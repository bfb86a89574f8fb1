/*
 * Draws a playbook as an indented tree of playbook, chapters, sections and plays, and lets the
 * user select, expand, collapse, drag, drop and edit entries through popup menus and keys.
 * setCurrentPlaybook flattens the opened part of the model into the rows list. paintComponent then
 * walks that list top to bottom and gives each row its y position, which getRow later uses to map
 * mouse coordinates to rows, so hit-testing relies on a prior paint. The inner row classes share
 * the component's rows, selectedRow, dragRow, dragAndDropAction and dragLevel fields. Edits change
 * the model, call playbook.setModified, and then call update, which rebuilds the rows and finds
 * the selection again by model object identity.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.Commons;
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

public class PlaybookComponent extends JComponent implements DragAndDropPaintable, IPlaybookComponent {
    /**
     * Supplies every menu label, dialog text and message pattern used below, looked up by key.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    private Playbook playbook;
    /**
     * The icons are loaded once for all instances, since the fields are static.
     */
    private static Image bookImage = Resources.createImage("images/playbook-library-icon.png");
    private static Image chapterOpenedImage = Resources.createImage("images/folder_24.png");
    private static Image chapterClosedImage = Resources.createImage("images/folder_closed_24.png");
    private static Image fastChapterImage = Resources.createImage("images/fastChapter_24.png");
    private static Image fastChapterXImage = Resources.createImage("images/fastChapterX_24.png");
    /**
     * Depth of a row in the tree, stored in Row.level; it drives indentation, connector lines and
     * which children setCurrentPlaybook includes.
     */
    private static final int PLAYBOOK_LEVEL = 0;
    private static final int CHAPTER_LEVEL = 1;
    private static final int SECTION_LEVEL = 2;
    private static final int PLAY_LEVEL = 3;
    /**
     * Stands for "no folder drag in progress" in dragLevel, so every level is shown; it also sizes
     * the per-level lastY array in paintComponent.
     */
    private static final int MAX_LEVEL = 4;
    /**
     * Refreshed from the editor setting at the start of each paintComponent, so every PlayRow
     * painted in that pass uses the same value.
     */
    private boolean showThumbnail;

    /**
     * One visible line of the tree. o is the model object it shows, and rows are matched to model
     * objects by identity. height and width are filled in by getPreferredSize, and y is filled in
     * by paintComponent.
     */
    private abstract class Row {
        Object o;
        String description;
        int level;
        int y;
        int height, width;

        Row(Object o, int level) {
            this.o = o;
            this.level = level;
        }

        /**
         * Left edge of the row's icon or text: 28 pixels per level plus two margins, so a section
         * row (level 2) starts at x = 56 + 8 = 64. Clicks left of this x land on the expand box.
         */
        int getIndent() {
            return level * 28 + ICON_MARGIN * 2;
        }

        boolean isExpandable() {
            return false;
        }

        /**
         * Walks back from this row's index to the nearest earlier row with a smaller level. For
         * rows [playbook 0, chapter 1, section 2, play 3] the play's parent is the section at
         * index 2. The walk stops at index 0, so the root row returns itself, and a row no longer
         * in the list returns null.
         */
        Row getParent() {
            int i = rows.indexOf(this);
            while (i > 0 && rows.get(i).level >= level)
                i--;
            if (i < 0)
                return null;
            return rows.get(i);
        }

        abstract String getDescription();

        /**
         * May return null, and then no drag starts for the row.
         */
        abstract DragAndDropAction getDragAction(MouseEvent dragEvent);

        /**
         * Inserts the play into the model relative to this row and returns whether it did; the
         * caller marks the playbook modified.
         */
        abstract boolean dropPlay(Play play);

        /**
         * Besides returning the size, stores it in height and width, which paint, getRow and the
         * drop marker read later.
         */
        abstract Dimension getPreferredSize(FontMetrics fm);

        abstract void paint(Graphics g, int y, FontMetrics fm);

        abstract Dimension getDragImageSize();

        abstract void paintDragImage(Graphics2D g);

        abstract void remove();

        abstract void buildPopupMenu(JPopupMenu popup);

        boolean isOpened() {
            return false;
        }

        void setOpened(boolean open) {
        }

        /**
         * Only decides whether the red drop marker is drawn and which fast-chapter icon is shown;
         * the drop methods do not consult it.
         */
        boolean canDrop() {
            return true;
        }
    }

    /**
     * Base for container rows (playbook, chapter, section). Each is drawn as a 24-pixel icon
     * followed by bold text, can receive another folder by drag and drop, and adds a print-style
     * submenu to its popup.
     */
    private abstract class FolderRow extends Row {
        protected FolderRow(Object o, int level) {
            super(o, level);
        }

        /**
         * Height is fixed at the icon size, and width is the text width plus icon and margin.
         * Calling getDescription here also refreshes the cached description text.
         */
        Dimension getPreferredSize(FontMetrics fm) {
            height = ICON_SIZE;
            width = fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN;
            return new Dimension(width, height);
        }

        abstract Image getIcon();

        void paint(Graphics g, int y, FontMetrics fm) {
            // The highlight spans the icon and text from the indent across the stored width.
            if (this == selectedRow) {
                g.setColor(JTitledPanel.lightBlue);
                g.fillRect(getIndent(), y, width, ICON_SIZE);
                g.setColor(getForeground());
            }

            g.drawImage(getIcon(), getIndent(), y, null);
            g.setFont(boldFont);
            g.setColor(getForeground());
            // The baseline sits at half the icon height plus half the font ascent, which centres
            // the text roughly on the icon.
            g.drawString(getDescription(), getIndent() + ICON_SIZE + ICON_MARGIN, y + ICON_SIZE / 2 + fm.getMaxAscent() / 2);
        }

        Dimension getDragImageSize() {
            Dimension d;
            FontMetrics fm = getFontMetrics(boldFont);
            d = new Dimension();
            d.height = ICON_SIZE;
            // d.width starts at 0, so this is just the text width plus icon and margin.
            d.width = Math.max(d.width, fm.stringWidth(getDescription()) + ICON_SIZE + ICON_MARGIN);
            return d;
        }

        void paintDragImage(Graphics2D g) {
            FontMetrics fm = getFontMetrics(boldFont);
            g.drawImage(getIcon(), 0, 0, null);
            g.setFont(boldFont);
            g.drawString(getDescription(), ICON_SIZE + ICON_MARGIN, ICON_SIZE / 2 + fm.getMaxAscent() / 2);
        }

        abstract boolean dropFolder(Object folder);

        /**
         * Sets dragLevel to this row's level and rebuilds at once, so setCurrentPlaybook drops all
         * rows deeper than the dragged folder. Dragging a chapter leaves only the root and chapter
         * rows; dragging a section hides all plays. The drop targets are therefore rows of the
         * dragged folder's level or higher.
         */
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            dragLevel = level;
            update();

            return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this, 1,
                    dragEvent) {
                protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    // Finds the target row from the drop y first. Only a different FolderRow
                    // receives the folder, so dropping onto itself does nothing.
                    setDragY(dropY);
                    if (dragRow != null && dragRow.o != o && dragRow instanceof FolderRow)
                        ((FolderRow) dragRow).dropFolder(o);
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    // dragLevel returns to MAX_LEVEL before update, so the rebuild shows the full
                    // expanded tree again.
                    dragLevel = MAX_LEVEL;
                    FastDrawController.currentPlaybookEditor().update();
                }

                protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    setDragY(dropY);
                }

                // Leaving the component only clears the marker; the drag action stays alive and
                // can come back.
                protected void componentDraggedOffTarget() {
                    cancelDrag();
                }

                // Same teardown as a drop but without moving anything. The dragLevel reset and
                // update are still needed to restore the rows hidden when the drag began.
                protected void dragAbandoned() {
                    cancelDrag();
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                    dragLevel = MAX_LEVEL;
                    FastDrawController.currentPlaybookEditor().update();
                }
            };
        }

        /**
         * Appends a separator and a submenu with one entry per named print style. Choosing one
         * sets that style on the row's object, which must be Stylable, marks the playbook modified
         * and rebuilds so the description shows the style.
         */
        void buildPopupMenu(JPopupMenu popup) {
            popup.addSeparator();

            final JMenu styleMenu = new JMenu(resourceBundle.getString("print.settings"));
            for (final PrintStyle style : PrintStyle.getNamedStyles()) {
                styleMenu.add(new AbstractAction(style.toString()) {
                    public void actionPerformed(ActionEvent e) {
                        ((Stylable) o).setStyle(style);
                        playbook.setModified();
                        update();
                    }
                });
            }
            popup.add(styleMenu);
        }

        /**
         * Appends the formatted style suffix to description, so callers must assign description
         * first. A null or empty style adds nothing.
         */
        protected void addStyleToDescription(Stylable stylable) {
            if (stylable.getStyle() != null && !stylable.getStyle().isEmpty()) {
                description += MessageFormat.format(resourceBundle.getString("print.settings.0"), stylable.getStyle()
                        .toString());
            }
        }
    }

    /**
     * Root row at level 0. setCurrentPlaybook always puts it first, and it cannot be dragged.
     */
    private class PlaybookRow extends FolderRow {
        private PlaybookRow(Playbook o) {
            super(o, PLAYBOOK_LEVEL);
        }

        /**
         * A play dropped on the root goes to the top of the first section of the first chapter. An
         * empty playbook first gets a new chapter and an empty chapter gets a section, so dropping
         * into a new playbook yields one chapter, one section and the play at index 0. Returns
         * false when the first chapter is a FastChapter.
         */
        boolean dropPlay(Play play) {
            Playbook pb = (Playbook) o;
            if (pb.isEmpty())
                pb.add(new PlaybookChapter(resourceBundle.getString("chapter1"), playbook));
            PlaybookChapter chap = pb.get(0);
            if (chap instanceof FastChapter)
                return false;
            if (chap.isEmpty())
                chap.add(new PlaybookSection(chap));
            chap.get(0).add(0, play);
            return true;
        }

        /**
         * A chapter moves to the front of the playbook; it is removed first so it is not listed
         * twice. A section is detached from its chapter and put at the front of the first chapter.
         * Any other object is refused and nothing is marked modified.
         */
        boolean dropFolder(Object folder) {
            if (folder instanceof PlaybookChapter) {
                playbook.remove(folder);
                playbook.add(0, (PlaybookChapter) folder);
            } else if (folder instanceof PlaybookSection) {
                // A FastChapter lists no sections, so a section dropped into it would vanish.
                if (playbook.get(0) instanceof FastChapter)
                    return false;
                PlaybookSection section = (PlaybookSection) folder;
                section.getParent().remove(section);
                playbook.get(0).add(0, section);
            } else {
                return false;
            }
            playbook.setModified();
            return true;
        }

        String getDescription() {
            // The pattern gets the playbook title and its chapter count as its two arguments.
            description = MessageFormat.format(resourceBundle.getString("0.1.plural.1.one.chapter.other.chapters"), ((Playbook) o).getTitle(), Integer.valueOf(((Playbook) o).size()));

            addStyleToDescription((Stylable) o);
            return description;
        }

        /**
         * Returning null means drag() leaves dragAndDropAction null, so the root never starts a
         * drag; the drag-image methods below are therefore never needed for it.
         */
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            return null;
        }

        Image getIcon() {
            return bookImage;
        }

        Dimension getDragImageSize() {
            return null;
        }

        void paintDragImage(Graphics2D g) {
        }

        void remove() {
        }

        /**
         * Root menu: add chapters from another playbook, rename, copy, send by trade, sort every
         * chapter's plays, and then the shared print-style submenu from the superclass.
         */
        void buildPopupMenu(JPopupMenu popup) {
            popup.add(new AbstractAction(getPlaySelectorDialogMenuTitle(PLAYBOOK_LEVEL)) {
                public void actionPerformed(ActionEvent e) {
                    showPlaySelectorDialog(PLAYBOOK_LEVEL);
                }
            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.playbook")) {
                public void actionPerformed(ActionEvent e) {
                    new RenamePlaybookAction().exec();
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("copy.playbook")) {
                public void actionPerformed(ActionEvent e) {
                    // Copying is skipped when no project is current.
                    if (Project.getCurrent() != null)
                        Project.getCurrent().copyPlaybook();
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("fasttrade.playbook")) {
                public void actionPerformed(ActionEvent e) {
                    new SendTrade(FastDrawController.getUI().getFrame(), new Message(playbook));
                }
            });

            final JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.all.chapters.by"));

            for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                sortMenu.add(new AbstractAction(option.getLabel()) {
                    public void actionPerformed(ActionEvent e) {
                        // Sorts each section's play list in place with the chosen comparator. Fast
                        // chapters are skipped, and their sections are never shown in the tree.
                        for (PlaybookChapter chapter : playbook.getChapters()) {
                            if (chapter instanceof FastChapter)
                                continue;

                            for (PlaybookSection section : chapter.getSections()) {
                                Collections.sort(section.getPlays(), PlayComparator.getComparator(option.getSort()));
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
         * The root never draws an expand box, because isExpandable stays false for it.
         */
        boolean isOpened() {
            return true;
        }
    }

    /**
     * Level-1 row for both ordinary chapters and FastChapters. A FastChapter shows no section
     * rows, accepts no dropped plays or sections, and has its own menu.
     */
    private class ChapterRow extends FolderRow {
        private ChapterRow(PlaybookChapter o) {
            super(o, CHAPTER_LEVEL);
        }

        void buildPopupMenu(JPopupMenu popup) {
            if (isFastChapter()) {
                // FastChapter menu: edit in its dialog, delete, or convert to an ordinary chapter.
                popup.add(new AbstractAction(resourceBundle.getString("edit.fastchapter1")) {
                    public void actionPerformed(ActionEvent e) {
                        new FastChapterDialog(Commons.getAppFrame(),
                                FastDrawController.currentPlaybookEditor().getCurrentPlaybook(), (FastChapter) o);
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("delete.fastchapter")) {
                    public void actionPerformed(ActionEvent e) {
                        remove();
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("convert.to.real.chapter")) {
                    public void actionPerformed(ActionEvent e) {
                        // Runs only after a Yes in the warning dialog. It builds an ordinary
                        // chapter with the same title, parent and style, adds one section, and
                        // copies the plays of the fast chapter's first section into it. That
                        // relies on getSections returning at least one section.
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(GraphicsUtil.getComponentAncestor(JFrame.class,
                                PlaybookComponent.this), resourceBundle.getString("the.selected.action.cannot.be.undone.br.br.are.you.sure.you.want.to.proceed"), resourceBundle.getString("convert.to.real.chapter1"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                            FastChapter fastChapter = (FastChapter) o;
                            PlaybookChapter chapter = new PlaybookChapter(fastChapter.getTitle(), fastChapter.getParent());
                            chapter.setStyle(fastChapter.getStyle());
                            PlaybookSection section = new PlaybookSection(chapter);
                            chapter.add(section);
                            for (Play p : fastChapter.getSections().get(0)) {
                                section.add(p);
                            }

                            // Replaces the fast chapter at its own index, so the new chapter keeps
                            // its place in the playbook order.
                            playbook.getChapters().set(playbook.indexOf(fastChapter), chapter);
                            playbook.setModified();
                            FastDrawController.currentPlaybookEditor().update();
                            // The rebuild created new rows, so the new chapter is selected by
                            // identity in the fresh list.
                            select(chapter);
                        }
                    }
                });
            } else {
                // Ordinary chapter menu: add sections from another playbook, rename, delete, sort
                // plays in this chapter, then print styles.
                popup.add(new AbstractAction(PlaybookComponent.this.getPlaySelectorDialogMenuTitle(CHAPTER_LEVEL)) {
                    public void actionPerformed(ActionEvent e) {
                        showPlaySelectorDialog(CHAPTER_LEVEL);
                    }
                });
                popup.addSeparator();
                popup.add(new AbstractAction(resourceBundle.getString("rename.chapter")) {
                    public void actionPerformed(ActionEvent e) {
                        PlaybookChapter chapter = (PlaybookChapter) o;
                        Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                                resourceBundle.getString("rename.chapter1"), Commons.getAppName(),
                                JOptionPane.PLAIN_MESSAGE, null, null, chapter.getTitle());
                        // Cancel returns null and is ignored, as is a blank entry; the new title
                        // is trimmed.
                        if (s != null && ((String) s).trim().length() > 0) {
                            chapter.setTitle(((String) s).trim());
                            playbook.setModified();
                            FastDrawController.currentPlaybookEditor().update();
                            select(chapter);
                        }
                    }
                });
                popup.add(new AbstractAction(resourceBundle.getString("delete.chapter")) {
                    public void actionPerformed(ActionEvent e) {
                        remove();
                    }
                });

                final JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.chapter.by"));

                for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                    sortMenu.add(new AbstractAction(option.getLabel()) {
                        public void actionPerformed(ActionEvent e) {
                            // Sorts every section of this chapter in place, then reselects the
                            // chapter in the rebuilt rows.
                            PlaybookChapter chapter = (PlaybookChapter) o;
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

        String getDescription() {
            if (o instanceof FastChapter) {
                // A FastChapter is described by its toString; an ordinary chapter by its title and
                // its number of sections.
                description = o.toString();
            } else {
                description = MessageFormat.format(resourceBundle.getString("ChapterDescription"), ((PlaybookChapter)o).getTitle(), Integer.valueOf(((PlaybookChapter)o).size()));
            }
            addStyleToDescription((Stylable) o);
            return description;
        }

        /**
         * A FastChapter refuses plays. An empty chapter first gets a section. When the chapter is
         * opened the play goes to the top of its first section, just under the visible chapter
         * row; when closed it goes to the end of the last section.
         */
        boolean dropPlay(Play play) {
            if (isFastChapter())
                return false;

            PlaybookChapter chapter = (PlaybookChapter) o;
            if (chapter.isEmpty())
                chapter.add(new PlaybookSection(chapter));
            if (chapter.isOpened()) {
                chapter.get(0).add(0, play);
            } else {
                chapter.get(chapter.size() - 1).add(play);
            }
            return true;
        }

        /**
         * A FastChapter shows the drop marker only while a chapter is being dragged (dragLevel 1).
         * Play drags keep dragLevel at MAX_LEVEL, so they get no marker and the crossed icon
         * instead.
         */
        boolean canDrop() {
            if (isFastChapter())
                return dragLevel <= CHAPTER_LEVEL;
            else
                return true;
        }

        /**
         * The dragged chapter is removed before the target's index is read, so it always lands
         * right after the target. With [A, B, C] and A dropped on C: removing A gives [B, C],
         * indexOf(C) is 1, and inserting at 2 gives [B, C, A]. A section dropped on an ordinary
         * chapter goes to the front of that chapter.
         */
        boolean dropFolder(Object folder) {
            if (folder instanceof PlaybookChapter) {
                playbook.remove(folder);
                playbook.add(playbook.indexOf(o) + 1, (PlaybookChapter) folder);
            } else if (folder instanceof PlaybookSection && !isFastChapter()) {
                PlaybookSection section = (PlaybookSection) folder;
                section.getParent().remove(section);
                ((PlaybookChapter) o).add(0, section);
            } else {
                return false;
            }
            playbook.setModified();
            return true;
        }

        /**
         * The open state lives in the model, so it survives the row rebuilds done by update.
         */
        boolean isOpened() {
            return ((PlaybookChapter) o).isOpened();
        }

        void setOpened(boolean open) {
            ((PlaybookChapter) o).setOpened(open);
        }

        boolean isExpandable() {
            return !(o instanceof FastChapter);
        }

        /**
         * A FastChapter under the drag pointer that cannot take the drop shows the crossed icon;
         * ordinary chapters show an open or closed folder.
         */
        Image getIcon() {
            if (o instanceof FastChapter) {
                return (this == dragRow && !canDrop()) ? fastChapterXImage : fastChapterImage;
            } else {
                return isOpened() ? chapterOpenedImage : chapterClosedImage;
            }
        }

        /**
         * Asks for confirmation with a message suited to the chapter kind, then removes the
         * chapter from the displayed playbook and rebuilds.
         */
        void remove() {
            PlaybookChapter chapter = (PlaybookChapter) o;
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
     * Level-2 row for a section of an ordinary chapter; only opened, non-fast chapters contribute
     * these rows.
     */
    private class SectionRow extends FolderRow {
        private SectionRow(PlaybookSection o) {
            super(o, SECTION_LEVEL);
        }

        /**
         * Menu: add plays from another playbook, rename, delete, sort this section, then print
         * styles.
         */
        void buildPopupMenu(JPopupMenu popup) {
            popup.add(new AbstractAction(PlaybookComponent.this.getPlaySelectorDialogMenuTitle(SECTION_LEVEL)) {
                public void actionPerformed(ActionEvent e) {
                    showPlaySelectorDialog(SECTION_LEVEL);
                }
            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.section")) {
                public void actionPerformed(ActionEvent e) {
                    PlaybookSection section = (PlaybookSection) o;
                    Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("rename.section1"), Commons.getAppName(),
                            JOptionPane.PLAIN_MESSAGE, null, null, section.getTitle());
                            // Ignores cancel (null) and blank input, trims the title, and
                            // reselects the section after the rebuild.
                            if (s != null && ((String) s).trim().length() > 0) {
                                section.setTitle(((String) s).trim());
                                playbook.setModified();
                                FastDrawController.currentPlaybookEditor().update();
                                select(section);
                            }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("delete.section")) {
                public void actionPerformed(ActionEvent e) {
                    remove();
                }
            });

            final JMenu sortMenu = new JMenu(resourceBundle.getString("sort.plays.in.section.by"));

            for (final PlayComparator.SortOption option : PlayComparator.getSortOptions()) {
                sortMenu.add(new AbstractAction(option.getLabel()) {
                    public void actionPerformed(ActionEvent e) {
                        PlaybookSection section = (PlaybookSection) o;
                        // Sorts only this section's plays in place.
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

        /**
         * Shows the title and the number of plays in the section.
         */
        String getDescription() {
            PlaybookSection section = (PlaybookSection) o;
            int plays = section.size();
            description = MessageFormat.format(resourceBundle.getString("SectionDescription"), section.getTitle(), Integer.valueOf(plays));
            addStyleToDescription(section);
            return description;
        }

        /**
         * An opened section takes the play at the front, just under the section row; a closed one
         * appends it at the end.
         */
        boolean dropPlay(Play play) {
            PlaybookSection section = (PlaybookSection) o;
            if (section.isOpened())
                section.add(0, play);
            else
                section.add(play);
            return true;
        }

        /**
         * The dropped section leaves its own chapter and is inserted right after this section in
         * this section's chapter, which may be a different chapter. Because removal comes first, a
         * chapter [S1, S2, S3] with S1 dropped on S3 becomes [S2, S3, S1]. Non-sections are
         * refused.
         */
        boolean dropFolder(Object folder) {
            if (folder instanceof PlaybookSection) {
                PlaybookSection droppedSection = (PlaybookSection) folder;
                PlaybookSection thisSection = (PlaybookSection) o;
                droppedSection.getParent().remove(droppedSection);
                PlaybookChapter chapter = thisSection.getParent();
                chapter.add(chapter.indexOf(thisSection) + 1, droppedSection);
                playbook.setModified();
                return true;
            }
            return false;
        }

        Image getIcon() {
            return isOpened() ? chapterOpenedImage : chapterClosedImage;
        }

        /**
         * Asks for confirmation, then removes the section from its parent chapter, marks the
         * playbook modified and rebuilds.
         */
        void remove() {
            PlaybookSection section = (PlaybookSection) o;
            String question = MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.section.i.0.i.and.its.plays.from.this.playbook"), section.getTitle());

            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), question, Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                (section.getParent()).remove(section);
                playbook.setModified();
                update();
            }
        }

        boolean isExpandable() {
            return true;
        }

        boolean isOpened() {
            return ((PlaybookSection) o).isOpened();
        }

        void setOpened(boolean open) {
            ((PlaybookSection) o).setOpened(open);
        }
    }

    /**
     * Level-3 leaf row for one play. Its size and drawing depend on whether thumbnails are shown.
     */
    private class PlayRow extends Row {
        /**
         * Vertical shift that centres a short thumbnail strip inside a row raised to text height;
         * set by getPreferredSize and read by paint.
         */
        int iconOffset = 0;

        private PlayRow(Play o) {
            super(o, PLAY_LEVEL);
        }

        /**
         * Plays get no print-style submenu, since this class extends Row directly and does not add
         * one.
         */
        void buildPopupMenu(JPopupMenu popup) {
            popup.add(new AbstractAction(PlaybookComponent.this.getPlaySelectorDialogMenuTitle(PLAY_LEVEL)) {
                public void actionPerformed(ActionEvent e) {
                    showPlaySelectorDialog(PLAY_LEVEL);
                }
            });
            popup.addSeparator();
            popup.add(new AbstractAction(resourceBundle.getString("rename.play")) {
                public void actionPerformed(ActionEvent e) {
                    Play play = getPlay();
                    String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("rename.play1"), Commons.getAppName(),
                            JOptionPane.PLAIN_MESSAGE, null, null, play.getName());
                            // Cancel or blank input is ignored. After a rename the play library
                            // view is refreshed as well as the editor, and the play is reselected.
                            if (s != null && s.trim().length() > 0) {
                                play.setName(s.trim());
                                FastDrawController.currentPlayLibrary().updateView();
                                FastDrawController.currentPlaybookEditor().update();
                                select(play);
                            }
                }
            });
            popup.add(new AbstractAction(resourceBundle.getString("delete.play")) {
                public void actionPerformed(ActionEvent e) {
                    remove();
                }
            });
        }

        /**
         * Returns the text built by getPreferredSize, so it stays null until the row has been
         * measured once.
         */
        String getDescription() {
            return description;
        }

        /**
         * Play drags leave dragLevel unchanged, so the tree stays fully expanded while dragging.
         */
        DragAndDropAction getDragAction(MouseEvent dragEvent) {
            return new DragAndDropAction(PlaybookComponent.this, PlaybookComponent.this, 1,
                    dragEvent) {
                protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    // Inserts the play at the drop position first, then removes the original
                    // entry. The rows still show the layout from before the drop, so i is this
                    // row's index and j the section row above it, and the original sat at index
                    // i-j-1. If the insert landed earlier in the same section, the original
                    // shifted to i-j. Example: j = 5 and i = 8 give original index 2; a drop at
                    // index 0 of that section moves it to 3 = i-j, which is removed.
                    if (PlaybookComponent.this.dropPlay((Play) o, dropY)) {
                        // The removal runs only when a target row was found. A successful drop
                        // always had one, because dropPlay refuses a null row.
                        if (dragRow != null) {
                            int i = rows.indexOf(PlayRow.this);
                            int j = i;
                            while (!(rows.get(j).o instanceof PlaybookSection))
                                j--;
                            PlaybookSection section = (PlaybookSection) rows.get(j).o;

                            if (i - j < section.size() && section.get(i - j) == o)
                                section.remove(i - j);
                            else if (section.get(i - j - 1) == o)
                                section.remove(i - j - 1);
                        }
                        dragAndDropAction.dispose();
                        dragAndDropAction = null;
                        FastDrawController.currentPlaybookEditor().update();
                        // After the rebuild, scrollTo finds the moved play by identity, brings it
                        // into view and selects it.
                        scrollTo(o);
                    } else
                        dragAbandoned();
                }

                protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                    setDragY(dropY);
                }

                protected void componentDraggedOffTarget() {
                    cancelDrag();
                }

                // No rebuild is needed here, because a play drag never changed dragLevel.
                protected void dragAbandoned() {
                    cancelDrag();
                    dragAndDropAction.dispose();
                    dragAndDropAction = null;
                }
            };
        }

        /**
         * Finds the section row above this play and inserts at index i-j, which is directly after
         * this play (the play itself sits at i-j-1). Example: section row at 5 and this play at 7
         * (index 1) put the new play at index 2, just below, where the red marker was drawn.
         */
        boolean dropPlay(Play play) {
            int i = rows.indexOf(this);
            int j = i;
            while (!(rows.get(j) instanceof SectionRow))
                j--;
            //noinspection ConstantConditions
            ((PlaybookSection) rows.get(j).o).add(i - j, play);
            return true;
        }

        /**
         * Three layouts. With thumbnails, height starts at the strip height plus 3. If that is
         * under three text lines, the row is a single line of name, team and series. If the strip
         * is also shorter than one text line plus 2, the height is raised and iconOffset centres
         * the strip: with line height 15 and a strip height of 10, height 13 becomes 17 and
         * iconOffset becomes 2. Taller strips get name, team and series on three lines. Without
         * thumbnails the row is 16 pixels high, with formatted frame count, team, series and
         * notes.
         */
        Dimension getPreferredSize(FontMetrics fm) {
            Play play = getPlay();

            if (PlaybookComponent.showThumbnail()) {
                Icon strip = play.getThumbnailStrip();

                height = strip.getIconHeight() + 3;
                if ((height - 1) < fm.getHeight() * 3) {
                    // wide, single-line layout
                    description = play.getTeam() + ",  " + play.getSeries();
                    width = fm.stringWidth(play.getName()) + fm.stringWidth(description) + strip.getIconWidth() + 3 * 4;
                    if (height < fm.getHeight() + 2) {
                        iconOffset = ((fm.getHeight() + 2) - height) / 2;
                        height = fm.getHeight() + 2;
                    }
                } else {
                    // tall, three-line layout
                    description = play.getName();
                    width = fm.stringWidth(play.getName()) + strip.getIconWidth() + 2 * 4;
                    width = Math.max(width, fm.stringWidth(play.getTeam().toString()) + strip.getIconWidth() + 2 * 4);
                    width = Math.max(width, fm.stringWidth(play.getSeries().toString()) + strip.getIconWidth() + 2
                            * 4);
                }
            } else {
                // plain text layout without thumbnails
                height = LIST_CELL_HEIGHT;
                description = MessageFormat.format(resourceBundle.getString("0.frames.1.2.3"), play.getUsedFrameCount(), play.getTeam(), play.getSeries(), play.getNotes());
                width = fm.stringWidth(play.getName()) + fm.charWidth(' ') + fm.stringWidth(description) + fm.stringWidth(play.getNotes());
            }

            return new Dimension(width, height);
        }

        private Play getPlay() {
            return (Play) o;
        }

        void paint(Graphics g, int y, FontMetrics fm) {
            Color textColor = getForeground();
            Play play = getPlay();

            Icon strip = play.getThumbnailStrip();
            // Skips drawing a row that lies wholly above the clip area; rows below it are still
            // drawn.
            if (y < g.getClipBounds().y - height) {
                return;
            }

            // The highlight reaches 2 pixels beyond the row on each side and 1 pixel below it.
            if (this == selectedRow) {
                g.setColor(JTitledPanel.lightBlue);
                g.fillRect(getIndent() - 2, y, width + 4, height + 1);
                g.setColor(textColor);
            }
            // Uses the value cached at the start of paintComponent rather than asking the editor
            // again.
            if (showThumbnail) {
                strip.paintIcon(PlaybookComponent.this, g, getIndent(), y + iconOffset);
                g.setColor(textColor);
                g.setFont(boldFont);
                g.drawString(play.getName(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm.getMaxAscent());
                g.setFont(plainFont);
                // Picks the single-line or three-line arrangement from the stored row height,
                // compared against three text lines.
                if (height < fm.getHeight() * 3) {
                    // wide, single-line layout
                    g.drawString(description, g.getFontMetrics().stringWidth(play.getName()) + getIndent() + 2
                            * ICON_MARGIN + strip.getIconWidth(), y + fm.getMaxAscent());
                } else {
                    // tall, three-line layout
                    g.drawString(play.getTeam().toString(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm
                            .getMaxAscent() + fm.getHeight());
                    g.drawString(play.getSeries().toString(), getIndent() + strip.getIconWidth() + ICON_MARGIN, y + fm
                            .getMaxAscent() + 2 * fm.getHeight());
                }
            } else {
                // plain text layout without thumbnails
                g.setFont(boldFont);
                // Plain layout: bold name at the indent, then the plain description one margin
                // further right, both on a baseline offset by eight pixels plus half the ascent.
                int textX = getIndent();
                int textY = y + ICON_MARGIN + 4 + fm.getAscent() / 2;
                g.drawString(play.getName(), textX, textY);
                textX += (g.getFontMetrics().stringWidth(play.getName()) + ICON_MARGIN);
                g.setFont(plainFont);
                g.drawString(description, textX, textY);
            }
        }

        /**
         * The drag image always uses the three-line thumbnail arrangement, whatever the display
         * setting. Its height is the larger of strip height plus 3 and three text lines; its width
         * fits the widest of name, team and series beside the strip.
         */
        Dimension getDragImageSize() {
            Dimension d;
            FontMetrics fm = getFontMetrics(boldFont);
            d = new Dimension();
            Play play = getPlay();
            Icon strip = play.getThumbnailStrip();

            d.height = Math.max(strip.getIconHeight() + 3, fm.getHeight() * 3);
            d.width = Math.max(d.width, fm.stringWidth(play.getName()) + strip.getIconWidth() + ICON_MARGIN);
            d.width = Math.max(d.width, fm.stringWidth(play.getTeam().toString()) + strip.getIconWidth()
                    + ICON_MARGIN);
            d.width = Math.max(d.width, fm.stringWidth(play.getSeries().toString()) + strip.getIconWidth()
                    + ICON_MARGIN);
            return d;
        }

        /**
         * Draws the strip at the origin with name in bold, and team and series in plain text on
         * the next two lines, matching the size computed above.
         */
        void paintDragImage(Graphics2D g) {
            Color textColor = g.getColor();
            FontMetrics fm = getFontMetrics(boldFont);
            Play play = getPlay();
            Icon strip = play.getThumbnailStrip();
            strip.paintIcon(PlaybookComponent.this, g, 0, 0);
            g.setColor(textColor);
            g.setFont(boldFont);
            g.drawString(play.getName(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent());
            g.setFont(plainFont);
            g.drawString(play.getTeam().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + fm.getHeight
                    ());
            g.drawString(play.getSeries().toString(), ICON_MARGIN + strip.getIconWidth(), fm.getMaxAscent() + 2 *
                    fm.getHeight());
        }

        /**
         * Runs only after a Yes in the confirmation dialog. It finds the section row above this
         * play; because play rows follow their section row in order, the play's index in the
         * section is i-j-1. Any exception from the removal is swallowed, and the playbook is still
         * marked modified and rebuilt.
         */
        void remove() {
            Play play = getPlay();
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.play.i.0.i.from.this.playbook"), play.getName()), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                int i = rows.indexOf(this);
                int j = i;
                try {
                    while (!(rows.get(j).o instanceof PlaybookSection))
                        j--;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    return;
                }
                PlaybookSection section = (PlaybookSection) rows.get(j).o;
                try {
                    section.remove(i - j - 1);
                } catch(Exception e) {}
                playbook.setModified();
                update();

            }
        }
    }

    /**
     * Flattened visible tree in display order; setCurrentPlaybook rebuilds it with new Row objects
     * each time.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * Row under the pointer during a drag, where the red drop marker is drawn and where drops go;
     * null when there is no target.
     */
    private Row dragRow = null;
    /**
     * Survives rebuilds only through update, which finds the new row for the same model object.
     */
    private Row selectedRow = null;
    /**
     * Non-null while a drag is in progress. While it is set, popups are blocked and only Escape is
     * handled by the key listener.
     */
    private DragAndDropAction dragAndDropAction = null;
    /**
     * Level of the folder being dragged; rows deeper than this are left out of the tree. MAX_LEVEL
     * means no folder drag.
     */
    private int dragLevel = MAX_LEVEL;
    /**
     * Set lazily in getPreferredSize; painting and drag images use boldFont, so layout has to run
     * before the first paint.
     */
    private Font plainFont, boldFont;
    private static final int ICON_SIZE = 24;
    private static final int LIST_CELL_HEIGHT = 16;
    private static final int ICON_MARGIN = 4;
    /**
     * x of the connector lines for level-1 rows; each deeper level shifts by 28, matching
     * getIndent's step.
     */
    private static final int LINE1 = 20;

    /**
     * Wires mouse and key handling. Autoscrolls keeps Swing sending drag events while the pointer
     * is outside the visible area.
     */
    public PlaybookComponent() {
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);
        addKeyListener(keyAdapter);
        setAutoscrolls(true);
    }

    public void setCurrentPlaybook(Playbook playbook) {
        // Scrolls back to the top only when a different playbook is shown; rebuilding the same one
        // keeps the scroll position.
        if (this.playbook != playbook)
            scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        this.playbook = playbook;
        rows.clear();
        if (playbook != null) {
            rows.add(new PlaybookRow(playbook));
            for (PlaybookChapter chapter : playbook.getChapters()) {
                rows.add(new ChapterRow(chapter));
                // Children are added only under an opened parent and only while they are shallower
                // than the dragged folder's level. Fast chapters never contribute section rows.
                if (chapter.isOpened() && dragLevel > CHAPTER_LEVEL && !(chapter instanceof FastChapter)) {
                    for (PlaybookSection section : chapter.getSections()) {
                        rows.add(new SectionRow(section));
                        if (section.isOpened() && dragLevel > SECTION_LEVEL) {
                            for (Play play : section.getPlays())
                                rows.add(new PlayRow(play));
                        }
                    }
                }
            }
        }
        // The old rows were discarded, so any drag target is cleared. revalidate asks for a new
        // preferred size, and the playbook library is told to select the shown playbook.
        dragRow = null;
        revalidate();
        FastDrawController.currentPlaybookLibrary().select(playbook, false);
    }

    public Playbook getCurrentPlaybook() {
        return playbook;
    }

    /**
     * Climbs from the selected row to level 1 or above. A selected play resolves through its
     * section to its chapter. Returns null with no selection or when the root row is selected.
     */
    public PlaybookChapter getCurrentChapter() {
        Row chapter = selectedRow;
        while (chapter != null && chapter.level > CHAPTER_LEVEL)
            chapter = chapter.getParent();
        if (chapter != null && chapter instanceof ChapterRow) {
            return (PlaybookChapter) chapter.o;
        }
        return null;
    }

    /**
     * Climbs to level 2 or above; returns null when the selection is a chapter, the root or
     * nothing.
     */
    public PlaybookSection getCurrentSection() {
        Row section = selectedRow;
        while (section != null && section.level > SECTION_LEVEL)
            section = section.getParent();
        if (section != null && section instanceof SectionRow) {
            return (PlaybookSection) section.o;
        }
        return null;
    }

    /**
     * Rebuilds from the model and then finds the selection again by model object, because the old
     * Row objects are gone. If that object is no longer shown, select leaves the old row in place.
     */
    public void update() {
        setCurrentPlaybook(playbook);
        if (selectedRow != null)
            select(selectedRow.o);
        repaint();
    }

    /**
     * Linear hit test using the y from the last paint and the height from the last layout. Any y
     * outside every row, such as the top margin or the space below the last row, maps to the last
     * row; an empty list gives null.
     */
    private Row getRow(int y) {
        for (Row row : rows) {
            if (y < row.y || y >= row.y + row.height)
                continue;
            return row;
        }
        return rows.size() > 0 ? rows.get(rows.size() - 1) : null;
    }

    public void cancelDrag() {
        dragRow = null;
        repaint();
    }

    public void setDragY(int dragY) {
        // A negative y clears the target. Either way the point is scrolled into view, so dragging
        // near an edge scrolls the tree.
        if (dragY < 0) {
            dragRow = null;
        } else {
            dragRow = getRow(dragY);
        }

        scrollRectToVisible(new Rectangle(0, dragY, 1, 1));
        repaint();
    }

    /**
     * Finds the row under dropY, lets it insert the play, and clears the target when the drop is
     * refused so no stale marker stays.
     */
    public boolean dropPlay(Play play, int dropY) {
        boolean success;

        setDragY(dropY);
        success = dropPlay(play, dragRow);
        repaint();
        if (!success)
            dragRow = null;
        return success;
    }

    /**
     * A null row or play is refused; only an accepted drop marks the playbook modified.
     */
    private boolean dropPlay(Play play, Row row) {
        boolean didDrop;
        if (row == null)
            return false;
        if (play == null)
            return false;
        didDrop = row.dropPlay(play);
        if (didDrop) {
            playbook.setModified();
        }
        return didDrop;
    }

    public Dimension getPreferredSize() {
        // Fonts are taken from the component on first use; rows are measured with the bold font.
        if (plainFont == null) {
            plainFont = getFont();
            boldFont = plainFont.deriveFont(Font.BOLD);
        }
        FontMetrics fm = getFontMetrics(boldFont);
        Dimension d = new Dimension(ICON_MARGIN, ICON_MARGIN);
        for (Row row : rows) {
            // Width is reset before measuring, so each row's stored size always reflects the
            // current fonts and setting.
            row.width = 0;
            Dimension rd = row.getPreferredSize(fm);
            d.height += rd.height;
            // Total height is the sum of row heights plus a 4-pixel margin above and below. Width
            // is the widest row plus level*24 + (level+1)*4; a level-3 play 200 pixels wide needs
            // 200 + 72 + 16 = 288, plus the outer margins.
            d.width = Math.max(d.width, rd.width + row.level * ICON_SIZE + (row.level + 1) * ICON_MARGIN);
        }

        d.height += ICON_MARGIN;
        d.width += ICON_MARGIN;
        return d;
    }

    private static boolean showThumbnail() {
        // Reads the current editor's thumbnail setting each time it is called.
        return FastDrawController.currentPlaybookEditor().isShowThumbnail();
    }

    /**
     * Lays out and draws in one pass. Each row gets its y here, starting 4 pixels down; then its
     * connector lines and optional expand box are drawn, then the row itself. The drop marker is
     * drawn last, over the rows.
     */
    protected void paintComponent(Graphics g) {
        showThumbnail = showThumbnail();
        Rendering.push(g, Rendering.normalRenderingHints);
        Color textColor = getForeground();
        int y = ICON_MARGIN;
        FontMetrics fm = getFontMetrics(boldFont);
        // lastY[level] holds the y where the next vertical connector at that level starts, for
        // levels 0 to 3.
        int[] lastY = new int[MAX_LEVEL];
        int lastLevel = -1;

        for (Row row : rows) {
            row.y = y;

            // The connector x for a level is 20 + (level-1)*28, so chapters use x = 20 and
            // sections x = 48; the root's connector sits at -8, left of the visible area.
            int lineX = LINE1 + (row.level - 1) * 28;
            int lineY = y + row.height / 2;
            // When a row is deeper than the previous one, the new levels start their vertical line
            // at this row's top. Going back up keeps the value left by the previous sibling, so
            // its line reaches down past its children to the next sibling.
            for (int i = lastLevel + 1; i <= row.level; i++)
                lastY[i] = y;

            g.setColor(textColor);
            g.drawLine(lineX, lineY, lineX + 12, lineY);
            g.drawLine(lineX, lastY[row.level], lineX, lineY);
            lastLevel = row.level;
            lastY[lastLevel] = lineY;
            // Expandable rows get an 8x8 box at the connector. The horizontal stroke makes a
            // minus, and a closed row adds the vertical stroke for a plus. The line below starts 4
            // pixels lower, so it begins under the box.
            if (row.isExpandable()) {
                g.setColor(Color.white);
                g.fillRect(lineX - 4, lineY - 4, 8, 8);
                g.setColor(textColor);
                g.drawRect(lineX - 4, lineY - 4, 8, 8);
                g.drawLine(lineX - 2, lineY, lineX + 2, lineY);
                if (!row.isOpened())
                    g.drawLine(lineX, lineY - 2, lineX, lineY + 2);
                lastY[lastLevel] += 4;
            }

            row.paint(g, y, fm);
            y += row.height;
        }

        // The drop target gets a 3-pixel red bar along its bottom edge, from x = level*28 + 4, but
        // only if the row accepts the dragged item.
        if (dragRow != null) {
            g.setColor(Color.red);
            if (dragRow.canDrop())
                g.fillRect(dragRow.level * 28 + ICON_MARGIN, dragRow.y + dragRow.height - 3, dragRow.width,
                        3);
        }
        Rendering.pop(g);
    }

    /**
     * A drag always starts from the selected row, so the drag image describes the row being
     * dragged.
     */
    public Dimension getDragImageSize() {
        return selectedRow.getDragImageSize();
    }

    public void paintDragImage(Graphics2D g) {
        selectedRow.paintDragImage(g);
    }

    /**
     * The root row returns no action, so pressing and dragging it leaves dragAndDropAction null
     * and no drag begins.
     */
    public void drag(Row row, MouseEvent dragEvent) {
        dragAndDropAction = row.getDragAction(dragEvent);
        if (dragAndDropAction != null) {
            dragAndDropAction.setNotifyDropTargetDuringDrag(true);
        }
    }

    /**
     * Matches by identity and takes the first match. With no match the selection is left
     * unchanged; callers repaint themselves.
     */
    public void select(Object o) {
        for (Row r : rows) {
            if (r.o == o) {
                selectedRow = r;
                return;
            }
        }
    }

    public void removeSelection() {
        if (selectedRow == null)
            return;
        // Each row kind asks for confirmation in its own remove; the root row's remove does
        // nothing.
        selectedRow.remove();
    }

    KeyAdapter keyAdapter = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (dragAndDropAction != null) {
                // Escape aborts an active drag and clears the selection. While
                // a drag is active, Delete and Backspace are ignored.
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    dragAndDropAction.cancel();
                    selectedRow = null;
                }
            } else {
                switch (e.getKeyChar()) {
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    // Delete and Backspace remove the selected entry, after that row's
                    // confirmation dialog.
                    removeSelection();
                    break;
                default:
                    break;
                }
            }
        }
    };

    MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
        // Button that began the current gesture, or -1 when none. A second press while one is
        // tracked is ignored, and a drag can start only while button 1 is tracked.
        private int lastButtonPressed = -1;

        public void mouseDragged(MouseEvent e) {
            if (playbook == null)
                return;

            // A drag starts on the first motion event after a button-1 press on a row's icon or
            // text; presses elsewhere reset the tracked button in mousePressed.
            if (dragAndDropAction == null && selectedRow != null && lastButtonPressed == MouseEvent.BUTTON1) {
                drag(selectedRow, e);
            }

            if (dragAndDropAction != null) {
                // Keeps the pointer position visible during a drag, so the view scrolls.
                Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
                ((PlaybookComponent) e.getSource()).scrollRectToVisible(r);
            }
        }

        public void mousePressed(MouseEvent e) {
            if (lastButtonPressed != -1)
                return;

            lastButtonPressed = e.getButton();

            if (playbook == null)
                return;

            // Popup trigger handling differs by platform: some report it on press and others on
            // release, so it is checked in both handlers. The clicked row is selected first, so
            // the menu acts on it.
            if (e.isPopupTrigger()) {
                // The row under the pointer is selected before the menu is built, so row-specific
                // items apply to it.
                selectedRow = getRow(e.getY());
                repaint();
                showPopup(e.getX(), e.getY());
                return;
            }

            // Focus is taken so the key listener receives Delete and Escape.
            requestFocus();
            // Never null here, because a loaded playbook always has its root row.
            selectedRow = getRow(e.getY());
            if (selectedRow.isExpandable()) {
                // A click left of the row's indent hits the expand box and toggles the open state
                // stored in the model, followed by a rebuild.
                if (e.getX() < selectedRow.getIndent()) {
                    selectedRow.setOpened(!selectedRow.isOpened());
                    FastDrawController.currentPlaybookEditor().update();
                }
            }
            // Presses outside the row's label span clear the tracked button, so dragging from
            // blank space or the expand box starts no drag.
            if (e.getX() < selectedRow.getIndent() || e.getX() > selectedRow.getIndent() + selectedRow.width) {
                lastButtonPressed = -1;
            }
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            if (playbook == null)
                return;

            // The popup opens on release only for the button tracked since the press; the tracking
            // is then cleared for the next gesture.
            if (lastButtonPressed == e.getButton() && e.isPopupTrigger()) {
                showPopup(e.getX(), e.getY());
            }

            if (lastButtonPressed == e.getButton())
                lastButtonPressed = -1;
        }
    };

    private void showPopup(int x, int y) {
        // No menu during a drag. Otherwise it lists the create actions, then the selected row's
        // items, then expand and collapse for the whole tree.
        if (dragAndDropAction != null)
            return;
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction(resourceBundle.getString("new.chapter")) {
            public void actionPerformed(ActionEvent e) {
                new NewChapterAction().exec();
            }
        });
        popup.add(new AbstractAction(resourceBundle.getString("new.fastchapter")) {
            public void actionPerformed(ActionEvent e) {
                new NewFastChapterAction().exec();
            }
        });
        popup.add(new AbstractAction(resourceBundle.getString("new.section")) {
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
            public void actionPerformed(ActionEvent e) {
                // Opens every chapter, fast ones included, and every section of ordinary chapters.
                // The open state is stored in the model, so the playbook is marked modified.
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
            public void actionPerformed(ActionEvent e) {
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
     * Runs later on the event thread, after the current event and the rebuild it started. It
     * relies on row.y and height already assigned by painting, and it selects the first row
     * showing the object.
     */
    public void scrollTo(final Object o) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Row row : rows) {
                    if (row.o == o) {
                        scrollRectToVisible(new Rectangle(0, row.y, 1, row.height));
                        selectedRow = row;
                        repaint();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Opens the library viewer one level below the row's level and adds the chosen items to the
     * matching place. Chapters go to the playbook, sections go to the selection's chapter, and
     * plays go to the selection's section. New chapter and section objects are built, while plays
     * are passed to section.add as they are. With no matching current chapter or section nothing
     * is added.
     */
    private void showPlaySelectorDialog(int displayLevel) {
        PlaybookLibraryViewerDialog dlg = new PlaybookLibraryViewerDialog(FastDrawController.getUI().getFrame());

        PlaybookLibraryViewerDialog.TreeLevel selectTreeLevel = getSelectTreeLevelType(displayLevel);
        dlg.setSelectTreeLevel(selectTreeLevel);
        dlg.setDisplayTreeLevel(selectTreeLevel);
        dlg.setTitle(getPlaySelectorDialogTitle(displayLevel));

        //Open the Playbook Selector Dialog
        if (dlg.showDialog(playbook)) {
            List<Object> selectedItems = dlg.getSelected();
            switch (selectTreeLevel) {
            case PLAYBOOK:
                Playbook currentPlaybook = getCurrentPlaybook();
                if (currentPlaybook != null) {
                    Playbook[] books = selectedItems.toArray(new Playbook[selectedItems.size()]);
                    // Asks at most once about fast chapters, and the answer applies to every
                    // chosen playbook.
                    boolean convertFastChapterToRealChapter = shouldConvertFastChapterToRealChapter(books);
                    for (Playbook book : books) {
                        addChapterToPlaybook(currentPlaybook,
                                book.getChapters().toArray(new PlaybookChapter[book.getChapters().size()]),
                                convertFastChapterToRealChapter);
                    }
                }
                break;
            case CHAPTER:
                currentPlaybook = getCurrentPlaybook();
                PlaybookChapter[] chapters = selectedItems.toArray(new PlaybookChapter[selectedItems.size()]);
                boolean convertFastChapterToRealChapter = shouldConvertFastChapterToRealChapter(chapters);
                addChapterToPlaybook(currentPlaybook, chapters, convertFastChapterToRealChapter);
                break;
            case SECTION:
                PlaybookChapter currentChapter = getCurrentChapter();
                addSectionsToChapter(currentChapter,
                        selectedItems.toArray(new PlaybookSection[selectedItems.size()]));
                break;
            case PLAY:
                PlaybookSection currentSection = getCurrentSection();
                addPlaysToSection(currentSection, selectedItems.toArray(new Play[selectedItems.size()]));
                break;
            default:
                break;
            }

            //Make sure to rebuild the tree to reflect the edit.
            playbook.setModified();
            update();
        }
    }

    /**
     * Prompts on the first playbook that contains a fast chapter and returns that answer without
     * looking further. Returns false when none contains one.
     */
    private boolean shouldConvertFastChapterToRealChapter(Playbook[] books) {
        for (Playbook book : books) {
            PlaybookChapter[] chapters = book.getChapters().toArray(new PlaybookChapter[book.size()]);
            if (containsFastChapter(chapters)) {
                return promptToConvertFastChapterToRealChapter();
            }
        }

        return false;
    }

    /**
     * Checks whether the given chapters contain a FastChapter. If so, a dialog is presented asking the user whether
     * they would like the selected FastChapter converted to a real chapter.
     *
     * @param chapters the list of chapters to add to the playbook.
     * @return <code>true</code> if the list of chapters contains a FastChapter and the user has chosen to convert the
     * FastChapter to a real chapter. <code>false</code> otherwise.
     */
    private boolean shouldConvertFastChapterToRealChapter(PlaybookChapter[] chapters) {
        boolean fastChapter = containsFastChapter(chapters);
        return (fastChapter ? promptToConvertFastChapterToRealChapter() : false);
    }

    private boolean promptToConvertFastChapterToRealChapter() {
        return (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("would.you.like.to.convert.fastchapters.to.real.chapters"),
                resourceBundle.getString("convert.to.real.chapter1"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE));
    }

    /**
     * True as soon as any element is a FastChapter; an empty array gives false.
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
     * Appends a copy of each chapter to the end of the book; a null book is a no-op. A fast
     * chapter stays a new FastChapter with the same title, team, series, sort and season unless
     * conversion was chosen. Otherwise an ordinary chapter is built and filled with copies of the
     * source chapter's sections.
     */
    private void addChapterToPlaybook(Playbook book, PlaybookChapter[] chapters, boolean convertFastChapterToRealChapter) {
        if (book != null) {
            for (PlaybookChapter chapter : chapters) {
                PlaybookChapter cloneChapter;

                if (chapter instanceof FastChapter && !convertFastChapterToRealChapter) {
                    FastChapter fastChapter = (FastChapter) chapter;
                    cloneChapter = new FastChapter(book, fastChapter.getTitle(),
                            fastChapter.getTeam(), fastChapter.getSeries(), fastChapter.getSort(),
                            fastChapter.getSeason());
                } else {
                    // The new chapter takes the target book as its parent, not the source
                    // chapter's playbook.
                    cloneChapter = new PlaybookChapter(chapter.getTitle(), book);
                    addSectionsToChapter(cloneChapter,
                            chapter.getSections().toArray(new PlaybookSection[chapter.getSections().size()]));
                }
                book.add(cloneChapter);
            }
        }
    }

    /**
     * Each source section becomes a new section with the same title, filled with the source's
     * plays and appended to the chapter. A null chapter leaves everything unchanged.
     */
    private void addSectionsToChapter(PlaybookChapter chapter, PlaybookSection[] sections) {
        if (chapter != null)
            for (PlaybookSection section : sections) {
                PlaybookSection cloneSection = new PlaybookSection(section.getTitle(), chapter);
                addPlaysToSection(cloneSection, section.getPlays().toArray(new Play[section.size()]));
                chapter.add(cloneSection);
            }
    }

    /**
     * Appends the plays in array order; a null section adds nothing.
     */
    private void addPlaysToSection(PlaybookSection section, Play[] plays) {
        if (section != null)
            for (Play play : plays) {
                section.add(play);
            }
    }

    /**
     * Names the level below the row's level: the root offers chapters, a chapter offers sections,
     * and sections and plays offer plays. An unknown level leaves "?".
     */
    private String getPlaySelectorDialogMenuTitle(int displayLevel) {
        String menuTitleFormat = resourceBundle.getString("add.0.from.another.playbook");
        String section = "?";
        switch(displayLevel) {
        case PLAYBOOK_LEVEL:
            section = resourceBundle.getString("chapters");
            break;
        case CHAPTER_LEVEL:
            section = resourceBundle.getString("sections");
            break;
        case SECTION_LEVEL:
        case PLAY_LEVEL:
            section = resourceBundle.getString("plays");
            break;
        default:
            break;
        }
        return MessageFormat.format(menuTitleFormat, section);
    }

    /**
     * Maps a row level to the tree level the viewer lets the user pick. Sections, plays and any
     * other value all map to plays.
     */
    private PlaybookLibraryViewerDialog.TreeLevel getSelectTreeLevelType(int displayLevel) {
        switch(displayLevel) {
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
     * Builds the viewer title with the same level-to-name mapping as the menu title.
     */
    private String getPlaySelectorDialogTitle(int displayLevel) {
        String titleFormat = resourceBundle.getString("select.your.fastdraw");
        String levelName = "?";
        switch(displayLevel) {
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
        default:
            break;
        }
        return MessageFormat.format(titleFormat, levelName);
    }
}
