package com.prirevik.rpg.game.event;

/**
 * The legendary quest of a hero was completed.
 */
public class LegendaryQuestCompletedEvent {
    private String heroID;

    public LegendaryQuestCompletedEvent(String heroID) {
        this.heroID = heroID;
    }

    /**
     * The ID of the hero.
     */
    public String getHero() {
        return this.heroID;
    }
}
