/*
 * Exercises the game's asset manager in a headless run: create builds an RPGMain whose
 * NativeAccess collects silently reported throwables, then takes the manager and its resolver from
 * it, and each test drives them directly. The tests pin how proxy paths resolve to density folders
 * and external categories, how world-additional assets fall back to the placeholder atlas and
 * skeleton, and how load errors restart, continue or exit. They also pin how the display-data
 * cache counts references and how fonts, sprites, shaders, particles and sounds are looked up. The
 * static cache limit and the missingAdditionalWorld preference outlive a test, so clearPreferences
 * restores them after each one.
 */
package com.prirevik.rpg.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonData;
import com.prirevik.rpg.AssetCategory;
import com.prirevik.rpg.AssetLoadType;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.GameTest;
import com.prirevik.rpg.HeadlessGdx;
import com.prirevik.rpg.NativeAccess;
import com.prirevik.rpg.RPGMain;
import com.prirevik.rpg.g2d.ParticleType;
import com.prirevik.rpg.g2d.RPGAnimatedSprite;
import com.prirevik.rpg.g2d.RPGShader;
import com.prirevik.rpg.g2d.RPGSprite;
import com.prirevik.rpg.g2d.RotationType;
import com.prirevik.rpg.g2d.ShaderFactory.ShaderAttribute;
import com.prirevik.rpg.game.data.display.DisplayData;
import com.prirevik.rpg.game.data.display.DisplayDataUtil;
import com.prirevik.rpg.game.data.display.SpineDisplayData;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.screens.DebugScreen;
import com.prirevik.rpg.ui.screens.MainMenuScreen;
import com.prirevik.rpg.ui.widgets.ErrorWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** Loading assets, through the RPGAssetManager that RPGMain made (headless, MDPI phone screen). */
public class RPGAssetManagerTest extends GameTest {
    private static final String ATLAS = "world/misc/Placeholder.atlas";
    /**
     * Key of a skeleton loaded together with its atlas: the skeleton path, an underscore, then the
     * atlas path; refs(SKELETON) reads the reference count under that combined name.
     */
    private static final String SKELETON = "world/misc/placeholder.skel_" + ATLAS;
    /**
     * Filled by handleSilentException below, in call order; the error test compares it with an
     * exact list.
     */
    private final List<Throwable> silent = new ArrayList<Throwable>();
    private RPGAssetManager assets;
    private RPGFileHandleResolver resolver;

    /**
     * Replaces the base setup so the NativeAccess can be a stub whose only working hook records
     * silent exceptions; main.create() has to run first, because the screen and asset managers are
     * read from it afterwards.
     */
    @Override
    protected void create() {
        this.main = new RPGMain(new NativeAccess() {
            public void enablePortrait(boolean portrait) {
            }

            public void enableResizeForKeyboard(boolean resize) {
            }

            public void handleSilentException(Throwable throwable) {
                silent.add(throwable);
            }
        }, new DeviceInfo("device-1", "test"));
        this.main.create();
        this.screens = this.main.getScreenManager();
        this.assets = this.main.getAssetManager();
        // The cast holds only while the manager is built with an RPGFileHandleResolver; the tests
        // need its resolveToString and external-path helpers.
        this.resolver = (RPGFileHandleResolver) this.assets.getResolver();
    }

    /**
     * The cache limit is static and several tests lower it, so it goes back to 15 here; the flag
     * set by the error and loadIso tests is removed and flushed so the next test starts without
     * it.
     */
    @After
    public void clearPreferences() {
        RPGAssetManager.setMaxDisplayDataCacheSize(15);
        prefs().remove("missingAdditionalWorld");
        prefs().flush();
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("rpgPrefs");
    }

    /**
     * The manager counts references under resolved names (ETC1/MDPI/..., as the diagnostics test
     * shows), so a proxy path is resolved first.
     */
    private int refs(String file) {
        return assets.getReferenceCount(resolver.resolveToString(file));
    }

