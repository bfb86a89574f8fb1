/*
 * Base for project events; it carries the project the event concerns, fixed at construction.
 */
package com.wellarel.fastscout.project;

import com.wellarel.commons.event.IEvent;

/**
 * Project associated event.
 */
public abstract class ProjectEvent implements IEvent {

	public final Project project;

	public ProjectEvent(Project project) {
		this.project = project;
	}
}
