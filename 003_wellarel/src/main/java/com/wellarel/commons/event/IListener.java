package com.wellarel.commons.event;

/**
 * Receives the events of one type.
 */
public interface IListener<T extends IEvent> {
    /**
     * Runs on the firing thread. An exception thrown here stops delivery to the remaining
     * listeners.
     */
    void handle(T event);
}
