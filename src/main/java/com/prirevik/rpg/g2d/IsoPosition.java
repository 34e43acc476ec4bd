package com.prirevik.rpg.g2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public class IsoPosition implements Pool.Poolable
{

    public IsoPosition()
    {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }
    
    /**
     * x and y are the drawn position; groundX and groundY are a separate ground point.
     */
    public IsoPosition(float x, float y, float groundX, float groundY)
    {
        this.x = x;
        this.y = y;
        this.groundX = groundX;
        this.groundY = groundY;
    }
    
    /**
     * Adds the given amount to this object's position. The ground position is not changed.
     * @return This object, for chaining convenience.
     */
    public IsoPosition add(float x, float y)
    {
        this.x += x;
        this.y += y;
        return this;
    }
    
    /**
     * Adds the given amount to this object's position. The ground position is not changed.
     * @return This object, for chaining convenience.
     */
    public IsoPosition add(Vector2 amount)
    {
        this.x += amount.x;
        this.y += amount.y;
        return this;
    }
    
    public float getGroundX()
    {
        return this.groundX;
    }

    public float getGroundY()
    {
        return this.groundY;
    }

    public float getX()
    {
        return this.x;
    }

    public float getY()
    {
        return this.y;
    }

    /**
     * Resets all axes to 0.
     */
    public void reset()
    {
        this.x = 0.0f;
        this.y = 0.0f;
        this.groundX = 0.0f;
        this.groundY = 0.0f;
    }

    /**
     * groundX always follows x here, so only the ground Y can differ from the drawn position.
     */
    public void set(float x, float y, float groundY)
    {
        this.x = x;
        this.y = y;
        this.groundX = x;
        this.groundY = groundY;
    }

    /**
     * Copies all four values, ground position included, unlike add and sub.
     */
    public void set(IsoPosition position)
    {
        this.x = position.getX();
        this.y = position.getY();
        this.groundX = position.getGroundX();
        this.groundY = position.getGroundY();
    }
    
    /**
     * Subtracts the given amount from this object's position. The ground position is not changed.
     * @return This object, for chaining convenience.
     */
    public IsoPosition sub(Vector2 amount)
    {
        this.x -= amount.x;
        this.y -= amount.y;
        return this;
    }
    
    @Override
    public String toString()
    {
        // Example output: x 1, y 2.5, ground 1, 0 prints "[1.0, 2.5 : 1.0,0.0]".
        return String.format("[%.1f, %.1f : %.1f,%.1f]", this.x, this.y, this.groundX, this.groundY);
    }
    
    private float groundX;
    private float groundY;
    private float x;
    private float y;

}
