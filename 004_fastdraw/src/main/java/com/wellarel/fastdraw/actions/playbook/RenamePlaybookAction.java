/*
 * Renames the open playbook through an input dialog prefilled with its current title. A non-blank
 * answer is stored trimmed, the playbook is marked modified, and the library tree and editor are
 * revalidated. Cancel or a blank answer leaves the title unchanged and shows no message.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 重命名剧本动作
 */
public class RenamePlaybookAction extends Action {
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
            // The result is held as Object and cast only after the null check, because cancelling
            // returns null.
            Object s = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("rename.playbook"),
                    Commons.getAppName(),
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    playbook.getTitle());
            // For example, "  Act One " is saved as "Act One", while "   " is ignored without the
            // warning that the chapter and section actions give.
            if (s != null && ((String) s).trim().length() > 0) {
                playbook.setTitle(((String) s).trim());
                playbook.setModified();
                FastDrawController.currentPlaybookLibrary().revalidateTree();
                FastDrawController.currentPlaybookEditor().revalidateEditor();
            }
        }
    }
}
