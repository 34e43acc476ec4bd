package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.objects.Entity;

/**
 * An event about one entity; an entity renderable hears those of its own entity.
 */
public abstract class EntityEvent
{

    protected EntityEvent(Entity entity)
    {
        this.entity = entity;
    }

    public Entity getEntity()
    {
        return this.entity;
    }

    private final Entity entity;

}
