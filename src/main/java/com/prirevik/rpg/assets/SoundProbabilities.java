/*
 * Holds a per-sound float table, filled once at class load with a single entry of 1.0.
 */
package com.prirevik.rpg.assets;

import java.util.EnumMap;

public class SoundProbabilities {
    public static final EnumMap<Sounds, Float> SOUND_PROBABILITIES = new EnumMap<Sounds, Float>(Sounds.class);

    static {
        SOUND_PROBABILITIES.put(Sounds.hero_vulture_dragon_death, 1.0f);
    }
}
