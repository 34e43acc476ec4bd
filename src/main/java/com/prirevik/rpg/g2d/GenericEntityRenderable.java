/*
 * Renders an entity as an ordered list of layers, each a sprite, an animated sprite or a Spine
 * skeleton, and keeps them in step with the entity. The addDisplay overloads append layers, and
 * that list order is the draw order. update centres sprite layers on the entity's isometric
 * position each frame. render draws the layers between the background particles and the entity and
 * foreground particles, swapping in a special shader while the entity is petrified or the scene is
 * in a casting freeze. Skeletons are placed by temporarily changing the batch's projection matrix,
 * and scale and alpha changes are pushed to every layer.
 */
package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.prirevik.rpg.PerfStats;
import com.prirevik.rpg.assets.RPGAssetManager;
import com.prirevik.rpg.game.buff.CastingFreeze;
import com.prirevik.rpg.game.buff.StoneBuff;
import com.prirevik.rpg.game.data.display.VFXUtil;
import com.prirevik.rpg.game.data.sound.SoundUtil;
import com.prirevik.rpg.game.objects.AnimationElement;
import com.prirevik.rpg.game.objects.Entity;
import com.prirevik.rpg.simulation.ai.AIHelper;
import com.prirevik.rpg.simulation.ai.Direction;
import com.prirevik.rpg.simulation.skills.MedusaSkill1;
import com.prirevik.rpg.util.TempVars;

public class GenericEntityRenderable extends EntityRenderable
{

    public GenericEntityRenderable(RepresentationManager representationManager, Entity entity, boolean survival, boolean skipDefaultProjectile)
    {
        super(representationManager, entity, survival, skipDefaultProjectile);
        // Scale starts at 1,1 so neither the skeleton transform nor the sprite scales change until
        // setScale, which writes into this vector in place.
        this.scale = new Vector2(1.0f, 1.0f);
        this.zRot = 0.0f;
    }
    
    /**
     * Builds the Spine skeleton and animation state only when the entity has no AnimationElement
     * yet, so a second call adds no second skeleton.
     */
    public void addDisplay(SkeletonData skeletonData)
    {
        if (this.entity.getAnimationElement() == null)
        {
            Skeleton skeleton = new Skeleton(skeletonData);
            // Setup pose plus a world transform gives the bones valid world positions before any
            // animation has been applied.
            skeleton.setToSetupPose();
            skeleton.updateWorldTransform();
            
            AnimationStateData stateData = new AnimationStateData(skeletonData);
            // Any two animations crossfade over 0.1 seconds unless a specific mix is set for that
            // pair.
            stateData.setDefaultMix(0.1f);
            
            AnimationState state = new AnimationState(stateData);
            // Use the last skin of the skeleton data
            skeleton.setSkin(skeletonData.getSkins().get(skeletonData.getSkins().size - 1));
            
            AnimationElement animElement = new AnimationElement(skeleton, state);
            this.entity.setAnimationElement(animElement);
            // Appended after the existing layers, so the skeleton is drawn above every layer added
            // before it.
            this.sortedRenderables.add(new LayerWrapper(animElement));
            
            // Effect and sound listeners are attached only when the helpers return one for this
            // entity.
            AnimationState.AnimationStateListener vfx = VFXUtil.getBaseVFX(this.entity);
            if (vfx != null)
            {
                state.addListener(vfx);
            }
            
            AnimationState.AnimationStateListener sound = SoundUtil.getBaseSound(this.entity);
            if (sound != null)
            {
                state.addListener(sound);
            }
        }
    }
    
    /**
     * Sprite layers are not positioned here; update centres them on the entity each frame.
     */
    public void addDisplay(RPGAnimatedSprite inSprite)
    {
        this.sortedRenderables.add(new LayerWrapper(inSprite));
    }
    
    public void addDisplay(RPGSprite inSprite)
    {
        this.sortedRenderables.add(new LayerWrapper(inSprite));
    }
    
    @Override
    public void dispose(RPGAssetManager assetManager)
    {
        super.dispose(assetManager);
        
        // Each wrapper holds exactly one kind of display. Skeleton layers release their
        // SkeletonData through the asset manager instead of disposing the skeleton.
        for (int i = 0; i < this.sortedRenderables.size; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            if (wrapper.sprite != null)
            {
                wrapper.sprite.dispose(assetManager);
            }
            else if (wrapper.animElement != null)
            {
                assetManager.unloadAsset(wrapper.animElement.getSkeleton().getData());
            }
            else if (wrapper.animSprite != null)
            {
                wrapper.animSprite.dispose(assetManager);
            }
        }
        
        // Clearing leaves nothing for later render, update, alpha or scale calls to touch.
        this.sortedRenderables.clear();
    }
    
