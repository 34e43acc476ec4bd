package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.objects.Entity;

/**
 * Asks for the entity's alpha to go to a value, over the duration in seconds (at once when it is
 * not positive).
 */
public class EntityAlphaEvent extends EntityEvent
{

    public EntityAlphaEvent(Entity entity, float alpha, float duration)
    {
        super(entity);
        this.alpha = alpha;
        this.duration = duration;
    }

    public float getAlpha()
    {
        return this.alpha;
    }

    public float getDuration()
    {
        return this.duration;
    }

    private final float alpha;
    private final float duration;

}
