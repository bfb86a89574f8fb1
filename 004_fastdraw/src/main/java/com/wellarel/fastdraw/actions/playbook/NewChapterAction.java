/*
 * Prompts for a chapter name and appends a new chapter, built from the trimmed name and the owning
 * playbook, to the playbook open in the current editor. It then refreshes the editor view and the
 * library tree and marks the playbook modified. With no open playbook, only a message is shown.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 新建章节动作
 */
public class NewChapterAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.actions.Actions");

    public NewChapterAction() {
    }

    /**
     * 实现基类的抽象方法
     */
    @Override
    protected void doAction() {
        Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("please.select.or.create.a.playbook.first"),
                    resourceBundle.getString("new.chapter"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The input field starts empty, and showInputDialog returns null when the user cancels
            // or closes the dialog.
            String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("enter.chapter.name"),
                    resourceBundle.getString("new.chapter"),
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    "");
            // Cancel (null) ends silently, while a blank entry such as "   " trims to length 0 and
            // gets an explanatory message; only non-blank names go on to create a chapter.
            if (s == null || s.trim().length() <= 0) {
                if (s != null) {
                    JOptionPane.showMessageDialog(
                            FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("the.chapter.name.cannot.be.empty"),
                            resourceBundle.getString("new.chapter"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                // The name is stored trimmed, so "  Intro " becomes "Intro", and the chapter is
                // appended after the existing ones.
                playbook.add(new PlaybookChapter(s.trim(), playbook));
                FastDrawController.currentPlaybookEditor().update();
                FastDrawController.currentPlaybookLibrary().rebuild();
                playbook.setModified();
            }
        }
    }
}
