package com.prirevik.rpg.game.event;

import com.badlogic.gdx.math.Vector2;
import com.prirevik.rpg.g2d.ParticleType;

/**
 * Asks for a particle effect to be spawned at a world position, mirrored when flipped.
 */
public class SpawnParticleEvent
{

    public SpawnParticleEvent(Vector2 position, ParticleType type, boolean flipped)
    {
        this.position = new Vector2(position);
        this.type = type;
        this.flipped = flipped;
    }

    public Vector2 getPosition()
    {
        return this.position;
    }

    public ParticleType getType()
    {
        return this.type;
    }

    public boolean isFlipped()
    {
        return this.flipped;
    }

    private final boolean flipped;
    private final Vector2 position;
    private final ParticleType type;

}
