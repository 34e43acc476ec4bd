/*
 * Tests the entity renderables and iso helpers of the 2D renderer against a shared RenderContext2D
 * whose transform halves world y, in a headless GL with a 4×4 texture for sprites. Entities come
 * from one Scene per test, and renderables from a RepresentationManager whose tween manager the
 * tests step by hand to move intros, fades and removals forward. Small skeletons are built in code
 * with two skins and rotating animations. glCalls wraps Gdx.gl in a recording proxy to check
 * scissor, cull-face and draw calls. The context and its camera are static and shared, so a test
 * that changes the camera zoom sets it back.
 */
package com.prirevik.rpg.g2d;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.prirevik.rpg.GameTest;
import com.prirevik.rpg.HeadlessGdx;
import com.prirevik.rpg.assets.RPGAssetManager;
import com.prirevik.rpg.assets.RPGFileHandleResolver;
import com.prirevik.rpg.game.buff.StoneBuff;
import com.prirevik.rpg.game.event.EntityAlphaEvent;
import com.prirevik.rpg.game.event.EntityPlaySoundEvent;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.SpawnParticleEvent;
import com.prirevik.rpg.game.objects.EnvEntity;
import com.prirevik.rpg.game.objects.EnvEntityType;
import com.prirevik.rpg.game.objects.Scene;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The renderables under the game as the desktop start joins it (GameTest), for RPG.app's stage and
 * asset manager.
 */
public class RenderingTest extends GameTest {
    /**
     * Created once for the class and shared by all tests, so any state a test changes on it, such
     * as the camera zoom, has to be restored.
     */
    private static RenderContext2D context;
    private static Texture texture;
    /**
     * Per test; owns the tween manager that the tests update to drive intros, fades and removal
     * callbacks.
     */
    private final RepresentationManager reps = new RepresentationManager(new Matrix4());
    private final Scene scene = new Scene();

