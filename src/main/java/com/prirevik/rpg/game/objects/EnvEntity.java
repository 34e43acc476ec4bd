package com.prirevik.rpg.game.objects;

import com.prirevik.rpg.g2d.ParticleType;

/**
 * An entity of the environment, such as a dropped item, a door or a particle effect a skill
 * leaves behind. Its type decides how it is shown.
 */
public class EnvEntity extends Entity
{

    /**
     * particleType is the effect a PARTICLE_EFFECT entity shows; other types may pass null.
     */
    public EnvEntity(Scene scene, int team, EnvEntityType type, ParticleType particleType)
    {
        super(scene, team);
        this.type = type;
        this.particleType = particleType;
    }

    public ParticleType getParticleType()
    {
        return this.particleType;
    }

    public EnvEntityType getType()
    {
        return this.type;
    }

    private final ParticleType particleType;
    private final EnvEntityType type;

}
