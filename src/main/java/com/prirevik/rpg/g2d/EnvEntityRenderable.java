/*
 * Drives the on-screen look of an environment entity by choosing, per entity type, its entry
 * tweens, starting skeleton animation, draw order, exit animation and screen clipping. The
 * constructor queues entry tweens on the manager's shared tween manager and registers an alpha
 * listener, and addDisplay then picks the skeleton animation once the base display exists. Each
 * frame, preSkeletonRender may enable a GL scissor box and postSkeletonRender disables it, with
 * the scissorTest field carrying that choice between the two calls. On removal, some types set
 * isAlive back to true while an exit timeline runs, and a tween callback clears it at the end.
 */
package com.prirevik.rpg.g2d;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.SkeletonData;
import com.prirevik.rpg.assets.Sounds;
import com.prirevik.rpg.game.event.EntityAlphaEvent;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.EventListener;
import com.prirevik.rpg.game.event.EventPool;
import com.prirevik.rpg.game.objects.AnimationElement;
import com.prirevik.rpg.game.objects.EnvEntity;
import com.prirevik.rpg.game.objects.EnvEntityType;
import com.prirevik.rpg.simulation.ai.AIHelper;
import com.prirevik.rpg.simulation.ai.Direction;
import com.prirevik.rpg.util.TeamHelper;
import com.prirevik.rpg.util.TempVars;

public class EnvEntityRenderable extends GenericEntityRenderable {
    /**
     * Same object as the base entity, held as EnvEntity so its type, animation element, particle
     * type and position can be read directly.
     */
    private EnvEntity envEntity;
    /**
     * Written by handleScissorStart before the skeleton is drawn and read by postSkeletonRender
     * afterwards, so the two must run in that order within a frame.
     */
    private boolean scissorTest;

