/*
 * Callback that EventHelper invokes for each dispatched event of its registered class.
 */
package com.prirevik.rpg.game.event;

public interface EventListener<T> {
    void onEvent(T event);
}