    @Test
    public void resolvesProxyPathsToInternalAndExternalPaths() {
        // In this headless MDPI run the RPG/Assets/ prefix is replaced by the texture format and
        // density folders ETC1/MDPI.
        assertEquals("ETC1/MDPI/ui/a.atlas", resolver.resolveToString("RPG/Assets/ui/a.atlas"));
        assertEquals(FileType.Internal, resolver.resolve("ui/a.atlas").type());
        // External categories resolve under assets/<category>/ETC1/MDPI/ and as Local files, while
        // ordinary paths stay Internal.
        assertEquals("assets/UI_DYNAMIC/ETC1/MDPI/ui/external_skins.atlas",
                resolver.resolveToString(RPGFileHandleResolver.getSingleExternalPath(AssetCategory.UI_DYNAMIC)));
        assertEquals(FileType.Local, resolver.resolve("ui/external_skins.atlas").type());
        assertEquals("assets/WORLD_ADDITIONAL/ETC1/MDPI/world/units/orc.atlas",
                resolver.resolveToString(RPGFileHandleResolver.getSingleExternalPath(AssetCategory.WORLD_ADDITIONAL)));
        // A WORLD_ADDITIONAL/ prefix resolves the same as the bare path, so both spellings name
        // one asset.
        assertEquals(resolver.resolveToString("world/env/Ch3_cave.atlas"), resolver.resolveToString("WORLD_ADDITIONAL/world/env/Ch3_cave.atlas"));
        // External sounds live under sound_external/ogg, internal ones under sound.
        assertEquals("sound_external/ogg/war_defeat.ogg", resolver.resolveToString(Sounds.war_defeat.getAsset()));
        assertEquals("sound/arena_promotion.ogg", resolver.resolveToString(Sounds.arena_promotion.getAsset()));
    }

    @Test
    public void categoryAndUnitNameRules() {
        // Base-game assets: chapter 1, 2 and Main environments, misc, the listed particles and
        // units, projectiles and the UI_DYNAMIC atlas are all outside WORLD_ADDITIONAL.
        for (String path : new String[] {"world/env/Ch1_a.atlas", "world/env/Ch2_a.atlas", "world/env/Main_a.atlas", "world/misc/a.atlas",
                "world/particles/smoke.pb", "world/particles/heroProgression_up.pb", "world/units/HeroSunSeeker_Idle.atlas",
                "world/units/monster_wildling_archer.atlas", "world/units/wraith_2.atlas", "world/units/projectiles/Generic_arrow.atlas",
                "ui/external_skins.atlas"}) {
            assertFalse(path, RPGFileHandleResolver.isAssetInWorldAdditional(path));
        }
        // Chapter 3 environments, the second orc, a HeroDarkDrake particle, a hero skin and even
        // world/units/nobody.atlas all count as world-additional.
        for (String path : new String[] {"world/env/Ch3_a.atlas", "world/units/monster_orc2.atlas", "world/particles/HeroDarkDrake_Fire.pb",
                "world/units/HeroSunSeeker_skin_gold.atlas", "world/units/nobody.atlas"}) {
            assertTrue(path, RPGFileHandleResolver.isAssetInWorldAdditional(path));
        }
        assertTrue(RPGFileHandleResolver.isAssetInUIDynamic("ui/external_skins.atlas"));
        assertFalse(RPGFileHandleResolver.isAssetInUIDynamic("ui/main.atlas"));
        assertTrue(RPGFileHandleResolver.isAssetInternal("fonts/a.fnt"));
    }

