package com.prirevik.rpg.g2d;

/**
 * How a sprite turns with what it shows; NONE keeps it upright.
 */
public enum RotationType {
    NONE
}
