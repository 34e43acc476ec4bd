package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.prirevik.rpg.assets.RPGAssetManager;

/**
 * A sprite cut from an atlas that the asset manager loaded for it.
 */
public class RPGSprite extends Sprite {
    private RotationType rotationType;
    private TextureAtlas parentAtlas;

    public RPGSprite(TextureRegion region) {
        super(region);
    }

    public void setRotationType(RotationType rotationType) {
        this.rotationType = rotationType;
    }

    public void setParentAtlas(TextureAtlas parentAtlas) {
        this.parentAtlas = parentAtlas;
    }

    /**
     * Hands the atlas back to the asset manager, which unloads it once no one else uses it.
     */
    public void dispose(RPGAssetManager assetManager) {
        if (parentAtlas != null) {
            assetManager.unloadAsset(parentAtlas);
            parentAtlas = null;
        }
    }
}