    @Test
    public void loadsThroughTheResolverAndSwapsWorldAdditionalForPlaceholders() {
        // The placeholder atlas is already loaded by create, so no loading step is needed before
        // these lookups.
        assertTrue(assets.isLoaded(ATLAS, TextureAtlas.class));
        // While world-additional content is marked absent, getIso hands back the placeholder atlas
        // itself for a Chapter 3 atlas; the 16-pixel texture and the Placeholder attachment show
        // the same substitution for textures and skeletons.
        assertSame(assets.get(ATLAS, TextureAtlas.class), assets.getIso("world/env/Ch3_cave.atlas", TextureAtlas.class));
        assertEquals(16, assets.getIso("world/env/Ch3_cave.etc1", Texture.class).getWidth());
        assertNotNull(assets.getIso("world/units/orc.skel", SkeletonData.class).getSkins().peek().getAttachment(0, "Placeholder"));
        assertSame(assets.get(ATLAS, TextureAtlas.class), assets.getIso(ATLAS, TextureAtlas.class));

        assets.load("fonts/t.fnt", BitmapFont.class);
        assets.finishLoading();
        assertTrue(assets.isLoaded("fonts/t.fnt"));
        assets.unload("fonts/t.fnt");
        assertFalse(assets.isLoaded("fonts/t.fnt"));

        // Once world-additional content is marked present, the same lookup no longer substitutes
        // and fails, since the real atlas was never loaded.
        assets.setHasWorldAdditional(true);
        assertThrows(GdxRuntimeException.class, () -> assets.getIso("world/env/Ch3_cave.atlas", TextureAtlas.class));
    }

    @Test
    public void loadIsoRefusesWorldAdditionalAndRestarts() {
        // The first render shows the main menu; pushing a debug screen makes the stack two deep,
        // so the reset below can be seen.
        main.render();
        BaseScreen menu = screens.getScreen();
        push(new DebugScreen());
        // Loading a world-additional asset queues nothing and records the missingAdditionalWorld
        // preference instead.
        assets.loadIso("world/env/Ch3_cave.atlas", TextureAtlas.class);
        assertEquals(0, assets.getQueuedAssets());
        assertTrue(prefs().getBoolean("missingAdditionalWorld"));
        // The next render rebuilds the asset manager, reloads the placeholder atlas and leaves a
        // single, new MainMenuScreen.
        main.render();
        assertNotSame(assets, main.getAssetManager());
        assertTrue(main.getAssetManager().isLoaded(ATLAS));
        assertEquals(1, screens.getScreens().size);
        assertTrue(screens.getScreen() instanceof MainMenuScreen);
        assertNotSame(menu, screens.getScreen());
    }

    @Test
    public void errorGoesOnWithoutOptionalAssetsAndExitsOtherwise() {
        RuntimeException failure = new RuntimeException("missing");
        // Failures on sounds and on the UI_DYNAMIC atlas are treated as optional: the game goes on
        // and nothing is reported.
        assets.error(new AssetDescriptor<Sound>(Sounds.war_defeat.getAsset(), Sound.class), failure);
        assets.error(new AssetDescriptor<TextureAtlas>("ui/external_skins.atlas", TextureAtlas.class), failure);
        assets.error(new AssetDescriptor<Sound>(Sounds.arena_promotion.getAsset(), Sound.class), failure);
        assertTrue(silent.isEmpty());

        // An OutOfMemoryError on a world-additional asset is reported but does not mark the world
        // as missing; any other failure there does, and both only report, so there is no exit and
        // the next render swaps in a new manager.
        OutOfMemoryError oom = new OutOfMemoryError();
        assets.error(new AssetDescriptor<TextureAtlas>("world/env/Ch3_cave.atlas", TextureAtlas.class), oom);
        assertFalse(prefs().getBoolean("missingAdditionalWorld"));
        assets.error(new AssetDescriptor<TextureAtlas>("world/env/Ch3_cave.atlas", TextureAtlas.class), failure);
        assertTrue(prefs().getBoolean("missingAdditionalWorld"));
        assertEquals(Arrays.asList(oom, failure), silent);
        assertFalse(calls.contains("exit"));
        main.render();
        assertNotSame(assets, main.getAssetManager());

        // A failed required asset such as a font is reported too, as the third entry, and makes
        // the game exit.
        assets.error(new AssetDescriptor<BitmapFont>("fonts/t.fnt", BitmapFont.class), failure);
        assertEquals(3, silent.size());
        assertTrue(calls.contains("exit"));
    }

    /**
     * Returns a new DisplayData on each call, holding one spine display of the placeholder
     * skeleton and atlas, so two calls give the cache two entries that share one skeleton asset.
     */
    private static DisplayData spine() {
        SpineDisplayData display = new SpineDisplayData();
        display.skeletonPath = "world/misc/placeholder.skel";
        display.atlasPath = ATLAS;
        DisplayData data = new DisplayData();
        data.sortedDisplays.add(display);
        return data;
    }

