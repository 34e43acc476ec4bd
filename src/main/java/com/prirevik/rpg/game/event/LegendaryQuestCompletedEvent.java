package com.prirevik.rpg.game.event;

/**
 * The legendary quest of a hero was completed.
 */
public class LegendaryQuestCompletedEvent {
    private String hero;

    public LegendaryQuestCompletedEvent(String hero) {
        this.hero = hero;
    }

    /**
     * The ID of the hero.
     */
    public String getHero() {
        return this.hero;
    }
}
