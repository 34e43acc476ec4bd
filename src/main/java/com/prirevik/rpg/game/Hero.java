package com.prirevik.rpg.game;

/**
 * A hero of the user.
 */
public class Hero {
    private String id;

    public Hero(String id) {
        this.id = id;
    }

    public String getID() {
        return this.id;
    }
}
