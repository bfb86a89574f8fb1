package com.wellarel.fastscout.project.manager;

import com.wellarel.fastscout.project.Project;

/**
 * Fired when project has changed.
 */
public class EventProjectChanged extends ProjectManagerEvent
{
    /** Project that changed */
    public final Project project;

    /**
     * Create an instance.
     * 
     * @param projectManager
     *            Project container manager
     * @param project
     *            Project that changed
     */
    EventProjectChanged(ProjectManager projectManager, Project project)
    {
        super(projectManager);
        this.project = project;
    }
}
