package com.wellarel.fastscout.project.manager;

import com.wellarel.commons.event.IEvent;

/**
 * Base class for events sent by a {@link ProjectManager}. Contains a reference
 * to the project manager.
 */
abstract class ProjectManagerEvent implements IEvent
{
    /** Last manager that sent an event. Never null. */
    public final ProjectManager projectManager;

    /**
     * Create an instance.
     * 
     * @param projectManager
     *            Last manager that sent an event. Must be non-null.
     */
    ProjectManagerEvent(ProjectManager projectManager)
    {
        this.projectManager = projectManager;
    }

}
