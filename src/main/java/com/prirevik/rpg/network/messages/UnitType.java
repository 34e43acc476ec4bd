package com.prirevik.rpg.network.messages;

/**
 * The units of the game.
 */
public enum UnitType {
    CRIMSON_WITCH,
    NPC_WILDLING_ARCHER,
    SHADOW_OF_SVEN,
    SUN_SEEKER,
    DARK_DRAKE,
    ORC
}
