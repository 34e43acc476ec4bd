package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.User;
import com.prirevik.rpg.game.tutorial.TutorialTransition;

/**
 * Creates the game's events.
 */
public class EventPool {
    public static TutorialTransitionEvent createTutorialTransitionEvent(User user, TutorialTransition transition) {
        return new TutorialTransitionEvent(user, transition);
    }
}
