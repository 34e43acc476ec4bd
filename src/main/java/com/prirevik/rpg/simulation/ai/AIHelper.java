package com.prirevik.rpg.simulation.ai;

import com.badlogic.gdx.math.MathUtils;
import com.prirevik.rpg.game.objects.Entity;

public final class AIHelper
{

    private AIHelper()
    {
    }

    /**
     * An entity whose yaw points into the left half (between 90 and 270 degrees, either sign)
     * faces left.
     */
    public static Direction getDirection(Entity entity)
    {
        return MathUtils.cosDeg(entity.getYaw()) < 0.0f ? Direction.LEFT : Direction.RIGHT;
    }

}
