/*
 * Shows a modal dialog in which the user checks plays from a FastDraw project's play library, and
 * restores and saves that library's last selections through FastDraw program preferences. The
 * constructor makes the project current and clears all play checks. It then restores the saved
 * season, tabs, team and series, and blocks in setVisible until an OK click, a Cancel click or a
 * window close disposes the dialog. On return the caller reads ok and the checked plays from
 * viewer, while dispose writes the team, series and season back under keys that include the
 * project's UUID.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class PlaySelectorDialog extends JDialog {

	public PlayViewer viewer = new PlayViewer();
	JButton okButton = new JButton("Insert Checked Plays Into Document");
	JButton cancelButton = new JButton("Cancel");

	/**
	 * True only when the dialog was closed with the OK button; Cancel and the window close button
	 * leave it false.
	 */
	public boolean ok = false;

	public PlaySelectorDialog(Frame owner, Project project) throws Exception {
		super(owner, "Select FastDraw Plays", true);

		Project.forceCurrent(project);
		// Starts each session with nothing checked, so only plays checked in this dialog count.
		project.setAllPlaysChecked(false);

		FastDrawController.currentPlayLibrary().updateStructure();

		// Restore Preferences
		Preferences prefs = ProgramSettings.getPreferences();
		String projUuid = project.getUUID();

		FastDrawController.currentPlayLibrary().selectSeason(prefs.getInt("season", 0));

		// Each restore step is guarded on its own, so a stored index or UUID that no longer fits
		// the library leaves that one selection at its default without stopping the others.
		try {
			FastDrawController.currentPlayLibrary().setBuildingBlockTab(prefs.getInt("buildingBlock", 0));
		} catch (Exception e1) {
		}
		try {
			FastDrawController.currentPlayLibrary().setCategoryTab(prefs.getInt("category", 0));
		} catch (Exception e1) {
		}
		try {
			// The key includes the project UUID, so each project keeps its own last team and
			// series; with no stored value the lookup is given null.
			FastDrawController.currentPlayLibrary()
					.selectTeam(project.getTeamSet().getByUUID(prefs.get("last.team." + projUuid, null)));
		} catch (Exception e1) {
		}
		try {
			FastDrawController.currentPlayLibrary()
					.selectSeries(project.getSeriesSet().getByUUID(prefs.get("last.series." + projUuid, null)));
		} catch (Exception e1) {
		}

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = true;
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});

		FlowPanel buttonBar = new FlowPanel(1, 20, 10, okButton, cancelButton);
		JInsetPanel content = new BorderPanel();
		content.setBackground(Color.white);
		content.add(this.viewer, BorderLayout.CENTER);
		content.add(buttonBar, BorderLayout.SOUTH);

		getContentPane().add(content);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setSize(900, 600);
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers the dialog on its screen; for a 1920x1080 screen at origin this gives x =
		// (1920-900)/2 = 510 and y = (1080-600)/2 = 240.
		setLocation(screen.x + (screen.width - this.getWidth()) / 2, screen.y + (screen.height - this.getHeight()) / 2);
		// Because the dialog is modal, this call returns only after the dialog is disposed, so the
		// constructor finishes with the user's choice in place.
		setVisible(true);
	}

	@Override
	public void dispose() {
		// Saves the selections before the viewer unregisters itself as the current FastDraw UI.
		flushSessionState();
		viewer.dispose();
		super.dispose();
	}

	void flushSessionState() {
		Preferences prefs = ProgramSettings.getPreferences();
		String projUuid = Project.getCurrent().getUUID();

		// If no team is selected the lookup throws, and an empty string is stored instead, so the
		// next restore finds no team.
		try {
			prefs.put("last.team." + projUuid, FastDrawController.currentPlayLibrary().getSelectedTeam().getUUID());
		} catch (Exception e1) {
			prefs.put("last.team." + projUuid, "");
		}
		try {
			prefs.put("last.series." + projUuid, FastDrawController.currentPlayLibrary().getSelectedSeries().getUUID());
		} catch (Exception e1) {
			prefs.put("last.series." + projUuid, "");
		}
		prefs.putInt("season", FastDrawController.currentPlayLibrary().getSelectedSeason());
		try {
			prefs.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
