/*
 * Static helper, never instantiated, that links an entity's Spine animation to particle effects.
 * Once the returned listener is added to an AnimationState, it turns each matching event into a
 * SpawnParticleEvent dispatched through EventHelper.
 */
package com.prirevik.rpg.game.data.display;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.prirevik.common.a.EnumUtil;
import com.prirevik.rpg.g2d.ParticleType;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.EventPool;
import com.prirevik.rpg.game.objects.Entity;
import com.prirevik.rpg.simulation.ai.AIHelper;
import com.prirevik.rpg.simulation.ai.Direction;

public final class VFXUtil
{

    private VFXUtil()
    {
    }

    /**
     * A Spine event named "vfx" whose string names a particle type spawns that effect at the
     * entity, mirrored when it faces left. Other events are ignored.
     */
    public static AnimationState.AnimationStateListener getBaseVFX(final Entity entity)
    {
        return new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event)
            {
                if (event.getData().getName().equals("vfx"))
                {
                    // Looks up the event's string by enum name; a null result skips the event.
                    ParticleType type = EnumUtil.tryValueOf(ParticleType.class, event.getString(), null);
                    if (type != null)
                    {
                        // The position is read when the event fires, and SpawnParticleEvent copies
                        // it, so the entity's later movement does not shift the effect.
                        EventHelper.dispatchEvent(EventPool.createSpawnParticleEvent(entity.getPosition(), type,
                                AIHelper.getDirection(entity) == Direction.LEFT));
                    }
                }
            }
        };
    }

}
