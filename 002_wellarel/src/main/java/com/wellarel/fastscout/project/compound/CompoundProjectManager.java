/*
 * Manages a project that is either a SimpleProject or a MasterProject whose data is split into one
 * sub-project file per season, placed beside the master file. Sub projects load on demand into a
 * season-keyed Guava cache with soft values. When an entry is invalidated or replaced, the removal
 * listener writes a dirty sub project back through saveSubProject. Every save first writes a
 * ".save" file derived from the target path, then swaps it in with commitAndBackup, season files
 * before the master. Clearing the cache while projectDataFile is set therefore saves dirty
 * seasons.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.event.IListener;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.project.EventProjectDirty;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;
import com.wellarel.fastscout.project.manager.AbstractProjectManager;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;
import com.wellarel.fastscout.projectconverter.compoundProject.MasterFileProject;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import javax.swing.JOptionPane;

public class CompoundProjectManager extends AbstractProjectManager {
	/**
	 * Soft values let memory pressure drop unused seasons; a missing season is built by load, and
	 * a put or invalidate on an existing key passes the old value to the listener.
	 */
	private LoadingCache<String, SubProject> subProjects = CacheBuilder.newBuilder().softValues()
			.removalListener(new RemovalListener<String, SubProject>() {
				@Override
				public void onRemoval(RemovalNotification<String, SubProject> removal) {
					final SubProject subProject = removal.getValue();
					// saveSubProject runs here, on the calling thread; a collected value is null, and
					// a closed or untitled project has no file to save to.
					if (subProject != null && projectDataFile != null) {
						saveSubProject(subProject);
					}
				}
			}).build(new CacheLoader<String, SubProject>() {
				@Override
				public SubProject load(String season) throws Exception {
					return openSubProject(season);
				}

			});

	public CompoundProjectManager(String productName) {
		super(productName);
	}

	@Override
	public Project createProject(File file) throws IOException {
		// Reads the whole file into a tree first, then chooses the project type from its content.
		DataTree masterDataTree = DataTree.read(file);
		return createProject(masterDataTree);
	}

	@Override
	public Project createProject(DataTree dataTree) {
		// A MASTER_FILE node marks a compound project; otherwise the tree is expected to have a
		// "file" node and is opened as a SimpleProject.
		DataTree masterFile = dataTree.getDataTree(MasterProjectNodes.Node.MASTER_FILE.getNodeName());
		DataTree file = masterFile == null ? dataTree.getDataTree("file") : null;
		assert masterFile != null || file != null;
		Project newProject = masterFile != null ? new MasterProject(dataTree, this) : new SimpleProject(dataTree);
		return preparedProject(newProject);
	}

	@Override
	public Project createProject() {
		return preparedNewProject(new SimpleProject());
	}

	/**
	 * Clears the season cache before a new project is used; the removal listener saves dirty
	 * entries only while projectDataFile is still set.
	 */
	private Project preparedProject(Project newProject) {
		// there can never be a old subProject around
		subProjects.invalidateAll();
		return newProject;
	}

	/**
	 * Prepares a freshly created project, adding the current season for a
	 * Master Project
	 */
	private Project preparedNewProject(Project newProject) {
		// preparedProject returns its argument, so the cache is cleared before the type test. A
		// new MasterProject then gets a sub project for the season calcCurrentSeason returns,
		// registered and marked dirty by addNewSubProject.
		if (isCompoundProject(preparedProject(newProject))) {
			String currentSeason = MasterFileProject.calcCurrentSeason();
			MasterProject masterProject = (MasterProject) newProject;
			addNewSubProject(currentSeason, masterProject.getProjectWrapper(currentSeason));
		}
		return newProject;
	}

	public SubProject getSubProject(String season) throws ExecutionException {
		// Loads the season through openSubProject on a miss; Guava makes concurrent requests for
		// the same key share one load.
		return subProjects.get(season);
	}

	public SubProject getSubProjectIfPresent(String season) {
		// Never loads; returns null if the season is not cached or its value has been collected.
		return subProjects.getIfPresent(season);
	}

	/** Returns the first cached subProject in season order */
	private SubProject getLatestSeasonSubProject() {
		List<String> seasons = getSeasons();
		for (String season : seasons) {
			SubProject currentProject = getSubProjectIfPresent(season);
			if (currentProject != null) {
				return currentProject;
			}
		}
		return null;
	}

	public SubProject loadSubProject(String season, ProjectWrapper projectWrapper, DataTree data) {
		// Builds the sub project from the given tree instead of reading the season file; the put
		// replaces any cached one, and the listener saves that one if it is dirty.
		SubProject subProject = openSubProject(season, projectWrapper, data);
		subProjects.put(season, subProject);
		return subProject;
	}

	public SubProject openSubProject(String season) {
		return openSubProject(season, getMasterProject().getProjectWrapper(season), null);
	}

	private SubProject openSubProject(String season, ProjectWrapper projectWrapper, DataTree data) {
		// Requires a saved master file, because the season file path is derived from
		// projectDataFile.
		assert projectDataFile != null;

		File seasonFile = CompoundProjectHelper.createSubProjectFile(projectDataFile, season);

		return createSubProject(season, seasonFile, projectWrapper, data);
	}

	protected SubProject createSubProject(String season, File seasonFile, ProjectWrapper projectWrapper, DataTree data) {
		SubProject subProject = null;
		try {
			// A null file means a brand-new, unsaved season; the master's wrapper takes the new
			// sub project's uuid so the two stay linked.
			if (seasonFile == null) {
				subProject = new SubProject(season, projectWrapper);
				projectWrapper.setFileUUID(subProject.getFileUUID());
			} else {
				if (data != null) {
					subProject = new SubProject(data, seasonFile, season, projectWrapper);
				} else {
					subProject = new SubProject(seasonFile, season, projectWrapper);
				}
				// The master's wrapper records the season file's modification time;
				// File.lastModified gives 0 for a missing file.
				projectWrapper.setTimestamp(new Date(seasonFile.lastModified()));
			}
		} catch (IOException e) {
			String errorMsg = "Unknown";
			// The message wording depends on whether a project is already open: creating a new
			// project versus accessing an existing project's season file.
			if (!isProjectOpen()) {
				errorMsg = String.format("<html>We were unable to create part of your new project.<br><br>Error: %s<br>Creating sub-file: %s<br><br><center>Please contact support if you need further assistance.",
						e.getMessage(), season);
			} else {
				errorMsg = String.format("<html>We were unable to access part of your project \"%s\".<br><br>Error: %s<br>Accessing file: %s<br><br><center>Please contact support if you need further assistance.",
						projectDataFile.getName(), e.getMessage(), seasonFile.getName());
			}
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), errorMsg, Commons.getAppName(),
					JOptionPane.INFORMATION_MESSAGE);
		}

		// Null when an IOException occurred; by then the error has already been shown to the user.
		return subProject;
	}

	private MasterProject getMasterProject() {
		assert isProjectOpen();
		assert isCompoundProject();
		// The asserts run only with assertions enabled; otherwise a SimpleProject fails here with
		// a ClassCastException.
		return (MasterProject) project;
	}

	@Override
	public boolean isSimpleProject() {
		assert isProjectOpen();
		return isSimpleProject(project);
	}

	protected boolean isSimpleProject(Project project) {
		return project instanceof SimpleProject;
	}

	@Override
	public boolean isCompoundProject() {
		assert isProjectOpen();
		return isCompoundProject(project);
	}

	protected boolean isCompoundProject(Project project) {
		return project instanceof MasterProject;
	}

	/**
	 * The list of seasons of the master project
	 * 
	 * @return empty list for a simple project
	 */
	private List<String> getSeasons() {
		if (isSimpleProject()) {
			// A simple project has no seasons, so callers that loop over seasons do nothing.
			return Collections.EMPTY_LIST;
		}
		return getMasterProject().getSeasons();
	}

	@Override
	public boolean saveProjectAs(File saveAsFile) throws IOException {
		// An untitled project has no season files yet, so only the master is written.
		if (projectDataFile != null) {
			// copy each season file next to the new master file
			List<String> seasons = getSeasons();
			for (String season : seasons) {
				File oldSeasonFile = CompoundProjectHelper.createSubProjectFile(projectDataFile, season);
				File newSeasonFile = CompoundProjectHelper.createSubProjectFile(saveAsFile, season);

				FileChannel inputChannel = null;
				FileChannel outputChannel = null;
				try {
					// Copies the season file byte for byte; a missing source file throws before
					// the master is saved, and seasons already copied stay in place.
					inputChannel = new FileInputStream(oldSeasonFile).getChannel();
					outputChannel = new FileOutputStream(newSeasonFile).getChannel();
					outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
				} finally {
					if (inputChannel != null) {
						// Both channels are closed even when the transfer fails.
						inputChannel.close();
					}
					if (outputChannel != null) {
						outputChannel.close();
					}
				}
				// The master's wrapper takes the copy's modification time, so it matches the new
				// file rather than the old one.
				Date seasonTimestamp = new Date(newSeasonFile.lastModified());
				ProjectWrapper masterSeasonProject = getMasterProject().getProjectWrapper(season);
				masterSeasonProject.setTimestamp(seasonTimestamp);
			}
			if (isCompoundProject()) {
				// the copy no longer keeps the original uuid
				getMasterProject().setOriginalUuid(null);
			}
		}
		//Master file is always saved
		return super.saveProjectAs(saveAsFile);
	}

	@Override
	protected void saveProject(File saveToFile, Project saveProject) throws IOException {
		// save to temp files, then commit with backup
		if (saveProject.isDirty()) {
			// For a target "dir/team" the temporary master is "dir/team.save", and season names
			// are derived from it the same way as from the real path.
			File savefile = new File(saveToFile.getAbsolutePath() + ".save");
			saveProject.save(savefile);
			// Season files written next to the temporary master are committed here; a season
			// without a temporary file is left as it is on disk.
			for (String season : getSeasons()) {
				File savedSeasonFile = CompoundProjectHelper.createSubProjectFile(savefile, season);
				File newSeasonFile = CompoundProjectHelper.createSubProjectFile(saveToFile, season);
				if (savedSeasonFile.exists()) {
					commitAndBackup(newSeasonFile, savedSeasonFile);
				}
			}
			// The project is marked clean only after the master is committed; if no temporary
			// master was produced, it stays dirty.
			if (savefile.exists()) {
				commitAndBackup(saveToFile, savefile);

				// mark clean
				saveProject.setDirty(false);
			}
		}
		// Recorded in the recent-files list even when nothing was dirty and nothing was written.
		RecentFiles.recordRecentFile(saveToFile, Preferences.getNode());
	}


	/**
	 * Save this one subproject if it is dirty
	 * 
	 * @param subProject
	 */
	private void saveSubProject(SubProject subProject) {
		// Clean sub projects are skipped, so evicting an unchanged season does no file I/O.
		if (!subProject.isDirty())
			return;
		try {
			// Uses the open master's path; the removal listener calls this only while
			// projectDataFile is set.
			File saveToFile = projectDataFile;
			File savefile = new File(saveToFile.getAbsolutePath() + ".save");
			// The master project writes this season next to the temporary master name, and only
			// that season file is committed; the master file itself is not rewritten.
			getMasterProject().saveSubProject(savefile, subProject);
			String season = subProject.getSeason();
			File savedSeasonFile = CompoundProjectHelper.createSubProjectFile(savefile, season);
			File newSeasonFile = CompoundProjectHelper.createSubProjectFile(saveToFile, season);
			if (savedSeasonFile.exists()) {
				commitAndBackup(newSeasonFile, savedSeasonFile);
			}
		} catch (IOException e) {
			// Errors are reported to the user and the exception handler but not rethrown, so a
			// failed save does not abort the cache operation that triggered it.
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"<html>" + e.getClass().getName() + "<br>" + e.getMessage(), subProject.getSeason(),
					JOptionPane.ERROR_MESSAGE);
			new UnhandledExceptionHandler().uncaughtException(e);
		}
	}

	// event listeners
	private IListener eventProjectDirty = new IListener<EventProjectDirty>() {
		@Override
		public void handle(EventProjectDirty event) {
			// Re-fires the project's dirty change as the manager-level event, with this manager as
			// its source.
			eventService.fire(new com.wellarel.fastscout.project.manager.EventProjectDirty(CompoundProjectManager.this,
					event.dirty));
		}
	};

	@Override
	public void closeProject() {
		super.closeProject();
		// Runs after super.closeProject, so the file is already cleared and evicted sub projects
		// are not saved.
		subProjects.invalidateAll();
	}

	@Override
	public void setProject(Project project, File projectDataFile) {
		super.setProject(project, projectDataFile);
		// Each project set here gets the relay listener, so its dirty events reach listeners on
		// the manager.
		project.onProjectDirty().addListener(eventProjectDirty);
	}

	public SubProject addNewSubProject(String season, ProjectWrapper projectWrapper) {
		// create new project and register
		SubProject subProject = createSubProject(season, null, projectWrapper, null);
		try {
			if (isProjectOpen()) {
				List<String> seasons = getSeasons();
				seasons.remove(season);
				if (seasons.size() > 0) {
					// The new season is excluded so it is not copied from itself; the first
					// remaining season in getSeasons order is the source.
					String latestSeason = seasons.get(0);
					// initialize from latest subproject
					SubProject currentProject = getSubProject(latestSeason);
					if (currentProject != null) {
						subProject.initializeFrom(currentProject);
					}
				}
			}
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}

		// Replaces any cached sub project for this season, and the removal listener saves the old
		// one if it is dirty.
		subProjects.put(season, subProject);

		// mark for saving
		subProject.setDirty(true);

		return subProject;
	}

	@Override
	protected void afterProjectOpened() {
		// check the master file for missing subProjects
		if ((project != null && isCompoundProject() && getMasterProject() != null)) {
			CompoundProjectRecoveryManager compoundProjectRecoveryManager = new CompoundProjectRecoveryManager(
					MainApp.getInstance().getProductName());
			if (compoundProjectRecoveryManager.doMasterFileIntegrityCheck(getProjectFile(),
					getMasterProject())) {
				getMasterProject().setDirty(true);
			}
		}
		super.afterProjectOpened();
	}

	public void removeSeason(String season) {
		// Only a cached season is invalidated; invalidation runs the removal listener, which saves
		// the season if it is dirty and a file is open.
		SubProject subProject = subProjects.getIfPresent(season);
		if (subProject != null) {
			subProjects.invalidate(season);
		}
	}
}
