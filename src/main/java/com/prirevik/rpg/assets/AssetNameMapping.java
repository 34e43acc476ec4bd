package com.prirevik.rpg.assets;

import com.prirevik.rpg.network.messages.UnitType;

import java.util.HashMap;
import java.util.Map;

/**
 * Unit names used in asset file names that differ from the unit's enum name.
 */
public class AssetNameMapping {
    public static final Map<String, UnitType> UNIT_NAME_MAP = new HashMap<String, UnitType>();

    static {
        UNIT_NAME_MAP.put("wildling_archer", UnitType.NPC_WILDLING_ARCHER);
    }
}
