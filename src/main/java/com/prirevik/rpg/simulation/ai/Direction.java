/*
 * The two facing directions that AIHelper.getDirection derives from an entity's yaw.
 */
package com.prirevik.rpg.simulation.ai;

public enum Direction
{
    LEFT,
    RIGHT,
}
