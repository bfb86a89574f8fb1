package com.wellarel.fastscout.project.manager;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.fastscout.project.Project;

import java.io.File;
import java.io.IOException;

/**
 * Project manager is an object that manages the currently open project.
 */
public interface ProjectManager
{

    /**
     * (Re)set the current open project.
     * 
     * @param project
     *            Set current project to this new value
     * @param projectFile
     *            Source file of the new project.
     */
    public void setProject(Project project,
                           File projectFile);

    /**
     * Return the currently open project, or null if there is none.
     */
    public Project getProject();

    /**
     * Create the project from the project file input. Factory method. The
     * resulting project type may depend on the project manager, versus number
     * of teams.
     * 
     * @param fileToOpen
     *            File to determine type.
     * @return Newly create Simple project, or Compound project, or null.
     *         Project type is at the discretion of the implementor. It may
     *         depend on incoming file type or complexity of data file.
     * @throws IOException
     *             if file does not exist.
     */
    Project createProject(File fileToOpen)
            throws IOException;

    /**
     * Create the project from data in the passed-in data tree. Factory method.
     * The resulting project type may depend on the project manager. For
     * example, simple vs compound uses different direct parents.
     * 
     * @param inputDataTree
     *            Data tree with which to initialize the project.
     * @return Newly creates Project with contents from input data tree. Project
     *         type is at the discretion of the implementor. It may depend on
     *         incoming file type or complexity of data tree. Null shall be
     *         returned if the incoming data tree could not be read into a
     *         Project object.
     */
    Project createProject(DataTree inputDataTree);

    /**
     * Create a new, empty project of the appropriate type, as determined by the
     * project manager (e.g. does it support multiple teams?). NOT TITLED!
     * 
     * @return a new, empty project.
     */
    Project createProject();

    /**
     * Whether there is project ready for viewing and editing.
     */
    public boolean isProjectOpen();

    /**
     * Whether currently open project is dirty.
     */
    public boolean isProjectDirty();

    /**
     * Whether currently open project is a compound project
     */
    boolean isCompoundProject();

    /**
     * Whether currently open project is a simple project
     */
    boolean isSimpleProject();

    /**
     * Return current project's file, or null if current project is unsaved.
     * Unsaved is the same as untitled.
     */
    public File getProjectFile();

    /**
     * Return current project's file name, or "Untitled" if current project is
     * unsaved.
     */
    public String getProjectFileName();

    /**
     * Close any entities associated with a project in preparation for opening a
     * project or exiting the app.
     */
    public void closeProject();

    /**
     * Opens a project in the main window.
     * 
     * @param openProject
     *            Project to open
     * @param projectFile
     *            Project file to open
     * @return true for project opened, else false.
     */
    public boolean openProject(Project openProject,
                               File projectFile);

    /**
     * Opens a project from a file in the main window.
     * 
     * @param fileToOpen
     *            Project file to open
     * @return true for project opened, else false.
     */
    public boolean openProject(File fileToOpen)
            throws IOException;

    /**
     * Save the current project to its current file. No prompting by client
     * code, but may prompt if a lock file is needed to opened the file.
     * Resulting project will not be dirty.
     * 
     * @return true for success, false for cancelation (probably only a compound
     *         project manager will cancel because the save was interrupted by
     *         lock or save-as prompts)
     */
    boolean saveProject()
            throws IOException;

    /**
     * Close the open project and save a new project over it. This method is
     * responsible for prompting or downgrading according to implementation.
     * Resulting project will not be dirty.
     * 
     * @param newData
     *            new data to replace open project
     * @param targetFile
     *            if saving to a file, the target file to use
     * @return true for success, false for cancelation (probably only a compound
     *         project manager will cancel because the replace was interrupted
     *         by lock or save-as prompts)
     */
    boolean replaceProject(Project newData,
                           File targetFile)
            throws IOException;

    /**
     * Save the current project to its current file. Unlike
     * {@link #saveProject()}, this saves regardless of the dirty state.
     * Resulting project will not be dirty.
     */
    void doSaveProject()
            throws IOException;

    /**
     * Save project to a new file, which becomes the current project file.
     * 
     * @return true for success, false for cancelation.
     */
    public boolean saveProjectAs(File saveAsFile)
            throws IOException;

    /**
     * Return the socket on which Project File Changed events are fired.
     * 
     * @return the socket. Never null.
     */
    public IEventSocket<EventProjectFileChanged> onProjectFileChanged();

    /**
     * Return the socket on which Project Changed events are fired.
     * 
     * @return the socket. Never null.
     */
    public IEventSocket<EventProjectChanged> onProjectChanged();

    /**
     * Return the socket on which Project Dirty events are fired.
     * 
     * @return the socket. Never null.
     */
    public IEventSocket<EventProjectDirty> onProjectDirty();

    /**
     * Return the socket on which Project Closed events are fired.
     * 
     * @return the socket. Never null.
     */
    public IEventSocket<EventProjectClosed> onProjectClosed();
}
