/*
 * A modal window announcing a team level up and quoting the previous level.
 */
package com.prirevik.rpg.ui.widgets;

public class TeamLevelUpWindow extends BaseModalWindow {
    public TeamLevelUpWindow(int prevTeamLevel) {
        super("Team level up! Your team was level " + prevTeamLevel + ".");
    }
}
