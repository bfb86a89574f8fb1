/*
 * Builds the HTML labels and icons for each depth of the playbook tree (playbook, chapter, section
 * and play) from patterns in the Playbook resource bundle. Playbook, chapter and section labels
 * add a print-settings note when the node's PrintStyle is non-null and non-empty. Play labels and
 * icons switch between a multi-line thumbnail mode and a single-line text mode. Images are loaded
 * once per instance.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.ibm.icu.text.MessageFormat;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class PlaybookTreeLabels {

    private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");
    private ImageIcon bookImage = new ImageIcon(Resources.createImage("images/playbook-library-icon.png"));
    private ImageIcon chapterOpenedImage = new ImageIcon(Resources.createImage("images/folder_24.png"));
    private ImageIcon chapterClosedImage = new ImageIcon(Resources.createImage("images/folder_closed_24.png"));
    private ImageIcon fastChapterImage = new ImageIcon(Resources.createImage("images/fastChapter_24.png"));

    public String getPlaybookLabel(final Playbook book) {
        final String description = MessageFormat.format(resourceBundle.getString("0.1.plural.1.one.chapter.other.chapters"),
                book.getTitle(), book.size());
        final String printStyleDesc = getStyleDescription(book.getStyle());
        // With no style, the style text is empty and leaves only a trailing space inside the bold
        // text.
        return String.format("<html><b>%s %s</b></html>", description, printStyleDesc);
    }

    public String getPlaybookChapterLabel(final PlaybookChapter chapter) {
        final String description;
        // A FastChapter shows its own toString text instead of the title and count pattern; it
        // also gets its own icon.
        if (chapter instanceof FastChapter) {
            description = chapter.toString();
        } else {
            description = MessageFormat.format(resourceBundle.getString("ChapterDescription"), chapter.getTitle(), chapter.size());
        }
        final String printStyleDesc = getStyleDescription(chapter.getStyle());
        return String.format("<html><b>%s %s</b></html>", description, printStyleDesc);
    }

    public String getPlaybookSectionLabel(final PlaybookSection section) {
        final String description = MessageFormat.format(resourceBundle.getString("SectionDescription"), section.getTitle(), section.size());
        final String printStyleDesc = getStyleDescription(section.getStyle());
        return String.format("<html><b>%s %s</b></html>", description, printStyleDesc);
    }

    public String getPlayLabel(final Play play, final boolean showThumbnail) {
        final String label;
        // Thumbnail mode puts the name, team and series on separate lines beside the strip image.
        // Text mode puts the frame count, team, series and notes after the name on one line.
        if (showThumbnail) {
            label = String.format("<html><b>%s</b><p>%s</p><p>%s</p></html>", play.getName(), play.getTeam(), play.getSeries());
        } else {
            final String description = MessageFormat.format(resourceBundle.getString("0.frames.1.2.3"),
                    play.getUsedFrameCount(), play.getTeam(), play.getSeries(), play.getNotes());
            label = String.format("<html><b>%s</b> %s</html>", play.getName(), description);
        }
        return label;
    }

    private String getStyleDescription(final PrintStyle printStyle) {
        String printStyleDesc = "";
        // Gives an empty string for a null or empty style, so callers can append it
        // unconditionally.
        if (printStyle != null && !printStyle.isEmpty()) {
            printStyleDesc = MessageFormat.format(resourceBundle.getString("print.settings.0"), printStyle.toString());
        }
        return printStyleDesc;
    }

    public Icon getPlaybookIcon(final boolean expanded) {
        // The expanded flag is ignored; playbooks always use the same icon.
        return bookImage;
    }

    public Icon getPlaybookChapterIcon(final PlaybookChapter chapter, final boolean expanded) {
        if (chapter instanceof FastChapter) {
            return fastChapterImage;
        } else {
            return expanded ? chapterOpenedImage : chapterClosedImage;
        }
    }

    public Icon getPlaybookSectionIcon(final boolean expanded) {
        return expanded ? chapterOpenedImage : chapterClosedImage;
    }

    public Icon getPlayIcon(final Play play, final boolean showThumbnail) {
        // Gives null when thumbnails are off, so plays get no icon in text mode.
        return showThumbnail ? play.getThumbnailStrip() : null;
    }
}
