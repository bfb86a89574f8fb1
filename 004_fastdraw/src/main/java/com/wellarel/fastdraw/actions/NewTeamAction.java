package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Ask user for a team and add it to the list
 * 
 * @see NewSeriesAction, which is the identical.
 */
public class NewTeamAction extends Action {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	String message = resourceBundle.getString("organize.your.fastdraw.play.library.by.i.team.i");
	Component comp;

	public NewTeamAction() {
	}

	public NewTeamAction(Component comp) {
		this.comp = comp;
	}

	public NewTeamAction(String message) {
		this.message = message;
	}

	public NewTeamAction(Component comp, String message) {
		this.comp = comp;
		this.message = message;
	}

	@Override
	protected void doAction() {
		String s = (String) JOptionPane.showInputDialog(comp != null ? comp
				: FastDrawController.getUI().getFrame(), message, Commons.getAppName(),
				JOptionPane.PLAIN_MESSAGE, null, null, "");
		// Null means the dialog was cancelled; blank input is ignored, and the label is stored
		// trimmed.
		if (s != null && s.trim().length() > 0) {
			// make the new team match the user's name
			final LabelSet.Label team = Project.getCurrent().getTeamSet().add(
					s.trim());
			// Marks the project dirty so the new label is saved.
			Project.getCurrent().setDirty(true); // we need to save this label

			// rebuild the team filter
			FastDrawController.currentPlayLibrary().updateTeamFilter();

			// select the new team if the sport module asks for it
			if (SportModule.getCurrent().isFilterChangedOnNewTeamSeries())
				FastDrawController.currentPlayLibrary().selectTeam(team);
		}
	}

	// only enabled if there is a current Project
	@Override
	protected boolean isDoable() {
		// doAction calls Project.getCurrent() with no null check, so it relies on this guard.
		return Project.getCurrent() != null;
	}
}