    /**
     * Averages the alpha over all layers, e.g. two sprites at 1.0 and 0.5 give 0.75. An element
     * without a skeleton adds 0 but still counts in the divisor. With no layers the float division
     * 0/0 returns NaN.
     */
    public float getAlpha()
    {
        float result = 0.0f;
        for (int i = 0; i < this.sortedRenderables.size; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            if (wrapper.sprite != null)
            {
                result += wrapper.sprite.getColor().a;
            }
            else if (wrapper.animSprite != null)
            {
                result += wrapper.animSprite.getColor().a;
            }
            else if (wrapper.animElement != null && wrapper.animElement.getSkeleton() != null)
            {
                result += wrapper.animElement.getSkeleton().getColor().a;
            }
        }
        return result / this.sortedRenderables.size;
    }
    
    @Override
    protected float getHeight()
    {
        // Reports zero height and width whatever the layers contain.
        return 0.0f;
    }
    
    public Vector2 getScale()
    {
        return this.scale;
    }
    
    @Override
    protected float getWidth()
    {
        return 0.0f;
    }
    
    public float getZRot()
    {
        return this.zRot;
    }
    
    /**
     * Hook called after the projection matrix has been moved to the entity's isometric position
     * and scaled, mirrored and rotated, just after drawing the skeleton; batch coordinates are
     * skeleton-local here.
     */
    protected void postSkeletonRender(Vector2 iso, RenderContext2D context)
    {
    }
    
    /**
     * Hook with the same transformed projection, called just before the skeleton is drawn.
     */
    protected void preSkeletonRender(Vector2 iso, RenderContext2D context)
    {
    }
    
    @Override
    public void render(RenderContext2D context)
    {
        PerfStats.start("GenericEntityRenderable.render");
        ShaderProgram tempShader = null;
        
        PerfStats.start("GenericEntityRenderable.render 1");
        // Afterwards the batch is set to tempShader, which is the decal shader for petrify/stone
        // and for freeze. It is not whatever shader the batch had before.
        if (this.entity.hasBuff(MedusaSkill1.MedusaPetrify.class) || this.entity.hasBuff(StoneBuff.class))
        {
            // The decal shader is saved so it can be put back on the batch after drawing;
            // petrified entities are drawn desaturated.
            tempShader = context.getDecalShader();
            context.getPolyBatch().setShader(context.getDesaturateShader());
        }
        else if (!this.entity.hasBuff(CastingFreeze.class) && this.entity.getScene().isCastingFreeze())
        {
            tempShader = context.getDecalShader();
            context.getPolyBatch().setShader(context.getDarkDecalShader());
        }
        // Background particles are drawn under whichever shader was just set.
        this.renderBackgroundParticles(context);
        PerfStats.end("GenericEntityRenderable.render 1");
        
        PerfStats.start("GenericEntityRenderable.render 2");
        int count = this.sortedRenderables.size;
        for (int i = 0; i < count; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            if (wrapper.sprite != null)
            {
                wrapper.sprite.draw(context.getPolyBatch());
            }
            else if (wrapper.animSprite != null)
            {
                wrapper.animSprite.draw(context.getPolyBatch());
            }
            else if (wrapper.animElement != null)
            {
                // The world transform is refreshed so the bones match the latest animation pose
                // before drawing.
                wrapper.animElement.updateWorldTransform();
                PolygonSpriteBatch batch = context.getPolyBatch();
                // The copy is needed because transform is the batch's own matrix, edited in place;
                // the copy is put back afterwards.
                Matrix4 orig = TempVars.obtainMat4().set(batch.getProjectionMatrix());
                Matrix4 transform = batch.getProjectionMatrix();
                
                Vector2 iso = TempVars.obtainVec2();
                context.transformWorldToIso(this.entity.getPosition(), iso);
                // These calls post-multiply, so skeleton points are rotated by zRot degrees first,
                // then mirrored, then scaled, then moved to the entity. For example, with scale 2
                // facing LEFT, a point at (10,0) becomes -10, then -20, then -20 + iso.x.
                transform.translate(iso.x, iso.y, 0.0f);
                
                transform.scale(this.scale.x, this.scale.y, 1.0f);
                if (AIHelper.getDirection(this.entity) == Direction.LEFT)
                {
                    transform.scale(-1.0f, 1.0f, 1.0f);
                }
                transform.rotate(0.0f, 0.0f, 1.0f, this.zRot);
                
                // Setting the matrix again makes the batch take up the edited matrix for the
                // skeleton draw.
                batch.setProjectionMatrix(transform);
                preSkeletonRender(iso, context);
                context.getSkeletonRenderer().draw(context.getPolyBatch(), wrapper.animElement.getSkeleton());
                postSkeletonRender(iso, context);
                // Restores the projection for the layers that follow, then frees both temporaries;
                // every obtain here has a matching free.
                batch.setProjectionMatrix(orig);
                TempVars.free(orig);
                TempVars.free(iso);
            }
        }
        PerfStats.end("GenericEntityRenderable.render 2");
        
        PerfStats.start("GenericEntityRenderable.render 3");
        // Entity-layer and foreground particles come after all layers, so they appear on top of
        // them.
        this.renderEntityLayerParticles(context);
        this.renderForegroundParticles(context);
        
        // The shader is only put back when one was swapped; otherwise the batch's shader is never
        // changed.
        if (tempShader != null)
        {
            context.getPolyBatch().setShader(tempShader);
        }
        PerfStats.end("GenericEntityRenderable.render 3");
        
        PerfStats.end("GenericEntityRenderable.render");
    }
    
