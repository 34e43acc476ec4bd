package com.prirevik.rpg.assets;

import com.prirevik.rpg.network.messages.UnitType;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which units ship inside the game; the assets of all others come with the WORLD_ADDITIONAL download.
 */
public class ExternalContentHelper {
    private static final Set<UnitType> INTERNAL_UNITS = EnumSet.of(UnitType.CRIMSON_WITCH, UnitType.NPC_WILDLING_ARCHER,
            UnitType.SHADOW_OF_SVEN, UnitType.SUN_SEEKER);

    public static Set<UnitType> getInternalUnits() {
        return INTERNAL_UNITS;
    }

    /**
     * The atlas of the last unit that is not internal, e.g. "world/units/orc.atlas".
     */
    public static String getLastUnitAssetPath() {
        UnitType last = null;
        for (UnitType type : UnitType.values()) {
            if (!INTERNAL_UNITS.contains(type)) {
                last = type;
            }
        }
        return "world/units/" + last.name().toLowerCase(Locale.US) + ".atlas";
    }
}
