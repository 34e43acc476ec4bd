/*
 * Carries the property that changed and a previous team level. The constructor takes that level
 * for either property, VIP_LEVEL included.
 */
package com.prirevik.rpg.game.event;

/**
 * A property of the user changed.
 */
public class UserChangeEvent {
    public enum UserProperty {
        TEAM_LEVEL,
        VIP_LEVEL
    }

    private UserProperty property;
    private int prevTeamLevel;

    public UserChangeEvent(UserProperty property, int prevTeamLevel) {
        this.property = property;
        this.prevTeamLevel = prevTeamLevel;
    }

    public UserProperty getProperty() {
        return this.property;
    }

    public int getPrevTeamLevel() {
        return this.prevTeamLevel;
    }
}
