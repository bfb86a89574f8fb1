package com.wellarel.fastscout.project;

/**
 * Event that is fired when project dirty state has changed.
 */
public class EventProjectDirty extends ProjectEvent {

	/**
	 * The new dirty state carried by the event.
	 */
	public boolean dirty;

	public EventProjectDirty(Project project, boolean dirty) {
		super(project);
		this.dirty = dirty;
	}

}
