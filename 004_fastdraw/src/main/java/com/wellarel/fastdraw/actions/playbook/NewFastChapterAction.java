/*
 * Hands creation of a fast chapter to the current project, but only when the editor has a playbook
 * open; otherwise it shows the select-or-create message.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class NewFastChapterAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.actions.Actions");

    /**
     * 实现基类的抽象方法
     */
    @Override
    protected void doAction() {
        Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("please.select.or.create.a.playbook.first"),
                    Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            // No name is asked for and no editor or library refresh is done here; all of that is
            // left to newFastChapter.
            Project.getCurrent().newFastChapter();
        }
    }
}
