package com.prirevik.rpg.game.data.display;

/**
 * A Spine skeleton drawn with the regions of its atlas, at the given scale.
 */
public class SpineDisplayData extends BaseDisplayData {
    public String skeletonPath;
    public String atlasPath;
    public float scale = 1.0f;
}
