package com.prirevik.rpg.game.objects;

/**
 * The scene entities act in. While a hero casts, the scene freezes and the others are darkened.
 */
public class Scene
{

    public boolean isCastingFreeze()
    {
        return this.castingFreeze;
    }

    public void setCastingFreeze(boolean castingFreeze)
    {
        this.castingFreeze = castingFreeze;
    }

    private boolean castingFreeze;

}
