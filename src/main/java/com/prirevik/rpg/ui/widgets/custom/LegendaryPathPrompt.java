/*
 * A modal window naming, by its ID, the hero whose legendary quest is completed.
 */
package com.prirevik.rpg.ui.widgets.custom;

import com.prirevik.rpg.game.Hero;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;

public class LegendaryPathPrompt extends BaseModalWindow {
    public LegendaryPathPrompt(Hero hero) {
        super("Legendary quest completed: " + hero.getID() + " may walk the legendary path.");
    }
}
