/*
 * Represents one season's project, loaded from or saved to its own file and linked to a
 * ProjectWrapper that ties it to a compound project. Saving writes this project's data and then
 * has the wrapper save to the same file. Marking it dirty or clean also reports the state to the
 * wrapper's master project, and root lookup and the FastShare strategy both go through the
 * wrapper.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.fastshare.SubProjectFastShareStrategy;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.simple.SimpleProject;

import java.io.File;
import java.io.IOException;

/**
 * Subproject.
 * 
 */
public class SubProject extends SimpleProject {
	private File file;
	private String season;

	/**
	 * Creates a Project from a File on disk
	 * 
	 * @throws java.io.IOException
	 */
	public SubProject(File file, String season, ProjectWrapper projectWrapper) throws IOException {
		this(DataTree.read(file), file, season, projectWrapper);
	}

	private ProjectWrapper projectWrapper;

	/**
	 * Creates a Project from an already loaded DataTree
	 * 
	 * @throws java.io.IOException
	 */
	public SubProject(DataTree dataTree, File file, String season, ProjectWrapper projectWrapper) throws IOException {
		super(dataTree);
		this.file = file;
		this.season = season;
		this.projectWrapper = projectWrapper;
	}

	public SubProject(String season, ProjectWrapper projectWrapper) throws IOException {
		super();
		this.season = season;
		this.projectWrapper = projectWrapper;
	}

	/**
	 * Save operation.
	 * 
	 * @param dataTreeFile
	 *            -- file for saving.
	 * @throws java.io.IOException
	 */
	public void save(File dataTreeFile) throws IOException {
		super.save(dataTreeFile);

		// compound project update its properties as well.
		projectWrapper.save(dataTreeFile);

		// The dirty flag is cleared only after both writes succeed, so an IOException from either
		// leaves it set.
		setDirty(false);
	}

	public void save() throws IOException {
		// Only the constructors given a File set it, and the season-only constructor leaves it
		// null, so use save(File) there.
		assert (file != null);
		save(file);
	}

	public String getSeason() {
		return season;
	}

	public ProjectWrapper getProjectWrapper() {
		return projectWrapper;
	}

	public Project setDirty(boolean dirty) {
		if (projectWrapper != null) {
			projectWrapper.getMasterProject().setSubProjectDirty(dirty, this);
		}
		return super.setDirty(dirty);
	}

	public SubProjectFastShareStrategy getFastShareStrategy() {
		return new SubProjectFastShareStrategy(getProjectWrapper());
	}

	public File getFile() {
		return file;
	}

	public Project getRootProject() {
		return projectWrapper.getRootProject();
	}
}
