package com.wellarel.fastscout.project.manager;

import com.wellarel.fastscout.project.Project;

/**
 * Fired when project was successfully closed.
 */
public class EventProjectClosed extends ProjectManagerEvent
{
    /** project that was successfully closed */
    public final Project project;

    /**
     * Create an instance.
     * 
     * @param projectManager
     *            Project container manager
     * @param justClosedProject
     *            Project that was successfully closed
     */
    EventProjectClosed(ProjectManager projectManager, Project justClosedProject)
    {
        super(projectManager);
        this.project = justClosedProject;
    }
}
