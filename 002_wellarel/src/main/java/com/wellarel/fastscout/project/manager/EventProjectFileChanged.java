package com.wellarel.fastscout.project.manager;

import java.io.File;

/**
 * Sent when current project file changes.
 */
public class EventProjectFileChanged extends ProjectManagerEvent
{
    /** Path to the project file. Null if project is unsaved. */
    public File fileToOpen;

    /**
     * Create an instance.
     * 
     * @param projectManager
     *            Source of event.
     * @param fileToOpen
     *            Project file to open. Null if project is unsaved.
     */
    public EventProjectFileChanged(ProjectManager projectManager, File fileToOpen)
    {
        super(projectManager);
        this.fileToOpen = fileToOpen;
    }
}
