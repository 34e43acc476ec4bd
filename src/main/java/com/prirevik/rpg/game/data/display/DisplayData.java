package com.prirevik.rpg.game.data.display;

import com.badlogic.gdx.utils.Array;

/**
 * The display layers of a unit or object, in draw order.
 */
public class DisplayData {
    public final Array<BaseDisplayData> sortedDisplays = new Array<BaseDisplayData>();
}
