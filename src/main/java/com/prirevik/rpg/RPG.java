package com.prirevik.rpg;

/**
 * Holds the running game.
 */
public class RPG {
    public static RPGMain app;
}
