package com.prirevik.rpg.game;

import java.util.HashMap;
import java.util.Map;

/**
 * The user playing the game and what it owns.
 */
public class User {
    private long id;
    private Map<String, Hero> heroes = new HashMap<String, Hero>();

    public User(long id) {
        this.id = id;
    }

    public long getID() {
        return this.id;
    }

    /**
     * The user's hero with that ID; a hero the user has not met yet is added.
     */
    public Hero getHero(String heroID) {
        return this.heroes.computeIfAbsent(heroID, Hero::new);
    }
}