    @BeforeClass
    public static void startGdx() {
        HeadlessGdx.start();
        // The game's iso view: world y is halved on screen.
        context = new RenderContext2D(new OrthographicCamera(), new Affine2().setToScaling(1f, 0.5f));
        texture = new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888));
    }

    private EnvEntity entity(EnvEntityType type, int team, ParticleType particle) {
        return new EnvEntity(scene, team, type, particle);
    }

    private EnvEntityRenderable renderable(EnvEntityType type) {
        return new EnvEntityRenderable(reps, entity(type, 0, null), true, false);
    }

    /**
     * A 4×4 region of the shared texture, so every sprite here starts 4 units wide and high.
     */
    private static RPGSprite sprite() {
        return new RPGSprite(new AtlasRegion(texture, 0, 0, 4, 4));
    }

    /** Skeleton data with two skins and the named animations, each turning the root bone to 90 degrees. */
    private static SkeletonData skeleton(String... animations) {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        data.getSkins().add(new Skin("first"));
        data.getSkins().add(new Skin("last"));
        for (String name : animations) {
            // One keyframe at time 0 sets the timeline's bone, index 0, which is the root, to 90
            // degrees.
            com.esotericsoftware.spine.Animation.RotateTimeline turn = new com.esotericsoftware.spine.Animation.RotateTimeline(1);
            turn.setFrame(0, 0f, 90f);
            data.getAnimations().add(new com.esotericsoftware.spine.Animation(name, Array.with(turn), 1f));
        }
        return data;
    }

    /** Runs the task with Gdx.gl and Gdx.gl20 recording each GL call by name and arguments. */
    private static List<String> glCalls(Runnable task) {
        GL20 gl = Gdx.gl;
        List<String> calls = new ArrayList<>();
        // Each call is logged as its name plus arguments, for example glEnable[3089], and then
        // passed on to the real GL so rendering still happens.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(gl.getClass().getClassLoader(), new Class<?>[] {GL20.class}, (p, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return m.invoke(gl, args);
        });
        try {
            task.run();
        } finally {
            // Restored in finally so a failing task does not leave the proxy installed for later
            // tests.
            Gdx.gl = Gdx.gl20 = gl;
        }
        return calls;
    }

    @Test
    public void displaysUseTheLastSkinAndStackAsLayers() {
        GenericEntityRenderable r = renderable(EnvEntityType.PIE);
        r.addDisplay(skeleton());
        r.addDisplay(skeleton());
        r.addDisplay(sprite());
        r.addDisplay(new RPGAnimatedSprite(new Animation<TextureRegion>(0.1f, new AtlasRegion(texture, 0, 0, 4, 4))));
        // The skeleton takes the last skin in its data, not the first.
        assertEquals("last", r.entity.getAnimationElement().getSkeleton().getSkin().getName());
        // A second skeleton is ignored once the entity has its animation element.
        assertEquals(3, r.sortedRenderables.size);
    }

    @Test
    public void alphaIsAveragedOverLayersAndSetOnAll() {
        GenericEntityRenderable r = renderable(EnvEntityType.PIE);
        // With no layers there is nothing to average, so alpha is NaN.
        assertTrue(Float.isNaN(r.getAlpha()));
        r.addDisplay(sprite());
        r.addDisplay(skeleton());
        r.entity.getAnimationElement().getSkeleton().getColor().a = 0.5f;
        // The sprite's alpha of 1 and the skeleton's 0.5 average to 0.75; setAlpha then writes the
        // same value to every layer.
        assertEquals(0.75f, r.getAlpha(), 0.01f);
        r.setAlpha(0.2f);
        assertEquals(0.2f, r.sortedRenderables.get(0).sprite.getColor().a, 0.01f);
        assertEquals(0.2f, r.getAlpha(), 0.01f);
    }

    @Test
    public void updateScalesAndCentresSpritesOnTheIsoPosition() {
        GenericEntityRenderable r = renderable(EnvEntityType.PIE);
        RPGSprite sprite = sprite();
        r.addDisplay(sprite);
        r.setScale(2f);
        r.entity.getPosition().set(10f, 40f);
        r.update(context, 0.016f, 0.016f);
        assertEquals(2f, sprite.getScaleX(), 0f);
        // Iso y is 40 × 0.5 = 20, so the sprite, scaled by 2, is centred on (10, 20).
        assertEquals(10f, sprite.getX() + sprite.getWidth() / 2, 1e-4f);
        assertEquals(20f, sprite.getY() + sprite.getHeight() / 2, 1e-4f);
    }

    /** A renderable with a skeleton display that records the batch's shader as each skeleton is drawn. */
    private GenericEntityRenderable recording(List<Object> seen) {
        GenericEntityRenderable r = new GenericEntityRenderable(reps, entity(EnvEntityType.PIE, 0, null), true, false) {
            @Override
            protected void preSkeletonRender(Vector2 iso, RenderContext2D c) {
                seen.add(c.getPolyBatch().getShader());
            }
        };
        r.addDisplay(skeleton());
        return r;
    }

    @Test
    public void renderPutsThePetrifyAndFreezeShadersBack() {
        List<Object> seen = new ArrayList<>();
        GenericEntityRenderable r = recording(seen);
        context.getPolyBatch().begin();
        // The stone buff draws the skeleton with the desaturate shader and the freeze cast with
        // the dark decal shader; after each render the batch is back on the decal shader.
        r.entity.addBuff(new StoneBuff());
        r.render(context);
        assertSame(context.getDecalShader(), context.getPolyBatch().getShader());

        GenericEntityRenderable frozen = recording(seen);
        // Freeze is set on the shared scene, so it reaches the second renderable's entity.
        scene.setCastingFreeze(true);
        frozen.render(context);
        context.getPolyBatch().end();
        assertEquals(Arrays.asList(context.getDesaturateShader(), context.getDarkDecalShader()), seen);
        assertSame(context.getDecalShader(), context.getPolyBatch().getShader());
    }

    @Test
    public void introTweensFollowTheType() {
        EnvEntityRenderable rainbow = new EnvEntityRenderable(reps, entity(EnvEntityType.UNICORGI_RAINBOW, 1, null), true, false);
        rainbow.addDisplay(sprite());
        // After a full second of tweening, the rainbow's intro has settled at scale 7.5 and alpha
        // 0.55.
        reps.getTweenManager().update(1f);
        // Mirrored for the defending team.
        assertEquals(new Vector2(-7.5f, 7.5f), rainbow.getScale());
        assertEquals(0.55f, rainbow.getAlpha(), 0.01f);

        EnvEntityRenderable chicken = renderable(EnvEntityType.CHICKEN);
        // A chicken starts its intro at a quarter of its scale and grows to 1 within a second.
        reps.getTweenManager().update(0.001f);
        assertEquals(0.25f, chicken.getScale().x, 0.01f);
        reps.getTweenManager().update(1f);
        assertEquals(1f, chicken.getScale().x, 0f);
    }

    @Test
    public void startAnimationIsPosedAtOnce() {
        EnvEntityRenderable door = renderable(EnvEntityType.DUNGEON_MAN_DOOR);
        door.addDisplay(skeleton("door"));
        // The door's start animation is applied at once, so the root bone is at 90 degrees without
        // any update; the type also sets scale 1.5.
        assertEquals(90f, door.entity.getAnimationElement().getSkeleton().getRootBone().getRotation(), 0f);
        assertEquals(1.5f, door.getScale().x, 0f);
    }

    @Test
    public void fixedDrawOrdersOtherwiseGroundY() {
        // Some types have fixed draw orders of 999 and -999; the others draw by iso y, here 40 ×
        // 0.5 = 20 after an update.
        assertEquals(999f, renderable(EnvEntityType.DUNGEON_MAN_DOOR).getDrawOrder(), 0f);
        assertEquals(-999f, renderable(EnvEntityType.SPIDER_QUEEN_STRING).getDrawOrder(), 0f);
        EnvEntityRenderable pie = renderable(EnvEntityType.PIE);
        pie.entity.getPosition().set(3f, 40f);
        pie.update(context, 0f, 0f);
        assertEquals(20f, pie.getDrawOrder(), 0f);
    }

    @Test
    public void twisterIsClippedOnlyDuringItsSkeletonDraw() {
        // The zoom is set to 2 for this render and back to 1 afterwards, because the context is
        // shared.
        context.getCamera().zoom = 2f;
        EnvEntityRenderable twister = renderable(EnvEntityType.STORM_DRAGON_TWISTER);
        EnvEntityRenderable plant = renderable(EnvEntityType.GIANT_PLANT);
        twister.addDisplay(skeleton("funnel_drop"));
        plant.addDisplay(skeleton("bite_attack_pot_idle"));
        context.getPolyBatch().begin();
        List<String> calls = glCalls(() -> {
            twister.render(context);
            plant.render(context);
        });
        context.getPolyBatch().end();
        context.getCamera().zoom = 1f;
        // Keeps only scissor calls and calls carrying 3089, GL_SCISSOR_TEST, so the list shows the
        // twister enabling and disabling the scissor around its draw while the plant draws without
        // one.
        calls.removeIf(c -> !c.contains("Scissor") && !c.contains("3089"));
        assertEquals(Arrays.asList("glEnable[3089]", "glScissor[0, 0, 0, 520]", "glDisable[3089]"), calls);
    }

    @Test
    public void removalKeepsTheRenderableAliveUntilItsCallback() throws Exception {
        HeadlessGdx.writeParticleFiles((RPGFileHandleResolver) main.getAssetManager().getResolver());
        List<Object> events = new ArrayList<>();
        EventHelper.addEventListener(SpawnParticleEvent.class, events::add);
        EventHelper.addEventListener(EntityPlaySoundEvent.class, events::add);
        EnvEntity door = entity(EnvEntityType.PARTICLE_EFFECT, 0, ParticleType.HeroShadowOfSven_Skill1_Loop_Black);
        // Yaw 180 makes the end effect spawned on removal come out flipped.
        door.setYaw(180f);
        EnvEntityRenderable r = new EnvEntityRenderable(reps, door, true, false);
        assertEquals(ParticleType.HeroShadowOfSven_Skill1_Loop_Black, r.particleEffects.get(0).type);
        // Removal only starts the outro: the renderable stays alive and sends nothing until the
        // tween callback fires on the next update, which clears its effects, spawns the end-door
        // particle and plays its sound.
        r.onEntityRemoved();
        assertTrue(r.isAlive());
        assertTrue(events.isEmpty());
        reps.getTweenManager().update(0.01f);
        assertFalse(r.isAlive());
        assertEquals(0, r.particleEffects.size);
        SpawnParticleEvent spawn = (SpawnParticleEvent) events.get(0);
        assertEquals(ParticleType.HeroShadowOfSven_Skill1_End_Door, spawn.getType());
        assertTrue(spawn.isFlipped());
        assertTrue(((EntityPlaySoundEvent) events.get(1)).getAssetPath().contains("hero_shadow_of_sven_skill1_end_orbdissappear"));

        // A plant has no outro and dies at once on removal.
        EnvEntityRenderable plant = renderable(EnvEntityType.GIANT_PLANT);
        plant.onEntityRemoved();
        assertFalse(plant.isAlive());
    }

    @Test
    public void spotlightFollowsAlphaEvents() {
        EnvEntityRenderable spot = renderable(EnvEntityType.SPOTLIGHT);
        spot.addDisplay(sprite());
        // A zero-duration alpha event applies at once; one lasting 0.5 s only takes effect as the
        // tween runs.
        EventHelper.dispatchEvent(new EntityAlphaEvent(spot.entity, 0.2f, 0f));
        assertEquals(0.2f, spot.getAlpha(), 0.01f);
        EventHelper.dispatchEvent(new EntityAlphaEvent(spot.entity, 0.8f, 0.5f));
        assertEquals(0.2f, spot.getAlpha(), 0.01f);
        reps.getTweenManager().update(1f);
        assertEquals(0.8f, spot.getAlpha(), 0.01f);
    }

    @Test
    public void wallFlipsAtYaw180ButNotAtMinus90() {
        EnvEntityRenderable wall = renderable(EnvEntityType.SILENT_SPIRIT_WALL);
        RPGSprite sprite = sprite();
        wall.addDisplay(sprite);
        // Yaw 180 mirrors the sprite and -90 does not; the flip is worked out again on each
        // update.
        wall.entity.setYaw(180f);
        wall.update(context, 0f, 0f);
        assertTrue(sprite.isFlipX());
        wall.entity.setYaw(-90f);
        wall.update(context, 0f, 0f);
        assertFalse(sprite.isFlipX());
    }

    @Test
    public void disposeUnloadsTheSkeletonThroughTheAssetManager() {
        RPGAssetManager assets = this.main.getAssetManager();
        // Pending loads finish first, so getIso finds the placeholder skeleton.
        assets.finishLoading();
        SkeletonData data = assets.getIso("world/misc/placeholder.skel", SkeletonData.class);
        GenericEntityRenderable r = renderable(EnvEntityType.PIE);
        r.addDisplay(data);
        // Dispose hands the skeleton back to the manager, which unloads it here, and empties the
        // layers.
        r.dispose(assets);
        assertFalse(assets.isLoaded("world/misc/placeholder.skel"));
        assertEquals(0, r.sortedRenderables.size);
    }

    @Test
    public void irisFadesToBlackAndBackAndDrawsItsMeshAsAStrip() {
        IrisRenderable iris = new IrisRenderable(reps, 0f, 0f, 800f, 600f);
        iris.getShaderParams().set(40f, 400f);
        // Starting from shader params (40, 400), 0.25 s of the fade brings x down to 35.
        reps.getTweenManager().update(0.25f);
        assertEquals(35f, iris.getShaderParams().x, 0.01f);
        // Yoyo: 1.75 s in, the fade runs back through the point it passed at 0.25 s.
        reps.getTweenManager().update(1.5f);
        assertEquals(350f, iris.getShaderParams().y, 0.1f);
        context.getPolyBatch().begin();
        // Rendering disables face culling (2884, GL_CULL_FACE) and draws 4 vertices as a triangle
        // strip (mode 5).
        List<String> calls = glCalls(() -> iris.render(context));
        context.getPolyBatch().end();
        assertTrue(calls.toString(), calls.contains("glDisable[2884]") && calls.contains("glDrawArrays[5, 0, 4]"));
    }

    @Test
    public void isoPositionAddsSubtractsAndSets() {
        // toString prints the first pair, then the second pair after the colon: (1, 2) plus (1,
        // 0.5) minus (0, 1) gives (2, 1.5), while 3 and 4 are untouched.
        IsoPosition pos = new IsoPosition(1f, 2f, 3f, 4f);
        pos.add(new Vector2(1f, 0.5f)).sub(new Vector2(0f, 1f));
        assertEquals("[2.0, 1.5 : 3.0,4.0]", pos.toString());
        // set(x, y, z) puts x and y in the first pair and x then z in the second, giving 5, 6 and
        // 5, 7.
        pos.set(5f, 6f, 7f);
        assertEquals("[5.0, 6.0 : 5.0,7.0]", pos.toString());
    }
}
