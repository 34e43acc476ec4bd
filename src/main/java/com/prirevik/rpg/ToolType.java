package com.prirevik.rpg;

/**
 * The developer tool the program runs as, if any.
 */
public enum ToolType {
    NONE,
    COMBAT_SIMULATOR
}
