package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.assets.RPGAssetManager;
import com.prirevik.rpg.game.event.EntityEvent;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.EventListener;
import com.prirevik.rpg.game.objects.Entity;
import com.prirevik.rpg.game.objects.EnvEntity;

/**
 * The drawn side of an entity: its particle effects, its ground position on screen (which gives
 * the draw order) and its lifetime, which ends when the entity is removed.
 */
public abstract class EntityRenderable implements Renderable2D
{

    /**
     * survival and skipDefaultProjectile concern the combat representation, which this part of
     * the game does not hold. An entity with a particle type shows that effect in the entity layer.
     */
    public EntityRenderable(RepresentationManager repManager, Entity entity, boolean survival, boolean skipDefaultProjectile)
    {
        this.repManager = repManager;
        this.entity = entity;
        ParticleType type = entity instanceof EnvEntity ? ((EnvEntity) entity).getParticleType() : null;
        PooledEffect effect = type != null ? RPG.app.getAssetManager().getParticleEffect(type) : null;
        if (effect != null)
        {
            this.particleEffects.add(new EntityParticle(type, ParticleLayer.ENTITY, effect));
        }
    }

    /**
     * The listener hears only the events of this renderable's entity.
     */
    public <T extends EntityEvent> void addEntityEventListener(Class<T> type, final EventListener<T> listener)
    {
        EventHelper.addEventListener(type, new EventListener<T>()
        {
            @Override
            public void onEvent(T event)
            {
                if (event.getEntity() == entity)
                {
                    listener.onEvent(event);
                }
            }
        });
    }

    @Override
    public void dispose(RPGAssetManager assetManager)
    {
        for (int i = 0; i < this.particleEffects.size; i++)
        {
            this.particleEffects.get(i).effect.free();
        }
        this.particleEffects.clear();
    }

    /**
     * The effects stop emitting and fade out; update removes each one when it has finished.
     */
    void fadeOrRemoveParticles()
    {
        for (int i = 0; i < this.particleEffects.size; i++)
        {
            this.particleEffects.get(i).effect.allowCompletion();
        }
    }

    /**
     * Higher is drawn first: entities further up the screen are further back.
     */
    @Override
    public float getDrawOrder()
    {
        return this.ground.y;
    }

    @Override
    public float getGroundX()
    {
        return this.ground.x;
    }

    @Override
    public float getGroundY()
    {
        return this.ground.y;
    }

    protected abstract float getHeight();

    protected abstract float getWidth();

    @Override
    public boolean isAlive()
    {
        return this.isAlive;
    }

    public void onEntityRemoved()
    {
        this.isAlive = false;
    }

    void removeParticleEffect(ParticleType type)
    {
        for (int i = this.particleEffects.size - 1; i >= 0; i--)
        {
            if (this.particleEffects.get(i).type == type)
            {
                this.particleEffects.removeIndex(i).effect.free();
            }
        }
    }

    void renderBackgroundParticles(RenderContext2D context)
    {
        renderParticles(context, ParticleLayer.ENTITY_BACKGROUND);
    }

    void renderEntityLayerParticles(RenderContext2D context)
    {
        renderParticles(context, ParticleLayer.ENTITY);
    }

    void renderForegroundParticles(RenderContext2D context)
    {
        renderParticles(context, ParticleLayer.ENTITY_FOREGROUND);
    }

    private void renderParticles(RenderContext2D context, ParticleLayer layer)
    {
        for (int i = 0; i < this.particleEffects.size; i++)
        {
            if (this.particleEffects.get(i).layer == layer)
            {
                this.particleEffects.get(i).effect.draw(context.getPolyBatch());
            }
        }
    }

    protected boolean showCombatHP()
    {
        return false;
    }

    /**
     * Follows the entity's position on the ground and runs the particle effects there; finished
     * effects are freed.
     */
    @Override
    public void update(RenderContext2D context, float gdxDelta, float rpgDelta)
    {
        context.transformWorldToIso(this.entity.getPosition(), this.ground);
        for (int i = this.particleEffects.size - 1; i >= 0; i--)
        {
            PooledEffect effect = this.particleEffects.get(i).effect;
            effect.setPosition(this.ground.x, this.ground.y);
            effect.update(gdxDelta);
            if (effect.isComplete())
            {
                effect.free();
                this.particleEffects.removeIndex(i);
            }
        }
    }

    protected Entity entity;
    protected RepresentationManager repManager;
    protected boolean isAlive = true;
    protected final Array<EntityParticle> particleEffects = new Array<>();
    private final Vector2 ground = new Vector2();

    /**
     * A particle effect shown with an entity, drawn in one of the entity's particle layers.
     */
    public static class EntityParticle
    {

        public EntityParticle(ParticleType type, ParticleLayer layer, PooledEffect effect)
        {
            this.type = type;
            this.layer = layer;
            this.effect = effect;
        }

        public final ParticleType type;
        public final ParticleLayer layer;
        public final PooledEffect effect;

    }

}
