package com.prirevik.rpg.g2d;

import com.prirevik.rpg.assets.RPGAssetManager;

/**
 * Something the representation draws each frame. Renderables are sorted by draw order, the
 * higher drawn first, and dropped once they report themselves no longer alive.
 */
public interface Renderable2D
{

    void dispose(RPGAssetManager assetManager);

    float getDrawOrder();

    float getGroundX();

    float getGroundY();

    boolean isAlive();

    void render(RenderContext2D context);

    void update(RenderContext2D context, float gdxDelta, float rpgDelta);

}
