package com.wellarel.commons.event;

/**
 * The place to subscribe to one type of event.
 */
public interface IEventSocket<T extends IEvent> {
    void addListener(IListener<T> listener);

    void removeListener(IListener<T> listener);
}
