package com.prirevik.rpg.game.data.campaign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Campaign figures worked out from the user's state.
 */
public class CampaignStats {
    /**
     * Item ID -> the campaign stages that drop it, for the user's current team level.
     */
    private static final Map<String, List<String>> itemLootSources = new HashMap<String, List<String>>();

    public static void clearItemLootSources() {
        itemLootSources.clear();
    }
}