    /**
     * Gives every layer the same alpha. For skeleton layers the skeleton color's alpha is written
     * directly.
     */
    public void setAlpha(float alpha)
    {
        for (int i = 0; i < this.sortedRenderables.size; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            if (wrapper.sprite != null)
            {
                wrapper.sprite.setAlpha(alpha);
            }
            else if (wrapper.animSprite != null)
            {
                wrapper.animSprite.setAlpha(alpha);
            }
            else if (wrapper.animElement != null && wrapper.animElement.getSkeleton() != null)
            {
                wrapper.animElement.getSkeleton().getColor().a = alpha;
            }
        }
    }
    
    public void setScale(float scale)
    {
        this.setScale(scale, scale);
    }
    
    /**
     * Sprites take the scale at once. Skeleton layers are not touched here and get the scale from
     * the projection transform in render.
     */
    public void setScale(float x, float y)
    {
        this.scale.x = x;
        this.scale.y = y;
        for (int i = 0; i < this.sortedRenderables.size; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            if (wrapper.sprite != null)
            {
                wrapper.sprite.setScale(this.scale.x, this.scale.y);
            }
            else if (wrapper.animSprite != null)
            {
                wrapper.animSprite.setScale(this.scale.x, this.scale.y);
            }
        }
    }
    
    public void setZRot(float zRot)
    {
        // zRot is in degrees and is used only by the skeleton transform in render; sprite layers
        // are not rotated.
        this.zRot = zRot;
    }
    
    @Override
    public void update(RenderContext2D context, float gdxDelta, float rpgDelta)
    {
        super.update(context, gdxDelta, rpgDelta);
        // Sprites are centred on the entity's isometric position, and animated sprites advance by
        // rpgDelta rather than gdxDelta.
        Vector2 iso = TempVars.obtainVec2();
        context.transformWorldToIso(this.entity.getPosition(), iso);
        for (int i = 0; i < this.sortedRenderables.size; i++)
        {
            LayerWrapper wrapper = this.sortedRenderables.get(i);
            
            if (wrapper.sprite != null)
            {
                wrapper.sprite.setCenter(iso.x, iso.y);
            }
            else if (wrapper.animSprite != null)
            {
                wrapper.animSprite.update(rpgDelta);
                wrapper.animSprite.setCenter(iso.x, iso.y);
            }
        }
        TempVars.free(iso);
    }
    
    /**
     * Ordered array with initial capacity 8, typed by LayerWrapper.class so the backing array is a
     * LayerWrapper[]; its order is the draw order.
     */
    protected com.badlogic.gdx.utils.Array<LayerWrapper> sortedRenderables = new com.badlogic.gdx.utils.Array<>(true, 8,
            LayerWrapper.class);
    protected Vector2 scale;
    protected float zRot;

    /**
     * Each constructor sets exactly one field and leaves the other two null. The fields are final,
     * so a wrapper's kind never changes and callers branch on whichever field is non-null.
     */
    public static class LayerWrapper
    {

        public LayerWrapper(AnimationElement animElement)
        {
            this.animElement = animElement;
            this.sprite = null;
            this.animSprite = null;
        }

        public LayerWrapper(RPGAnimatedSprite animatedSprite)
        {
            this.animSprite = animatedSprite;
            this.animElement = null;
            this.sprite = null;
        }

        public LayerWrapper(RPGSprite sprite)
        {
            this.sprite = sprite;
            this.animElement = null;
            this.animSprite = null;
        }

        public final AnimationElement animElement;
        public final RPGAnimatedSprite animSprite;
        public final RPGSprite sprite;

    }

}
