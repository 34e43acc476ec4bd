package com.prirevik.rpg.game.data.display;

/**
 * A still image from an atlas.
 */
public class StaticDisplayData extends BaseDisplayData {
    public String atlasPath;
}
