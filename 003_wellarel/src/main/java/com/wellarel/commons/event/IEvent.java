package com.wellarel.commons.event;

/**
 * Marker of the events a MultiEventService delivers.
 */
public interface IEvent {
}
