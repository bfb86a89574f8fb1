/*
 * Builds a playbook from the plays currently listed in the play library and adds it to the current
 * project under a localized fixed path. It then selects the playbook in the playbook library and
 * opens the preview.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.ResourceBundle;

/**
 * FastPrint: Creates a playbook from all plays shown in the library and shows it.  
 */
public class FastPrintAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

    @Override
    protected void doAction() {
        Playbook fastPrintPlaybook = FastDrawController.currentPlayLibrary().createPlaybookFromPlayList(resourceBundle.getString("create.playbook.with.all.plays.shown.in.library"));
        // A null result means no playbook was made, so nothing is added.
        if (fastPrintPlaybook == null) return;
        fastPrintPlaybook.setPath(resourceBundle.getString("fastprint"));
        // Flags the new playbook as unsaved.
        fastPrintPlaybook.setModified();
        Project.getCurrent().addPlaybook(fastPrintPlaybook);
        FastDrawController.currentPlaybookLibrary().rebuild();
        FastDrawController.currentPlaybookLibrary().select(fastPrintPlaybook);
        FastDrawController.getUI().showPreview(false);
    }
}
