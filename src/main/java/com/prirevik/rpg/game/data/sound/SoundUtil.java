/*
 * Static helper, never instantiated, that returns a Spine listener playing sounds for one entity.
 * Matching events become EntityPlaySoundEvents, dispatched through EventHelper and carrying the
 * asset path of the Sounds constant.
 */
package com.prirevik.rpg.game.data.sound;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.prirevik.common.a.EnumUtil;
import com.prirevik.rpg.assets.Sounds;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.EventPool;
import com.prirevik.rpg.game.objects.Entity;

public final class SoundUtil
{

    private SoundUtil()
    {
    }

    /**
     * A Spine event named "sound" whose string names a sound plays it for the entity. Other events
     * are ignored.
     */
    public static AnimationState.AnimationStateListener getBaseSound(final Entity entity)
    {
        return new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event)
            {
                // Event names are compared exactly, so "Sound" or "sound " is ignored.
                if (event.getData().getName().equals("sound"))
                {
                    Sounds sound = EnumUtil.tryValueOf(Sounds.class, event.getString(), null);
                    if (sound != null)
                    {
                        // Dispatch is synchronous: EventHelper calls each listener before this
                        // returns, inside the animation update.
                        EventHelper.dispatchEvent(EventPool.createEntityPlaySoundEvent(entity, sound.getAsset()));
                    }
                }
            }
        };
    }

}
