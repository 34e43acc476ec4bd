package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.objects.Entity;

/**
 * Asks for a sound to be played for an entity.
 */
public class EntityPlaySoundEvent extends EntityEvent
{

    public EntityPlaySoundEvent(Entity entity, String assetPath)
    {
        super(entity);
        this.assetPath = assetPath;
    }

    public String getAssetPath()
    {
        return this.assetPath;
    }

    private final String assetPath;

}
