package com.prirevik.a.a;

/**
 * Listener for one message class received from the game server.
 */
public interface MessageListener<T> {
    void onReceive(Connection sender, T message);
}
