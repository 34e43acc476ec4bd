package com.prirevik.rpg.game.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each dispatched event to the listeners added for its class, in the order they were added.
 */
public class EventHelper {
    private static final Map<Class<?>, List<EventListener<?>>> listeners = new HashMap<Class<?>, List<EventListener<?>>>();

    public static synchronized <T> void addEventListener(Class<T> eventClass, EventListener<T> listener) {
        listeners.computeIfAbsent(eventClass, c -> new ArrayList<EventListener<?>>()).add(listener);
    }

    /**
     * Drops every listener; the game calls it when it is disposed.
     */
    public static synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    public static void dispatchEvent(Object event) {
        List<EventListener<?>> targets;
        synchronized (EventHelper.class) {
            targets = new ArrayList<EventListener<?>>(listeners.getOrDefault(event.getClass(), new ArrayList<EventListener<?>>()));
        }
        for (EventListener<?> listener : targets) {
            ((EventListener<Object>) listener).onEvent(event);
        }
    }
}
