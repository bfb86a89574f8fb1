/*
 * Adds a named section to a chapter of the open playbook. The target chapter is the editor's
 * current chapter; if none is selected, it is the playbook's last chapter, or a freshly created
 * chapter when the playbook is empty. A selected fast chapter is refused with a message. The user
 * edits a suggested name, and on success the playbook is marked modified, the editor is updated,
 * the new section is selected and scrolled into view, and the library tree is rebuilt.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.ibm.icu.text.MessageFormat;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 添加节
 */
public class NewSectionAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.actions.Actions");

    public NewSectionAction() {
    }

    @Override
    protected void doAction() {
        Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
        if (playbook == null) {
            JOptionPane.showMessageDialog(
                    FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("please.select.or.create.a.playbook.first"),
                    resourceBundle.getString("new.section"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        PlaybookChapter chapter = FastDrawController.currentPlaybookEditor().getCurrentChapter();
        if (chapter == null) {
            // A chapter created here for an empty playbook takes the "new.chapter" text as its
            // title and is added before the prompt, so it remains even if the user then cancels.
            if (playbook.size() > 0) {
                chapter = playbook.get(playbook.size() - 1);
            } else {
                chapter = new PlaybookChapter(resourceBundle.getString("new.chapter"), playbook);
                playbook.add(chapter);
            }
        } else if (chapter instanceof FastChapter) {
            JOptionPane.showMessageDialog(
                    FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("cannot.add.a.section.to.a.fastchapter"),
                    resourceBundle.getString("new.section"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The suggestion is numbered one past the current section count; for example, a chapter
        // with 2 sections fills the pattern's first argument with 3.
        String initSectionName =
                MessageFormat.format(resourceBundle.getString("SectionName"),
                        new Object[]{chapter.getSections().size() + 1});
        String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                resourceBundle.getString("enter.section.name"),
                resourceBundle.getString("new.section"),
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                initSectionName);
        // As with chapters, cancel exits quietly and a blank entry shows a message; neither adds a
        // section.
        if (s == null || s.trim().length() <= 0) {
            if (s != null) {
                JOptionPane.showMessageDialog(
                        FastDrawController.getUI().getFrame(),
                        resourceBundle.getString("the.section.name.cannot.be.empty"),
                        resourceBundle.getString("new.section"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            PlaybookSection pbs = new PlaybookSection(s.trim(), chapter);
            chapter.add(pbs);
            playbook.setModified();
            // The editor is updated first, so the new section is already part of its view when it
            // is selected and scrolled to.
            FastDrawController.currentPlaybookEditor().update();
            FastDrawController.currentPlaybookEditor().getPlaybookComponent().select(pbs);
            FastDrawController.currentPlaybookEditor().scrollTo(pbs);
            FastDrawController.currentPlaybookLibrary().rebuild();
        }
    }
}