    public EnvEntityRenderable(RepresentationManager repManager, EnvEntity entity, boolean isRealEntity, boolean liteMode) {
        super(repManager, entity, isRealEntity, liteMode);
        this.envEntity = entity;
        // Types not listed here get no entry tween and appear at their current scale and alpha.
        switch(entity.getType()) {
            case CHICKEN:
            case FISH:
            case JELLO:
            case PIE:
                // Tween.from starts at the target and animates back to the current value, so food
                // drops in at a quarter of its scale and grows back to full size over 0.25 s.
                Tween dropAnimation = Tween.from(this, RepresentationManager.SCALE, 0.25f).target(0.25f);
                repManager.getTweenManager().add(dropAnimation);
                break;
            case COLOSSUS_GOLD_PILE:
                // A zero-length tween sets the scale to 1.5 when the tween manager next updates,
                // not at construction time.
                Tween scaleTween = Tween.to(this, RepresentationManager.SCALE, 0.0f).target(1.5f);
                repManager.getTweenManager().add(scaleTween);
                break;
            case UNICORGI_RAINBOW:
                // Defending-team rainbows get a negative x scale, which mirrors them horizontally:
                // the scale goes from 0 to (-7.5, 7.5) over 0.2 s, while alpha rises in parallel
                // from 0 to 0.55 over 0.25 s.
                boolean right = TeamHelper.isDefendingTeam(entity);
                // Zero scale and alpha keep the rainbow invisible until its timeline starts
                // animating it.
                setScale(0.0f);
                setAlpha(0.0f);
                Timeline timeline = Timeline.createParallel()
                        .push(Tween.to(this, RepresentationManager.SCALE_XY, .2f).target(right ? -7.5f : 7.5f, 7.5f))
                        .push(Tween.to(this, RepresentationManager.ALPHA, .25f).target(.55f));
                repManager.getTweenManager().add(timeline);
                break;
            case SNIPER_WOLF_WOLF:
                // The wolf grows to scale 1 and alpha 0.6 in 1/6 s, holds for 0.5 s, then fades
                // out over 0.4 s, about 1.07 s in all.
                setScale(0);
                setAlpha(0.0f);
                timeline = Timeline.createSequence()
                        .push(Timeline.createParallel().push(Tween.to(this, RepresentationManager.SCALE_XY, 0.16666667f).target(1.0f, 1.0f))
                                .push(Tween.to(this, RepresentationManager.ALPHA, 0.16666667f).target(0.6f)))
                        .pushPause(0.5f)
                        .push(Tween.to(this, RepresentationManager.ALPHA, 0.4f).target(0.0f));
                repManager.getTweenManager().add(timeline);
                break;
            case SNIPER_WOLF_VICTORY_WOLF:
                // Same entry as the wolf above, but it holds for 4 s and fades over 0.3 s, about
                // 4.47 s in all.
                setScale(0);
                setAlpha(0.0f);
                timeline = Timeline.createSequence()
                        .push(Timeline.createParallel().push(Tween.to(this, RepresentationManager.SCALE_XY, 0.16666667f).target(1.0f, 1.0f))
                                .push(Tween.to(this, RepresentationManager.ALPHA, 0.16666667f).target(0.6f)))
                        .pushPause(4f)
                        .push(Tween.to(this, RepresentationManager.ALPHA, 0.3f).target(0.0f));
                repManager.getTweenManager().add(timeline);
                break;
        }

        // Only SPOTLIGHT entities react to alpha events. A positive duration tweens alpha to the
        // target; a zero or negative duration sets it at once.
        this.addEntityEventListener(EntityAlphaEvent.class, new EventListener<EntityAlphaEvent>() {
            @Override
            public void onEvent(EntityAlphaEvent event) {
                if (envEntity.getType() == EnvEntityType.SPOTLIGHT) {
                    if (event.getDuration() > 0) {
                        Tween tween = Tween.to(EnvEntityRenderable.this, RepresentationManager.ALPHA, event.getDuration()).target(event.getAlpha());
                        repManager.getTweenManager().add(tween);
                        // Returning here stops the setAlpha below from jumping straight to the
                        // target value that the tween is meant to reach gradually.
                        return;
                    }
                    EnvEntityRenderable.this.setAlpha(event.getAlpha());
                }
            }
        });
    }

