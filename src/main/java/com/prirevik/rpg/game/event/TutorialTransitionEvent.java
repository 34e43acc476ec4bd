package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.User;
import com.prirevik.rpg.game.tutorial.TransitionDataType;
import com.prirevik.rpg.game.tutorial.TutorialTransition;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tells the tutorial that the user made a transition (viewed or left a screen and so on).
 */
public class TutorialTransitionEvent {
    private User user;
    private TutorialTransition transition;
    private Map<TransitionDataType, Object> data = new EnumMap<TransitionDataType, Object>(TransitionDataType.class);

    TutorialTransitionEvent(User user, TutorialTransition transition) {
        this.user = user;
        this.transition = transition;
    }

    public TutorialTransitionEvent addData(TransitionDataType type, Object value) {
        this.data.put(type, value);
        return this;
    }

    public TutorialTransition getTransition() {
        return this.transition;
    }
}
