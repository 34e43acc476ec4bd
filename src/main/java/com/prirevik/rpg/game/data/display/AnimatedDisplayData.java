package com.prirevik.rpg.game.data.display;

/**
 * A frame animation from an atlas.
 */
public class AnimatedDisplayData extends BaseDisplayData {
    public String atlasPath;
}
