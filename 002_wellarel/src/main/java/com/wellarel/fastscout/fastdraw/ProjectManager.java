/*
 * Loads FastDraw projects from files, caches them by file, and returns one only when its sport
 * matches the sport of the FastScout team. getProject reloads a cached project when its file is
 * newer than the loaded copy, and warns the user on a fresh load that has the wrong sport. It then
 * sets the result, or null, as FastDraw's current project. getLastFastDrawFile picks the first
 * readable file from FastDraw's recent-files list, and getLastFastDrawProject chains the two
 * methods and turns any failure into null.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.fastdraw.DesktopLicenseAdaptor;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.MyTeamManager;

import java.io.File;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class ProjectManager {

	/**
	 * Cache of loaded projects keyed by file; a project of the wrong sport is cached too, but
	 * getProject still returns null for it.
	 */
	private static HashMap<File, Project> fdProjects = new HashMap<File, Project>();
	/**
	 * Indexed by the ordinal of the team's sport, each entry holds the FastDraw Sport ordinal the
	 * project must match, so a team sport with ordinal 1 needs a BASKETBALL project. An entry of
	 * -1 never equals an ordinal, so for those sports getProject always returns null.
	 */
	private static int[] sportMap = { -1, Sport.BASKETBALL.ordinal(), Sport.FOOTBALL.ordinal(),
			Sport.HOCKEY.ordinal(), Sport.FIELDHOCKEY.ordinal(), Sport.SOCCER.ordinal(), Sport.LACROSSE.ordinal(),
			Sport.RUGBY.ordinal(), Sport.TENNIS.ordinal(), Sport.VOLLEYBALL.ordinal(), -1 };

	/**
	 * Method to get the FastDraw project given the file.
	 * 
	 * @param file
	 *            File for FastDraw project.
	 * @return Project for FastDraw
	 * @throws Exception
	 *             If there is an error creating the project.
	 */
	public static Project getProject(File file) throws Exception {
		Project p = fdProjects.get(file);
		// A project loaded earlier is reused unless the file changed on disk after it was read.
		if (p == null || (p.getFileLastModified() < file.lastModified())) {
			p = Project.load(file, new DesktopLicenseAdaptor() {

				@Override
				protected boolean checkOverride(String salesforceId) {
					com.wellarel.fastscout.project.Project fsProject = MainApp.getProject();
					if (fsProject != null) {
						MyTeamManager teamManager = fsProject.getMyTeamManager();
						// Ids already affiliated with the team are accepted without the inherited
						// check, and an id that passes that check is added so later checks for it
						// skip the check.
						if (teamManager.getAffiliatedAccounts().contains(salesforceId)) {
							return true;
						} else {
							boolean override = super.checkOverride(salesforceId);
							if (override) {
								teamManager.addAffiliatedAccount(salesforceId);
							}
							return override;
						}
					} else {
						return false;
					}
				}

				public void projectLoaded(Project project) {
					// Do nothing.
				}

			});
			// The warning appears only when the project is loaded, not on later calls that are
			// served from the cache.
			if (p.getSport().ordinal() != sportMap[MainApp.getInstance().getMyTeamManager().getSport().ordinal()]) {
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
						"The current FastDraw project is for a different sport.  Please run FastDraw and select your "
								+ MainApp.getInstance().getMyTeamManager().getSport() + " project.",
						"FastDraw", JOptionPane.ERROR_MESSAGE);
			}
			fdProjects.put(file, p);
			p.loadPlaybooks(false);
		}
		// Applies to cached and fresh projects alike, so a mismatched project yields null, and
		// null then becomes the current project.
		if (p.getSport().ordinal() != sportMap[MainApp.getInstance().getMyTeamManager().getSport().ordinal()]) {
			p = null;
		}
		Project.forceCurrent(p);
		return p;
	}

	/**
	 * Method to get the last FastDraw project.
	 * 
	 * @return Project for FastDraw.
	 */
	public static Project getLastFastDrawProject() {
		try {
			return getProject(getLastFastDrawFile());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Method to get the last FastDraw file.
	 * 
	 * @return File object for the last FastDraw project.
	 */
	public static File getLastFastDrawFile() {
		Preferences prefs = ProgramSettings.getPreferences();
		String[] files = RecentFiles.getRecentFiles(prefs);
		// Returns the first existing, readable entry in recent-files order, or null if there is
		// none.
		for (String filename : files) {
			File f = new File(filename);
			if (f.exists() && f.canRead()) {
				return f;
			}
		}
		return null;
	}
}
