package com.wellarel.commons.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events of a base type to the listeners of each event class: an event fired goes to the
 * listeners of its own class and of every superclass up to the base type, on the firing thread.
 */
public class MultiEventService<T extends IEvent> {

    private final Class<T> baseType;
    /**
     * A concurrent map lets sockets be created while another thread fires.
     */
    private final Map<Class<?>, Socket<?>> sockets = new ConcurrentHashMap<Class<?>, Socket<?>>();

    public MultiEventService(Class<T> baseType) {
        this.baseType = baseType;
    }

    @SuppressWarnings("unchecked")
    public <E extends T> IEventSocket<E> getSocket(Class<E> type) {
        // One socket per exact class: the same class always returns the same socket.
        return (IEventSocket<E>) sockets.computeIfAbsent(type, t -> new Socket<E>());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void fire(T event) {
        // Only the superclass chain is walked, not implemented interfaces. For C extends B extends
        // base A, listeners of C hear the event first, then B, then A.
        for (Class<?> c = event.getClass(); c != null && baseType.isAssignableFrom(c); c = c.getSuperclass()) {
            Socket socket = sockets.get(c);
            if (socket != null) {
                // Iteration runs over a snapshot, so listeners added or removed during delivery
                // take effect from the next fire.
                for (Object l : socket.listeners) {
                    ((IListener) l).handle(event);
                }
            }
        }
    }

    private static class Socket<E extends IEvent> implements IEventSocket<E> {
        private final List<IListener<E>> listeners = new CopyOnWriteArrayList<IListener<E>>();

        public void addListener(IListener<E> listener) {
            // Duplicates are kept: a listener added twice is called twice, and remove drops one
            // occurrence.
            listeners.add(listener);
        }

        public void removeListener(IListener<E> listener) {
            listeners.remove(listener);
        }
    }
}
