/*
 * Listener exceptions stop publish and reach the caller as IllegalStateException, whereas
 * Atlassian's publisher logs them and continues.
 */
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Atlassian's event publisher: hands a published event to the {@link EventListener}
 * methods of every registered listener whose parameter accepts it.
 */
public class EventPublisher {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(final Object listener) {
        listeners.add(listener);
    }

    public void unregister(final Object listener) {
        listeners.remove(listener);
    }

    public void publish(final Object event) {
        for (final Object listener : listeners) {
            for (final Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
