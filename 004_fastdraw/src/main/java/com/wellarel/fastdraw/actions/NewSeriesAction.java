package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Ask user for a series and add it to the list
 * 
 * @see NewTeamAction, which is the identical.
 */
public class NewSeriesAction extends Action {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	String message;
	Component comp;

	public NewSeriesAction() {
	}

	public NewSeriesAction(Component comp) {
		this.comp = comp;
	}

	public NewSeriesAction(String message) {
		this.message = message;
	}

	public NewSeriesAction(Component comp, String message) {
		this.comp = comp;
		this.message = message;
	}

	@Override
	protected void doAction() {
		// The default text is built lazily and kept, so later runs reuse it; the series word fills
		// all three placeholders.
		if (message == null)
			message = MessageFormat.format(
					resourceBundle.getString("allows.you.to.group.similar.plays"),
					SportModule.getCurrent().getSeriesText(), SportModule.getCurrent().getSeriesText(),
					SportModule.getCurrent().getSeriesText());

		String s = (String) JOptionPane.showInputDialog(comp != null ? comp
				: FastDrawController.getUI().getFrame(), message, Commons.getAppName(),
				JOptionPane.PLAIN_MESSAGE, null, null, "");
		// Null means the dialog was cancelled; blank input is ignored, and the label is stored
		// trimmed.
		if (s != null && s.trim().length() > 0) {
			// make the new series match the user's name
			final LabelSet.Label series = Project.getCurrent().getSeriesSet().add(
					s.trim());
			// Marks the project dirty so the new label is saved.
			Project.getCurrent().setDirty(true); // we need to save this label

			// rebuild the series filter
			FastDrawController.currentPlayLibrary().updateSeriesFilter();

			// select the new series if the sport module asks for it
			if (SportModule.getCurrent().isFilterChangedOnNewTeamSeries())
				FastDrawController.currentPlayLibrary().selectSeries(series);
		}
	}

	@Override
	// only enabled if there is a current Project
	protected boolean isDoable() {
		return Project.getCurrent() != null;
	}
}
