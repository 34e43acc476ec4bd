package com.prirevik.rpg.game.objects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Something in a scene: its world position on the ground, the way it faces (yaw, in degrees),
 * its team, its buffs and its Spine animation element, if it has one.
 */
public class Entity
{

    public Entity(Scene scene, int team)
    {
        this.scene = scene;
        this.team = team;
    }

    public void addBuff(Object buff)
    {
        this.buffs.add(buff);
    }

    public AnimationElement getAnimationElement()
    {
        return this.animationElement;
    }

    public Vector2 getPosition()
    {
        return this.position;
    }

    public Scene getScene()
    {
        return this.scene;
    }

    public int getTeam()
    {
        return this.team;
    }

    public float getYaw()
    {
        return this.yaw;
    }

    /**
     * True when the entity has a buff of the given class or of a subclass of it.
     */
    public boolean hasBuff(Class<?> type)
    {
        for (int i = 0; i < this.buffs.size; i++)
        {
            if (type.isInstance(this.buffs.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    public void setAnimationElement(AnimationElement animationElement)
    {
        this.animationElement = animationElement;
    }

    public void setYaw(float yaw)
    {
        this.yaw = yaw;
    }

    private AnimationElement animationElement;
    private final Array<Object> buffs = new Array<>();
    private final Vector2 position = new Vector2();
    private final Scene scene;
    private final int team;
    private float yaw;

}