    /** Skeletal data is loaded once, by the cache, which lets go of what it evicts. */
    @Test
    public void displayDataCacheEvictsTheOldestAndCleansDownToTheLimit() {
        // With a limit of 2, four FULL loads (one repeating first) leave exactly 2 references on
        // the skeleton: each cached entry holds one, and the oldest is evicted to make room.
        RPGAssetManager.setMaxDisplayDataCacheSize(2);
        DisplayData first = spine();
        assertTrue(assets.handleLoadDisplayData(first, AssetLoadType.FULL));
        assertEquals(1, refs(SKELETON));
        assertNotNull(assets.get(SKELETON, SkeletonData.class).findSlot("placeholder"));
        assets.handleLoadDisplayData(first, AssetLoadType.FULL);
        assets.handleLoadDisplayData(spine(), AssetLoadType.FULL);
        assets.handleLoadDisplayData(spine(), AssetLoadType.FULL);
        assertEquals(2, refs(SKELETON));
        // NULL_DATA succeeds at once, and NO_LOAD reports success without taking a reference, so
        // the count stays 2.
        assertTrue(assets.handleLoadDisplayData(DisplayDataUtil.NULL_DATA, AssetLoadType.FULL));
        assertTrue(assets.handleLoadDisplayData(spine(), AssetLoadType.NO_LOAD));
        assertEquals(2, refs(SKELETON));

        // cleanCache trims to the current limit: 1 leaves one reference, and 0 drops the last,
        // which unloads the skeleton.
        RPGAssetManager.setMaxDisplayDataCacheSize(1);
        assets.cleanCache();
        assertEquals(1, refs(SKELETON));
        RPGAssetManager.setMaxDisplayDataCacheSize(0);
        assets.cleanCache();
        assertFalse(assets.isLoaded(SKELETON));
    }

    @Test
    public void entriesStillLoadingAreNeitherEvictedNorCleaned() {
        RPGAssetManager.setMaxDisplayDataCacheSize(1);
        // LOAD_ONLY only queues the skeleton and returns false, so the entry is still loading.
        assertFalse(assets.handleLoadDisplayData(spine(), AssetLoadType.LOAD_ONLY));
        assertTrue(assets.isLoading(SKELETON));
        // Cleaning to 0 has to skip that entry; the FULL load then adds a second reference, and
        // the next clean removes only one of the two.
        RPGAssetManager.setMaxDisplayDataCacheSize(0);
        assets.cleanCache();
        assets.handleLoadDisplayData(spine(), AssetLoadType.FULL);
        assertEquals(2, refs(SKELETON));
        assets.cleanCache();
        assertEquals(1, refs(SKELETON));
    }

    @Test
    public void fontsAreScaledCopiesOfTheLoadedFont() {
        // The asserted scales match the final size over 20: 16 becomes 8 on this phone screen and
        // 8/20 = 0.4, unscaled 24 gives 24/20 = 1.2, and 20 returns the loaded font itself.
        assets.load("fonts/t.fnt", BitmapFont.class);
        assets.finishLoading();
        BitmapFont scaled = assets.getScaledFont("t", 16);
        assertEquals(0.4f, scaled.getData().scaleX, 1e-6f);
        assertTrue(scaled.getData().markupEnabled);
        // The scaled copy is registered as fonts/t.8.fnt and reused on the next request with
        // markup.
        assertSame(scaled, assets.get("fonts/t.8.fnt", BitmapFont.class));
        assertSame(scaled, assets.getScaledFont("t", 16));
        // Asking without markup gives a separate copy, so both settings can be in use at once.
        BitmapFont plain = assets.getScaledFont("t", 16, false);
        assertNotSame(scaled, plain);
        assertFalse(plain.getData().markupEnabled);
        assertEquals(1.2f, assets.getUnScaledFont("t", 24).getData().scaleX, 1e-6f);
        assertSame(assets.get("fonts/t.fnt", BitmapFont.class), assets.getUnScaledFont("t", 20));
        // The loaded font stays at scale 1, so every scaled result is a copy.
        assertEquals(1f, assets.get("fonts/t.fnt", BitmapFont.class).getData().scaleX, 0f);
    }