    private void handleScissorStart(RenderContext2D context, Vector2 position) {
        float yPos = 0.0f;
        boolean customHeight = true;
        // Reset on every call, so a type that does not clip never disables a scissor box it did
        // not enable.
        scissorTest = false;
        int height = 0;

        switch (envEntity.getType()) {
            // Clip the storm dragon twister to a fixed height above its base
            case STORM_DRAGON_TWISTER:
                scissorTest = true;
                height = (int) (1041.4131f / context.getCamera().zoom);
                break;

            case KRAKEN_KING_TENTACLE_3:
            case KRAKEN_KING_MECHALORD_TENTACLE_3:
                scissorTest = true;
                customHeight = false;
                yPos = -37.0f;
                break;
        }
        if (scissorTest) {
            // Flushing first draws the sprites already batched by earlier renderables without
            // clipping; otherwise they would be cut by this scissor box when the batch next
            // flushed.
            context.getPolyBatch().flush();
            Vector3 realPos = TempVars.obtainVec3();
            realPos.set(position.x, yPos + position.y, 0.0f);
            // The base point is transformed by the manager's background skew before camera
            // projection, giving the clip edge in window pixels.
            realPos.mul(repManager.getBackgroundSkew());
            // Camera projection gives window coordinates with y measured from the bottom, the
            // convention glScissor expects.
            context.getCamera().project(realPos);
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            if (customHeight) {
                Gdx.gl.glScissor(0, (int)realPos.y, Gdx.graphics.getWidth(), height);
            } else {
                Gdx.gl.glScissor(0, (int)realPos.y, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
            // Returns the pooled vector; realPos must not be used after this point.
            TempVars.free(realPos);
        }
    }

    /**
     * Only SILENT_SPIRIT_WALL returns true; update uses this to flip sprites according to yaw.
     */
    private boolean shouldRotate() {
        switch (this.envEntity.getType()) {
            case SILENT_SPIRIT_WALL:
                return true;
        }
        return false;
    }

    @Override
    public void addDisplay(SkeletonData data) {
        // The base display is set up first, and the per-type starting animation below is applied
        // on top of it.
        super.addDisplay(data);
        AnimationElement anims = envEntity.getAnimationElement();
        // Without an animation element the whole switch is skipped, including the scale changes
        // for the goat, the tentacles and the doors.
        if (anims == null) {
            return;
        }

        // The boolean argument selects looping: idle-style animations loop, while entry or skill
        // animations play once.
        switch (envEntity.getType()) {
            case GIANT_PLANT:
                anims.setAnimationImmediately(this.envEntity, "bite_attack_pot_idle", true);
                break;

            case STORM_DRAGON_TWISTER:
                anims.setAnimationImmediately(this.envEntity, "funnel_drop", true);
                break;

            case GENIE_GOAT:
                anims.setAnimationImmediately(this.envEntity, "skill3_goat_fall", false);
                setScale(1.2f);
                break;

            case SHADOW_ASSASSIN_SHADOW:
            case SHADOW_ASSASSIN_SHADOW_SKIN_WATCH:
                anims.setAnimationImmediately(this.envEntity, "skill1_start", false);
                break;

            case KRAKEN_KING_TENTACLE_1:
            case KRAKEN_KING_MECHALORD_TENTACLE_1:
                anims.setAnimationImmediately(this.envEntity, "skill1_giant_tentacle", false);
                break;

            case KRAKEN_KING_TENTACLE_3:
            case KRAKEN_KING_MECHALORD_TENTACLE_3:
                anims.setAnimationImmediately(this.envEntity, "skill3", false);
                setScale(.75f);
                break;

            case DUNGEON_MAN_DOOR:
            case DUNGEON_MAN_DOOR_MASTERY:
            case DUNGEON_MAN_DOOR_MECHA:
                anims.setAnimationImmediately(this.envEntity, "door", false);
                // Also scale these larger.
                setScale(1.5f);
                break;

            case SPIDER_QUEEN_COCOON:
                anims.setAnimationImmediately(this.envEntity, "cocoon_fall", false);
                break;
            case SNIPER_WOLF_WOLF:
                anims.setAnimationImmediately(this.envEntity, "wolf_attack", false);
                break;
            case VILE_BILE_PUDDLE:
                anims.setAnimationImmediately(this.envEntity, "skill2", false);
                break;

            case TOMB_ANGEL_TOMB:
                anims.setAnimationImmediately(this.envEntity, "prison_start", false);
                break;
            case DRAGON_SLAYER_BANNER:
            case DRAGON_SLAYER_BANNER_UNICORN:
                anims.setAnimationImmediately(this.envEntity, "banner_idle", true);
                break;

            case DIGGER_MOLE_SKILL2:
                anims.setAnimationImmediately(this.envEntity, "skill2_molak", false);
                break;
            case DIGGER_MOLE_SKILL3:
                anims.setAnimationImmediately(this.envEntity, "skill3_molak", false);
                break;
            case NPC_ANUBIS_DRAGON_SAND_FOREGROUND:
            case NPC_ANUBIS_DRAGON_SAND_BACKGROUND:
            case NPC_ABYSS_DRAGON_RAIN:
            case NPC_BOSS_ANUBIS_DRAGON_SAND_FOREGROUND:
            case NPC_BOSS_ANUBIS_DRAGON_SAND_BACKGROUND:
            case ABYSS_DRAGON_RAIN:
            case NPC_BOSS_ABYSS_DRAGON_RAIN:
                anims.setAnimationImmediately(this.envEntity, "skill1_vfx", false);
                break;
            default:
                break;
        }

    }

    @Override
    public float getDrawOrder() {
        // Fixed values replace the base draw order for these types. The background and foreground
        // halves of the sand effects take opposite signs, so they sort at opposite ends.
        switch(this.envEntity.getType()) {
            case NPC_ANUBIS_DRAGON_SAND_BACKGROUND:
            case NPC_BOSS_ANUBIS_DRAGON_SAND_BACKGROUND:
            case DUNGEON_MAN_DOOR:
            case DUNGEON_MAN_DOOR_MASTERY:
            case DUNGEON_MAN_DOOR_MECHA:
                return 999.0f;

            case SPIDER_QUEEN_STRING:
            case SILENT_SPIRIT_WALL:
            case NPC_ANUBIS_DRAGON_SAND_FOREGROUND:
            case NPC_BOSS_ANUBIS_DRAGON_SAND_FOREGROUND:
            case ABYSS_DRAGON_RAIN:
            case NPC_ABYSS_DRAGON_RAIN:
            case NPC_BOSS_ABYSS_DRAGON_RAIN:
                return -999.0f;

            default:
                return super.getDrawOrder();
        }
    }

    @Override
    public boolean isAlive() {
        // The renderable still counts as alive after the flag clears, as long as any particle
        // effect remains, so lingering particles can finish.
        if (isAlive) {
            return true;
        }
        return particleEffects.size > 0;
    }

    @Override
    public void onEntityRemoved() {
        // The base removal runs first, then particles are faded or removed. The cases below set
        // isAlive to true so the renderable keeps reporting alive until its timeline's callback
        // clears the flag.
        super.onEntityRemoved();

        fadeOrRemoveParticles();

        Timeline timeline;
        switch (this.envEntity.getType()) {
            case UNICORGI_RAINBOW:
                isAlive = true;
                // The rainbow fades to alpha 0 over 0.6 s with a quartic ease-out, then the
                // callback ends its life.
                timeline = Timeline.createSequence()
                        .push(Tween.to(this, RepresentationManager.ALPHA, 0.6f).target(0.0f).ease(TweenEquations.easeOutQuart))
                        .push(Tween.call(new TweenCallback() {
                            @Override
                            public void onEvent(int type, aurelienribon.tweenengine.BaseTween<?> tween) {
                                isAlive = false;
                            }
                        }));
                repManager.getTweenManager().add(timeline);
                break;
            case CHICKEN:
            case FISH:
            case JELLO:
            case PIE:
                isAlive = true;
                // Food shrinks to scale 0.1 over 0.15 s before the callback ends its life.
                timeline = Timeline.createSequence()
                        .push(Tween.to(this, RepresentationManager.SCALE, 0.15f).target(0.1f))
                        .push(Tween.call(new TweenCallback() {
                            @Override
                            public void onEvent(int type, aurelienribon.tweenengine.BaseTween<?> tween) {
                                isAlive = false;
                            }
                        }));
                repManager.getTweenManager().add(timeline);
                break;

            case PARTICLE_EFFECT:
                // Only these three loop effect names get a handoff; any other particle type is
                // left to fadeOrRemoveParticles above. Each timeline holds only a callback, so the
                // handoff runs on the tween manager's next update rather than inside this call.
                switch (envEntity.getParticleType().getName()) {
                    case "HeroShadowOfSven_Skill1_Loop_Black":
                        isAlive = true;
                        timeline = Timeline.createSequence()
                                .push(Tween.call(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, aurelienribon.tweenengine.BaseTween<?> tween) {
                                        isAlive = false;
                                        removeParticleEffect(ParticleType.HeroShadowOfSven_Skill1_Loop_Black);
                                        // The final argument is true when the entity faces left,
                                        // so the end effect is mirrored to match.
                                        EventHelper.dispatchEvent(EventPool.createSpawnParticleEvent(envEntity.getPosition(), ParticleType.HeroShadowOfSven_Skill1_End_Door, AIHelper.getDirection(envEntity) == Direction.LEFT));
                                        EventHelper.dispatchEvent(EventPool.createEntityPlaySoundEvent(entity, Sounds.hero_shadow_of_sven_skill1_end_orbdissappear.getAsset()));
                                    }
                                }));
                        repManager.getTweenManager().add(timeline);
                        break;
                    case "HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_Loop_Black":
                        isAlive = true;
                        timeline = Timeline.createSequence()
                                .push(Tween.call(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, aurelienribon.tweenengine.BaseTween<?> tween) {
                                        isAlive = false;
                                        removeParticleEffect(ParticleType.HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_Loop_Black);
                                        EventHelper.dispatchEvent(EventPool.createSpawnParticleEvent(envEntity.getPosition(), ParticleType.HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_End_Door, AIHelper.getDirection(envEntity) == Direction.LEFT));
                                        EventHelper.dispatchEvent(EventPool.createEntityPlaySoundEvent(entity, Sounds.hero_shadow_of_sven_skill1_end_orbdissappear.getAsset()));
                                    }
                                }));
                        repManager.getTweenManager().add(timeline);
                        break;
                    // Unlike the two Shadow of Sven variants, the sun effect hands off to its end
                    // effect without playing a sound.
                    case "HeroSunSeeker_Skill4_Sun_Loop":
                        isAlive = true;
                        timeline = Timeline.createSequence()
                                .push(Tween.call(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, aurelienribon.tweenengine.BaseTween<?> tween) {
                                        isAlive = false;
                                        removeParticleEffect(ParticleType.HeroSunSeeker_Skill4_Sun_Loop);
                                        EventHelper.dispatchEvent(EventPool.createSpawnParticleEvent(envEntity.getPosition(), ParticleType.HeroSunSeeker_Skill4_Sun_End, AIHelper.getDirection(envEntity) == Direction.LEFT));
                                    }
                                }));
                        repManager.getTweenManager().add(timeline);
                        break;
                }
        }
    }

    @Override
    protected void postSkeletonRender(Vector2 position, RenderContext2D context) {
        // Only undone when preSkeletonRender enabled clipping. The flush draws the clipped
        // skeleton before the scissor box is switched off.
        if (scissorTest) {
            context.getPolyBatch().flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
    }

    @Override
    protected void preSkeletonRender(Vector2 position, RenderContext2D context) {
        // Clipping is decided afresh each frame from the entity type, just before its skeleton is
        // drawn.
        handleScissorStart(context, position);
    }

    @Override
    protected boolean showCombatHP() {
        // SILENT_SPIRIT_WALL always shows combat HP; every other type uses the base decision.
        switch(envEntity.getType()) {
            case SILENT_SPIRIT_WALL:
                return true;
        }
        return super.showCombatHP();
    }

    @Override
    public void update(RenderContext2D context, float delta, float mainAnimationTime) {
        super.update(context, delta, mainAnimationTime);

        // After the base update, each layer sprite of a rotating type is flipped horizontally by
        // yaw. A yaw of 180 flips it; 45 or 300 leaves it unflipped.
        if (shouldRotate()) {
            for (int i = 0 ; i < sortedRenderables.size; i++) {
                LayerWrapper wrapper = sortedRenderables.get(i);
                RPGSprite sprite = wrapper.sprite;
                // Layers without a plain sprite fall back to their animated sprite, and layers
                // with neither are skipped.
                if (sprite == null) {
                    sprite = wrapper.animSprite;
                }
                if (sprite != null) {
                    float direction = this.entity.getYaw() % 360;
                    // The flip applies when the yaw, taken modulo 360, lies in the range 90 to 270
                    // inclusive, so the boundary values 90 and 270 also flip.
                    if (!(direction < 90) && !(direction > 270)) {
                        sprite.setFlip(true, false);
                    } else {
                        sprite.setFlip(false, false);
                    }
                }
            }
        }
    }
}
