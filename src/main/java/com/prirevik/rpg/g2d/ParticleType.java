package com.prirevik.rpg.g2d;

/**
 * The particle effects. The name is the stem of the effect's .pb file in world/particles/, and each
 * effect takes its images from one atlas there.
 */
public enum ParticleType {
    HeroShadowOfSven_Skill1_Loop_Black("HeroShadowOfSven.atlas"),
    HeroShadowOfSven_Skill1_End_Door("HeroShadowOfSven.atlas"),
    HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_Loop_Black("HeroShadowOfSven.atlas"),
    HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_End_Door("HeroShadowOfSven.atlas"),
    HeroSunSeeker_Skill4_Sun_Loop("HeroSunSeeker.atlas"),
    HeroSunSeeker_Skill4_Sun_End("HeroSunSeeker.atlas");

    private static final ParticleType[] VALUES = values();

    private final String atlasName;

    private ParticleType(String atlasName) {
        this.atlasName = atlasName;
    }

    public String getName() {
        return name();
    }

    /**
     * Same as values(), without copying the array each time.
     */
    public static ParticleType[] valuesCached() {
        return VALUES;
    }

    public static String getAtlasName(ParticleType type) {
        return type.atlasName;
    }
}