    /**
     * Replaces Gdx.graphics with a mock that reports only the given density and size, the values
     * the font-size test below varies.
     */
    private static void screen(float density, int width, int height) {
        Gdx.graphics = new MockGraphics() {
            public float getDensity() {
                return density;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        };
    }

    @Test
    public void scaledFontSizeFollowsDensityAndTabletShape() {
        // On the 5:3 phone shape the pinned values are 8→5 and 16→8 at density 1, 8→7 and 16→12 at
        // 1.5; on 16:9 screens 20 gives 20 at density 2 and 30 at density 3.
        screen(1f, 800, 480);
        assertEquals(5, RPGAssetManager.getScaledFontSize(8));
        assertEquals(8, RPGAssetManager.getScaledFontSize(16));
        screen(1.5f, 800, 480);
        assertEquals(7, RPGAssetManager.getScaledFontSize(8));
        assertEquals(12, RPGAssetManager.getScaledFontSize(16));
        screen(2f, 1280, 720);
        assertEquals(20, RPGAssetManager.getScaledFontSize(20));
        screen(3f, 1920, 1080);
        assertEquals(30, RPGAssetManager.getScaledFontSize(20));
        // A 4:3 tablet gives 15 and 22 for 20 at densities 1 and 1.5, but at density 3 the result
        // equals the phone's 30.
        screen(1f, 1024, 768);
        assertEquals(15, RPGAssetManager.getScaledFontSize(20));
        screen(1.5f, 1024, 768);
        assertEquals(22, RPGAssetManager.getScaledFontSize(20));
        screen(3f, 2048, 1536);
        assertEquals(30, RPGAssetManager.getScaledFontSize(20));
    }

    @Test
    public void spritesAnimationsAndShaders() {
        // Starts from whatever references create left on the atlas, so only the change is checked.
        int refs = refs(ATLAS);
        // A FULL sprite load takes one atlas reference, which dispose(assets) gives back.
        RPGSprite sprite = assets.loadSprite(ATLAS, "Placeholder", RotationType.NONE, AssetLoadType.FULL);
        assertEquals(16f, sprite.getWidth(), 0f);
        assertEquals(refs + 1, refs(ATLAS));
        sprite.dispose(assets);
        assertEquals(refs, refs(ATLAS));
        // LOAD_ONLY only queues the atlas and returns no sprite; NO_LOAD with an unknown region
        // name throws.
        assertNull(assets.loadSprite(ATLAS, "Placeholder", RotationType.NONE, AssetLoadType.LOAD_ONLY));
        assertThrows(GdxRuntimeException.class, () -> assets.loadSprite(ATLAS, "missing", RotationType.NONE, AssetLoadType.NO_LOAD));

        // With 0.1 s frames, 0.25 s into a looping animation still yields a 16-pixel region from
        // the placeholder.
        RPGAnimatedSprite anim = assets.loadAnimation(ATLAS, "Placeholder", RotationType.NONE, 0.1f, Animation.PlayMode.LOOP, AssetLoadType.NO_LOAD);
        anim.update(0.25f);
        assertEquals(16, anim.getRegionWidth());

        // Shaders are cached per set of attributes, so the order they are passed in does not
        // matter; each attribute shows up as a #define in the fragment source, and the shader with
        // no attributes is a different instance.
        RPGShader shader = assets.getShader(ShaderAttribute.DESATURATE, ShaderAttribute.DARKEN);
        assertTrue(shader.isCompiled());
        assertTrue(shader.getFragmentShaderSource().contains("#define DARKEN"));
        assertSame(shader, assets.getShader(ShaderAttribute.DARKEN, ShaderAttribute.DESATURATE));
        assertNotSame(shader, assets.getShader());
    }

    @Test
    public void particleEffectsLoadPoolUnloadAndPerfTest() throws Exception {
        HeadlessGdx.writeParticleFiles(resolver);
        ParticleType type = ParticleType.HeroSunSeeker_Skill4_Sun_Loop;
        // Repeated loads of one type return the same pool; unloading removes both the entry under
        // the type name and the .pb file.
        ParticleEffectPool pool = assets.loadParticleEffect(type);
        assertSame(pool, assets.loadParticleEffect(type));
        assertEquals(1, assets.getParticleEffect(type).getEmitters().size);
        assets.unloadParticleEffect(type);
        assertFalse(assets.isLoaded(type.getName()));
        assertFalse(assets.isLoaded("world/particles/HeroSunSeeker_Skill4_Sun_Loop.pb"));

        // The perf test opens an ErrorWindow popup and leaves a particle type loaded.
        assets.testParticlePerf();
        assertTrue(screens.getPopupWindows().get(0) instanceof ErrorWindow);
        assertTrue(assets.isLoaded(ParticleType.HeroShadowOfSven_skin_shadow_of_sven_mecha_Skill1_End_Door.getName()));
    }

    @Test
    public void diagnosticsListAssetsSortedAndCountTextureMemory() {
        // Each line gives path, type, reference count and dependencies with a trailing comma; the
        // placeholder atlas holds 2 references after create.
        String diagnostics = assets.getSortedDiagnostics();
        assertTrue(diagnostics, diagnostics.contains("ETC1/MDPI/world/misc/Placeholder.atlas, TextureAtlas, refs: 2, deps: [ETC1/MDPI/world/misc/Placeholder.etc1,]\n"));
        List<String> lines = Arrays.asList(diagnostics.split("\n"));
        List<String> sorted = new ArrayList<String>(lines);
        sorted.sort(null);
        // The lines have to come out already in natural string order.
        assertEquals(sorted, lines);
        // Only the 16×16 placeholder texture is counted: at ETC1's 4 bits per pixel that is 16 *
        // 16 / 2 = 128 bytes.
        assertEquals(16 * 16 / 2, assets.getUsedTextureMemory());
    }

    @Test
    public void soundNamesInternalFlagAndLookups() {
        // Sound assets keep their plain path, and isInternal splits them into bundled and external
        // sounds.
        assertEquals("sound/combat_stun_1.ogg", Sounds.combat_stun_1.getAsset());
        assertTrue(Sounds.you_won_seq.isInternal());
        assertFalse(Sounds.boss_pit_ui_defeated.isInternal());

        List<String> loaded = new ArrayList<String>();
        String sound = Sounds.war_defeat.getAsset();
        // Without a callback the lookup neither loads nor queues anything and returns null.
        assertNull(assets.lookupSound(sound, null));
        assertEquals(0, assets.getQueuedAssets());
        // With a callback the asset is queued and null returned; finishLoading then calls back
        // with the resolved names in queue order.
        assertNull(assets.lookupSound(sound, (manager, name, type) -> loaded.add(name)));
        String music = Sounds.war_menu_music.getAsset();
        assertNull(assets.lookupMusic(music, (manager, name, type) -> loaded.add(name)));
        assets.finishLoading();
        assertEquals(Arrays.asList("sound_external/ogg/war_defeat.ogg", "sound_external/ogg/war_menu_music.ogg"), loaded);
        // Once loaded, lookups return the same instance the manager holds.
        assertSame(assets.get(sound, Sound.class), assets.lookupSound(sound, null));
        assertSame(assets.get(music, Music.class), assets.lookupMusic(music, null));
    }

    /**
     * Collects the distinct variations seen over 300 random draws; the test below expects a
     * three-member group to appear in full within that many.
     */
    private static Set<Sounds> draws(Sounds sound) {
        Set<Sounds> seen = EnumSet.noneOf(Sounds.class);
        for (int i = 0; i < 300; i++) {
            seen.add(sound.getRandomVariation());
        }
        return seen;
    }

    @Test
    public void variationGroupsAreKeyedByTheirFirstMember() {
        // Only the first member of a group draws from the whole group; any other member draws only
        // itself.
        assertEquals(EnumSet.of(Sounds.combat_stun_1, Sounds.combat_stun_2, Sounds.combat_stun_3), draws(Sounds.combat_stun_1));
        assertEquals(EnumSet.of(Sounds.combat_stun_2), draws(Sounds.combat_stun_2));
    }
}
