package com.wellarel.fastscout.project.manager;

/**
 * Sent when a project dirty state changes up/down.
 */
public class EventProjectDirty extends ProjectManagerEvent
{
    /** true if project is dirty, false else */
    public boolean dirty;

    /**
     * Create an instance.
     * 
     * @param manager
     *            Source of the change.
     * @param dirty
     *            True if dirty, false otherwise.
     */
    public EventProjectDirty(ProjectManager manager, boolean dirty)
    {
        super(manager);
        this.dirty = dirty;
    }
}
