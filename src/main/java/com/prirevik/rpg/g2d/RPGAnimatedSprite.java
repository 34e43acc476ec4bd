package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A sprite that shows the frames of an animation as time passes.
 */
public class RPGAnimatedSprite extends RPGSprite {
    private final Animation<TextureRegion> animation;
    private float stateTime;

    public RPGAnimatedSprite(Animation<TextureRegion> animation) {
        super(animation.getKeyFrame(0.0f));
        this.animation = animation;
    }

    /**
     * Advances the animation by delta seconds and shows its frame for that time.
     */
    public void update(float delta) {
        stateTime += delta;
        setRegion(animation.getKeyFrame(stateTime));
    }
}
