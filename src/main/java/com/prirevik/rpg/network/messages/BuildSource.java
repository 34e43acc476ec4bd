package com.prirevik.rpg.network.messages;

/**
 * The store a build of the game comes from.
 */
public enum BuildSource {
    GOOGLE
}
