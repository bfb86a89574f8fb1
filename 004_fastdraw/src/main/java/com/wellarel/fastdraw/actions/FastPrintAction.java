package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;

import java.util.ResourceBundle;

/**
 * FastPrint consolidates the plays shown in the Play Library into a new Playbook.
 * The new Playbook is the selected Playbook after creation so that it can
 * immediately be used to print plays.
 */
public class FastPrintAction extends Action {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

	@Override
	protected void doAction() {
		// get plays from library
		Playbook fastPrintPlaybook = FastDrawController.currentPlayLibrary()
				.createPlaybookFromPlayList(
						resourceBundle.getString("create.playbook.with.all.plays.shown.in.library"));
		// if no playbook was created, then do nothing and return
		if (fastPrintPlaybook == null)
			return;

		// set name for playbook
		fastPrintPlaybook.setPath(resourceBundle.getString("fastprint"));
		// Marked modified so the new playbook is saved with the project.
		fastPrintPlaybook.setModified(); // we need to save the Playbook

		// Save generated playbook into Proejct
		Project.getCurrent().addPlaybook(fastPrintPlaybook, false);

		// select new playbook so we display it in the playbook library
		FastDrawController.currentPlaybookLibrary().rebuild();
		// The library is rebuilt first so the new playbook is in the list before it is selected.
		FastDrawController.currentPlaybookLibrary().select(fastPrintPlaybook, true);

		// display playbook to user (user doesn't have to click the Playbook tab in the right-hand side panel when using FastPrint this way)
		FastDrawController.getUI().showPreview(false);
	}
}
