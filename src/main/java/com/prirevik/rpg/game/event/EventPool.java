/*
 * Each factory builds a new event on every call; nothing is reused.
 */
package com.prirevik.rpg.game.event;

import com.badlogic.gdx.math.Vector2;
import com.prirevik.rpg.g2d.ParticleType;
import com.prirevik.rpg.game.User;
import com.prirevik.rpg.game.objects.Entity;
import com.prirevik.rpg.game.tutorial.TutorialTransition;

/**
 * Creates the game's events.
 */
public class EventPool {
    /**
     * TutorialTransitionEvent's constructor is package-private, so code outside this package
     * creates the event here and chains addData on the result.
     */
    public static TutorialTransitionEvent createTutorialTransitionEvent(User user, TutorialTransition transition) {
        return new TutorialTransitionEvent(user, transition);
    }

    /**
     * The event copies the position, so passing an entity's live position vector is fine.
     */
    public static SpawnParticleEvent createSpawnParticleEvent(Vector2 position, ParticleType type, boolean flipped) {
        return new SpawnParticleEvent(position, type, flipped);
    }

    public static EntityPlaySoundEvent createEntityPlaySoundEvent(Entity entity, String assetPath) {
        return new EntityPlaySoundEvent(entity, assetPath);
    }
}
