/*
 * Gives the renderables of one representation a shared TweenManager and background skew matrix.
 * When the class loads, it registers the Universal Tween Engine accessors that read and write an
 * entity renderable's scale and alpha and a Vector2's coordinates. A tween started with one of the
 * type constants reaches EntityRenderableAccessor, which maps it to the renderable's getters and
 * setters.
 */
package com.prirevik.rpg.g2d;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/**
 * Holds what the renderables of one representation share: the tween manager that animates them
 * and the skew of the background, which clip lines follow.
 */
public class RepresentationManager
{

    /** Tween types: uniform scale, alpha, and scale x and y (on a Vector2: x and y). */
    public static final int SCALE = 2;
    public static final int ALPHA = 3;
    public static final int SCALE_XY = 4;

    /**
     * Registration is global to the Tween class and runs once, when this class is first loaded,
     * not once per instance.
     */
    static
    {
        Tween.registerAccessor(GenericEntityRenderable.class, new EntityRenderableAccessor());
        Tween.registerAccessor(Vector2.class, new Vector2Accessor());
    }

    public RepresentationManager(Matrix4 backgroundSkew)
    {
        this.backgroundSkew = backgroundSkew;
    }

    public Matrix4 getBackgroundSkew()
    {
        return this.backgroundSkew;
    }

    public TweenManager getTweenManager()
    {
        return this.tweenManager;
    }

    private final Matrix4 backgroundSkew;
    /**
     * Nothing in this class calls update on the manager, so whoever owns it must advance it for
     * tweens to run.
     */
    private final TweenManager tweenManager = new TweenManager();

    static class EntityRenderableAccessor implements TweenAccessor<GenericEntityRenderable>
    {

        @Override
        public int getValues(GenericEntityRenderable target, int tweenType, float[] values)
        {
            // Returns how many values it filled: 1 for SCALE and ALPHA, 2 for SCALE_XY. SCALE
            // reads only scale.x, so a renderable with x 2 and y 1 tweened with SCALE ends up set
            // uniformly.
            switch (tweenType)
            {
                case SCALE:
                    values[0] = target.getScale().x;
                    return 1;
                case ALPHA:
                    values[0] = target.getAlpha();
                    return 1;
                case SCALE_XY:
                    values[0] = target.getScale().x;
                    values[1] = target.getScale().y;
                    return 2;
                default:
                    // Any other type constant is rejected rather than tweening nothing.
                    throw new IllegalArgumentException("Unknown tween type " + tweenType);
            }
        }

        @Override
        public void setValues(GenericEntityRenderable target, int tweenType, float[] values)
        {
            switch (tweenType)
            {
                case SCALE:
                    target.setScale(values[0]);
                    break;
                case ALPHA:
                    target.setAlpha(values[0]);
                    break;
                case SCALE_XY:
                    target.setScale(values[0], values[1]);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown tween type " + tweenType);
            }
        }

    }

    static class Vector2Accessor implements TweenAccessor<Vector2>
    {

        @Override
        public int getValues(Vector2 target, int tweenType, float[] values)
        {
            // The tween type is ignored, so every Vector2 tween moves both x and y.
            values[0] = target.x;
            values[1] = target.y;
            return 2;
        }

        @Override
        public void setValues(Vector2 target, int tweenType, float[] values)
        {
            target.set(values[0], values[1]);
        }

    }

}
