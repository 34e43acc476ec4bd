package com.prirevik.a.a;

/**
 * Listener for one message class received from the game server.
 */
public interface h<T> {
    void onReceive(e_2 sender, T message);
}
