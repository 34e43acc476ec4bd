package com.prirevik.rpg.game.data.display;

/**
 * Display data helpers.
 */
public class DisplayDataUtil {
    /**
     * Stands for "nothing to display"; it is never loaded.
     */
    public static final DisplayData NULL_DATA = new DisplayData();
}
