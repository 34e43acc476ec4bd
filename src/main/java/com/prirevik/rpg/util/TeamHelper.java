/*
 * Tells whether an entity is on the defending team by comparing its team number with
 * DEFENDING_TEAM.
 */
package com.prirevik.rpg.util;

import com.prirevik.rpg.game.objects.Entity;

public final class TeamHelper
{

    /** Team 0 attacks, team 1 defends. */
    public static final int DEFENDING_TEAM = 1;

    private TeamHelper()
    {
    }

    public static boolean isDefendingTeam(Entity entity)
    {
        return entity.getTeam() == DEFENDING_TEAM;
    }

}
