package com.prirevik.rpg;

/**
 * Groups of assets that are downloaded apart from the game; the name is also the folder of the group.
 */
public enum AssetCategory {
    WORLD_ADDITIONAL,
    UI_DYNAMIC,
    SOUND
}
