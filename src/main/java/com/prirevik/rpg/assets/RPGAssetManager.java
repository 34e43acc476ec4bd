/*
 * Loads, caches, looks up and unloads the game's assets on top of the libGDX AssetManager, passing
 * every file name through an RPGFileHandleResolver before the base manager sees it. Display data
 * (Spine skeletons, static and animated atlases) is queued through loadIso, and entries that
 * contain skeletons are also kept in a small most-recently-used list that evicts and unloads old
 * entries once it passes a shared size limit. Fonts are built by copying a loaded base font,
 * rescaling it and registering the copy under a synthetic name, and particle effects are
 * registered as pools under their bare type name. Assets in the additional world set are gated by
 * hasWorldAdditional: loadIso refuses them and asks for a restart, and getIso swaps in a
 * placeholder. Load failures go to error, which ignores missing sounds and dynamic UI, flags
 * missing additional content for re-download, and exits on anything else.
 */
package com.prirevik.rpg.assets;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonData;
import com.prirevik.rpg.AssetLoadType;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.BuildType;
import com.prirevik.rpg.PerfStats;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.g2d.ParticleType;
import com.prirevik.rpg.g2d.RPGAnimatedSprite;
import com.prirevik.rpg.g2d.RPGShader;
import com.prirevik.rpg.g2d.RPGSprite;
import com.prirevik.rpg.g2d.RotationType;
import com.prirevik.rpg.g2d.ShaderFactory;
import com.prirevik.rpg.g2d.SkeletonDataLoader;
import com.prirevik.rpg.game.data.display.AnimatedDisplayData;
import com.prirevik.rpg.game.data.display.BaseDisplayData;
import com.prirevik.rpg.game.data.display.DisplayData;
import com.prirevik.rpg.game.data.display.DisplayDataUtil;
import com.prirevik.rpg.game.data.display.SpineDisplayData;
import com.prirevik.rpg.game.data.display.StaticDisplayData;
import com.prirevik.rpg.ui.widgets.ErrorWindow;
import com.prirevik.rpg.util.UIHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RPGAssetManager extends AssetManager implements AssetErrorListener {
    /**
     * Created in the static block, so it is set before any instance logs.
     */
    private static Log LOG;
    public static final String PARTICLES_PREFIX = "world/particles/";
    /**
     * Shared by every instance; the static block sets it to 15 and setMaxDisplayDataCacheSize
     * changes it for all managers at once.
     */
    private static int maxDisplayDataCacheSize = 0;
    /**
     * Public and mutable so the static block can switch it per platform before Sounds.init reads
     * it.
     */
    public static String SOUND_EXTENSION = ".ogg";
    /**
     * Font size at which a font file is drawn unscaled; other sizes are scaled by size / 20, so 15
     * gives 0.75 and 24 gives 1.2.
     */
    private static final int DEFAULT_SCALE = 20;
    private static String SOUND_PREFIX = "sound/";
    private ShaderFactory shaderFactory;
    private RPGFileHandleResolver resolver;
    /**
     * Ordered from least to most recently used; only display data with at least one Spine display
     * is placed here, via addToCache.
     */
    private com.badlogic.gdx.utils.Array<DisplayData> displayDataCache = new com.badlogic.gdx.utils.Array<>();
    /**
     * Scratch list used only inside cleanCache, and emptied at the end of each call.
     */
    private com.badlogic.gdx.utils.Array<DisplayData> toRemove = new com.badlogic.gdx.utils.Array<>();
    /**
     * While false, any world-additional asset is refused by loadIso and replaced by a placeholder
     * in getIso.
     */
    private boolean hasWorldAdditional = false;
    
    static {
        // With no application yet the platform can't be checked, so the extension stays ".ogg".
        if (Gdx.app == null) {
            System.out.println("iOS music extension not initialized properly");
        } else if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.iOS) {
            SOUND_EXTENSION = ".mp3";
        }
        
        // Must run after the iOS check so Sounds is built with the extension the platform will
        // use.
        Sounds.init(SOUND_PREFIX, SOUND_EXTENSION);
        LOG = LogFactory.getLog(RPGAssetManager.class);
        maxDisplayDataCacheSize = 15;
    }
    
    public RPGAssetManager() {
        // Uses true so a shader factory is always created for the public constructors.
        this(new RPGFileHandleResolver(), true);
    }
    
    /**
     * The resolver passed here must be an RPGFileHandleResolver, because the protected constructor
     * casts it and a different type fails with ClassCastException.
     */
    public RPGAssetManager(FileHandleResolver fileHandleResolver) {
        this(fileHandleResolver, true);
    }
    
    protected RPGAssetManager(FileHandleResolver fileHandleResolver, boolean createShaderFactory) {
        super(fileHandleResolver);
        // The cast copy is kept so the RPG-specific resolveToString and prefix methods can be
        // called without casting again.
        resolver = (RPGFileHandleResolver)fileHandleResolver;
        // Routing errors to this instance makes the error method below decide between ignoring,
        // restarting or exiting.
        setErrorListener(this);
        // Registers the custom Spine loader so SkeletonData assets use the same resolver and
        // accept a SkeletonDataParameter carrying the atlas path and scale.
        setLoader(SkeletonData.class, new SkeletonDataLoader(fileHandleResolver));
        // When false, shaderFactory stays null, so the getShader methods must not be called on
        // that instance.
        if (createShaderFactory) {
            shaderFactory = new ShaderFactory();
        }
    }

    /**
     * The list runs from least to most recently added, and eviction takes from the front. An entry
     * already present is moved to the end without loading again. A new entry is loaded only when
     * it enters the cache. If the cache is full and every entry is still loading, the entry is
     * loaded without being cached.
     */
    private void addToCache(DisplayData d) {
        PerfStats.start("RPGAssetManager addToCache");
        // Identity comparison: an equal but distinct DisplayData object is treated as a new entry.
        int index = displayDataCache.indexOf(d, true);
        if (index != -1) {
            // We've already cached, move to end of list
            displayDataCache.removeIndex(index);
            // Moving to the end marks it most recent; nothing is queued again because its assets
            // were queued when it first entered.
            displayDataCache.add(d);
        } else {
            // If the cache is full try to evict the oldest one that isn't 
            // in use.  This smooths out the perf peaks
            if (displayDataCache.size >= maxDisplayDataCacheSize) {
                // Eviction removes one entry, so the size stays at the limit; for example with a
                // limit of 15 and 15 cached, one leaves (14) and this one enters (15).
                if (evictOldestFromCache()) {
                    displayDataCache.add(d);
                    loadDisplayData(d);
                } else {
                    // None to evict, just load it uncached
                    loadDisplayData(d);
                }
            } else {
                displayDataCache.add(d);
                loadDisplayData(d);
            }
        }
        PerfStats.end("RPGAssetManager addToCache");
    }

    public static com.badlogic.gdx.graphics.g2d.BitmapFont copyBitmapFont(com.badlogic.gdx.graphics.g2d.BitmapFont f) {
        // Passes the source's page regions, so the copy draws from the same textures while its
        // metrics come from a separate BitmapFontData object.
        return new com.badlogic.gdx.graphics.g2d.BitmapFont(copyBitmapFontData(f.getData()), f.getRegions(),
                                f.usesIntegerPositions());
    }
    
    private static com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData copyBitmapFontData(
                                                                               com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData source) {
        com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData copy = new com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData();
        copy.ascent = source.ascent;
        copy.capHeight = source.capHeight;
        copy.descent = source.descent;
        copy.down = source.down;
        copy.flipped = source.flipped;
        copy.fontFile = source.fontFile;
        copy.imagePaths = source.imagePaths;
        copy.lineHeight = source.lineHeight;
        copy.scaleX = source.scaleX;
        copy.scaleY = source.scaleY;
        copy.spaceXadvance = source.spaceXadvance;
        copy.xHeight = source.xHeight;
        // Copies the first 128 entries of the glyph page table by reference; the Glyph objects
        // inside each page are not duplicated.
        for (int i = 0; i < 128; i++) {
            copy.glyphs[i] = source.glyphs[i];
        }
        return copy;
    }
    
    /**
     * Walks from the front, so the least recently used entry whose skeleton has finished loading
     * is unloaded and removed; returns false when every entry is still loading or the list is
     * empty.
     */
    private boolean evictOldestFromCache() {
        boolean result = false;
        for (int i = 0; i < displayDataCache.size; i++) {
            DisplayData cachedData = displayDataCache.get(i);
            if (!isSpineDataLoading(cachedData)) {
                // Unloads before removing so the entry's assets are released while the reference
                // is still at hand.
                unloadDisplayData(cachedData);
                displayDataCache.removeIndex(i);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Maps each supported asset type to a fixed placeholder file; any other type throws, so getIso
     * can only stand in placeholders for atlases, textures and skeletons.
     */
    private <T> String getPlaceholderFilename(Class<T> assetType) {
        String path;
        if (assetType == TextureAtlas.class) {
            path = "world/misc/Placeholder.atlas";
        } else if (assetType == com.badlogic.gdx.graphics.Texture.class) {
            path = "world/misc/Placeholder.etc1";
        } else if (assetType == SkeletonData.class) {
            path = "world/misc/placeholder.skel";
        } else {
            throw new UnsupportedOperationException("No placeholders for class " + assetType);
        }
        return path;
    }
    
    /**
     * Turns a requested font size into a pixel size for the current screen, with any request under
     * 10 raised to 10 first.
     */
    public static int getScaledFontSize(int requestedSize) {
        int minSize = Math.max(10, requestedSize);

        if (UIHelper.isTabletAspect()) {
            switch(UIHelper.densityCategory()) {
                case MDPI:
                    // Tablets apply the same density factors as phones, then multiply by the
                    // tablet multiplier; for example 20 at MDPI with a multiplier of 1.5 gives 15.
                    return (int) ((minSize * 0.5f) * UIHelper.getTabletMultiplier());
                case HDPI:
                    return (int) ((minSize * 0.75f) * UIHelper.getTabletMultiplier());
                case XHDPI:
                    return (int) ((minSize * 1.0f) * UIHelper.getTabletMultiplier());                
            }
        } else {
            switch(UIHelper.densityCategory()) {
                case MDPI:
                    // For example a request of 8 becomes 10 and then 5 at MDPI; 20 at HDPI gives
                    // 15.
                    return (int) (minSize * 0.5f);
                case HDPI:
                    return (int) (minSize * 0.75f);
                case XHDPI:
                    // Very dense XHDPI screens get one and a half times the size, so 20 becomes
                    // 30; other XHDPI screens keep 20.
                    if (UIHelper.density() >= 3) {
                        return (int) (minSize * 1.5f);
                    }
                    return (int) (minSize * 1.0f);                
            }
        }
        
        // Reached only for density categories not listed in the switch, which then get the clamped
        // size unscaled.
        return minSize;
    }
    
    /**
     * True if any Spine display of the entry still has its skeleton queued or loading, checked by
     * the same skeletonPath_atlasPath key that loadDisplayData queues under.
     */
    private boolean isSpineDataLoading(DisplayData data) {
        for (BaseDisplayData display : data.sortedDisplays) {
            if (display instanceof SpineDisplayData) {
                SpineDisplayData sData = (SpineDisplayData)display;
                if (isLoading(sData.skeletonPath + "_" + sData.atlasPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only queues the assets; nothing here waits, so a caller needing them at once must finish
     * loading afterwards. Display kinds other than the three checked are skipped.
     */
    private void loadDisplayData(DisplayData d) {
        for (int i = 0; i < d.sortedDisplays.size; i++) {
            BaseDisplayData display = d.sortedDisplays.get(i);
            if (display instanceof SpineDisplayData) {
                SpineDisplayData sData = (SpineDisplayData)display;
                // The skeleton is keyed by skeleton and atlas path joined with "_", so the same
                // skeleton used with two atlases becomes two assets; unloadDisplayData and
                // isSpineDataLoading build the same key.
                loadIso(sData.skeletonPath + "_" + sData.atlasPath, SkeletonData.class, new SkeletonDataLoader.SkeletonDataParameter(sData.atlasPath, sData.scale));
            } else if (display instanceof StaticDisplayData) {
                StaticDisplayData sData = (StaticDisplayData)display;
                loadIso(sData.atlasPath, TextureAtlas.class);
            } else if (display instanceof AnimatedDisplayData) {
                AnimatedDisplayData sData = (AnimatedDisplayData)display;
                loadIso(sData.atlasPath, TextureAtlas.class);
            }
        }
    }
    
    /**
     * Takes effect on the next addToCache or cleanCache; lowering it does not evict anything
     * immediately.
     */
    public static final void setMaxDisplayDataCacheSize(int maxDisplayDataCacheSize) {
        RPGAssetManager.maxDisplayDataCacheSize = maxDisplayDataCacheSize;
    }

    public boolean assetExists(String file) {
        // Checks the file at the location the resolver picks, not the raw path.
        return resolver.resolve(file).exists();
    }

    /**
     * Pre load a small amount of assets asynchronously
     */
    public void asyncPreLoad() {

        // Lazy install an async asset
        for (ParticleType type : ParticleType.valuesCached()) {
            // Only particle types whose atlas is ui_combat.atlas are queued, with LOAD_ONLY so no
            // call waits and no pool is built yet.
            if (ParticleType.getAtlasName(type).equals("ui_combat.atlas")) {
                loadParticleEffect(type, AssetLoadType.LOAD_ONLY);
            }
        }

        // These loads are only queued; they complete through the manager's normal update or
        // finishLoading calls.
        load(Sounds.ui_menu_scroll_close.getAsset(), Sound.class);
        load(Sounds.ui_menu_scroll_open.getAsset(), Sound.class);
        load(Sounds.team_level_up.getAsset(), Sound.class);
        load(Sounds.vip_level_up.getAsset(), Sound.class);
        load(Sounds.main_screen_music.getAsset(), com.badlogic.gdx.audio.Music.class);
        load(Sounds.diamonds_to_gold.getAsset(), Sound.class);
        load(Sounds.reward_claim_button.getAsset(), Sound.class);
    }

    /**
     * Shrinks the display data cache back to its limit, keeping the most recent entries and any
     * entry whose skeleton is still loading.
     */
    public void cleanCache() {
        PerfStats.start("RPGAssetManager cleanCache");
        // Clean up old cached entries so they can be GCed
        for (int i = 0; i < displayDataCache.size; i++) {
            // Stops once the entries left after the pending removals fit the limit; for example
            // with 18 cached and a limit of 15, the first three idle entries from the front are
            // marked.
            if ((displayDataCache.size - toRemove.size) <= maxDisplayDataCacheSize) {
                break;
            }
            DisplayData d = displayDataCache.get(i);
            if (!isSpineDataLoading(d)) {
                // We can't unload the data here because that could try to unload
                // while another thread is trying to load -> crash.
                toRemove.add(d);
            }
        }
        // Second pass: removal happens only after the scan, so the loop above never skips entries
        // because of shifted indices.
        for (int i = 0; i < toRemove.size; i++) {
            DisplayData d = toRemove.get(i);
            unloadDisplayData(d);
            displayDataCache.removeValue(d, true);
        }
        toRemove.clear();
        PerfStats.end("RPGAssetManager cleanCache");
    }

    /**
     * Overriding this method to swallow/report missing assets. If an additional world asset is missing,
     * flag it and request a restart (to force re-download of assets).
     */
    @Override
    public void error(com.badlogic.gdx.assets.AssetDescriptor asset, Throwable throwable) {

        // Missing external and internal sounds and dynamic UI are logged and ignored, so the game
        // carries on without them.
        if (RPGFileHandleResolver.isAssetInExternalSound(asset.fileName)) {
            LOG.info("Missing external sound: " + asset.fileName);
            return;
        }

        if (RPGFileHandleResolver.isAssetInUIDynamic(asset.fileName)) {
            LOG.info("Missing dynamic UI: " + asset.fileName);
            return;
        }

        if (asset.type == Sound.class) {
            LOG.info("Missing internal sound: " + asset.fileName);
            return;
        }

        // The additional world content is missing; set a flag and ask for a restart.
        if (RPGFileHandleResolver.isAssetInWorldAdditional(asset.fileName)) {
            Gdx.app.error("RPGAssetManager", "Setting MISSING_ADDITIONAL flag for: " + asset.fileName);
            // An OutOfMemoryError still restarts the game but does not set the re-download flag.
            if (!(throwable instanceof OutOfMemoryError)) {
                Preferences prefs = Gdx.app.getPreferences("rpgPrefs");
                prefs.putBoolean("missingAdditionalWorld", true);
                prefs.flush();
            }
            RPG.app.getNativeAccess().handleSilentException(throwable);
            // Unlike the final case, the app keeps running here and is only marked for restart.
            RPG.app.setShouldRestart(true);
            return;
        }

        // Any other failed asset is reported and the application exits.
        RPG.app.getNativeAccess().handleSilentException(throwable);
        Gdx.app.exit();
    }

    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
        // Callers pass unresolved names; the lookup uses the name the resolver produces, which is
        // what load registered it under.
        return super.get(resolver.resolveToString(fileName), type);
    }

    @Override
    public synchronized <T> T get(String fileName) {
        return super.get(resolver.resolveToString(fileName));
    }

    public boolean getHasWorldAdditional() {
        return hasWorldAdditional;
    }

    /**
     * Returns the asset, or, while the additional world content is not available, the placeholder
     * of the same type in place of any world-additional file.
     */
    public synchronized <T> T getIso(String file, Class<T> type) {
        String actualFile = file;
        if (!hasWorldAdditional && RPGFileHandleResolver.isAssetInWorldAdditional(file)) {
            actualFile = getPlaceholderFilename(type);
        }
        return get(actualFile, type);
    }

    public ParticleEffectPool.PooledEffect getParticleEffect(ParticleType particleType) {
        // Uses a FULL load, so this can block until the effect finishes loading; returns null if
        // the pool could not be built.
        ParticleEffectPool effect = loadParticleEffect(particleType);
        return effect != null ? effect.obtain() : null;
    }

    public FileHandleResolver getResolver() {
        return resolver;
    }

    /**
     * Markup is on for this variant.
     */
    public com.badlogic.gdx.graphics.g2d.BitmapFont getScaledFont(String fontFile, int scaleHint) {
        return getScaledFont(fontFile, scaleHint, true);
    }
    
    public com.badlogic.gdx.graphics.g2d.BitmapFont getScaledFont(String fontFile, int scaleHint, boolean markup) {

        // For example a hint of 20 on an HDPI phone gives 15, so the font is registered as
        // "fonts/<name>.15.fnt" with scale 0.75.
        int scale = getScaledFontSize(scaleHint);

        String baseFont = "fonts/" + fontFile + ".fnt";
        String scaleFont;
        if (markup) {
            // At the default size with markup the base font itself is reused, so no copy is made
            // for that case.
            scaleFont = (scale == DEFAULT_SCALE) ? baseFont : "fonts/" + fontFile + "." + scale + ".fnt";
        } else {
            // Without markup the ".nomark" name is used even at the default size, because the base
            // font has markup enabled.
            scaleFont = "fonts/" + fontFile + "." + scale + ".nomark.fnt";
        }

        // Check if already loaded font
        if (super.isLoaded(scaleFont)) {
            return get(scaleFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class);
        }

        // Load the base font
        com.badlogic.gdx.graphics.g2d.BitmapFont font = get(baseFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class);

        // Make a copy for scaling
        com.badlogic.gdx.graphics.g2d.BitmapFont copy = copyBitmapFont(font);

        // Set the scale
        com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData data = copy.getData();
        float fontScale = scale / (float) DEFAULT_SCALE;
        data.setScale(fontScale, fontScale);
        
        // Enable or disable markup
        copy.getData().markupEnabled = markup; 
        
        // Add as an asset
        addAsset(scaleFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class, copy);

        return copy;
    }
    
    public RPGShader getShader() {
        // Passes a mask of 0, meaning no attributes are combined.
        return getShader(0);
    }

    public RPGShader getShader(long attr) {
        return shaderFactory.createShader(attr);
    }

    public RPGShader getShader(ShaderFactory.ShaderAttribute attr1) {
        // Each overload folds its attributes into one mask through ShaderFactory.getShaderMask and
        // asks the factory for the shader for that mask.
        return shaderFactory.createShader(ShaderFactory.getShaderMask(attr1));
    }

    public RPGShader getShader(ShaderFactory.ShaderAttribute attr1, ShaderFactory.ShaderAttribute attr2) {
        return shaderFactory.createShader(ShaderFactory.getShaderMask(attr1, attr2));
    }

    public RPGShader getShader(ShaderFactory.ShaderAttribute attr1, ShaderFactory.ShaderAttribute attr2, ShaderFactory.ShaderAttribute attr3) {
        return shaderFactory.createShader(ShaderFactory.getShaderMask(attr1, attr2, attr3));
    }

    /**
     * Grabs a string representing all assets in this manager, along with their dependencies
     */
    public String getSortedDiagnostics() {
        // Holds the same lock as the synchronized get, load and isLoaded methods, so the asset
        // list can't change while it is walked.
        synchronized (this) {
            StringBuffer buff = new StringBuffer();

            com.badlogic.gdx.utils.Array<String> assets = getAssetNames();
            assets.sort();
            for (String asset : assets) {

                // Each line reads "name, Type, refs: N", followed by ", deps: [a,b,]" when the
                // asset has dependencies.
                buff.append(asset);
                buff.append(", ");

                Class ofType = getAssetType(asset);
                com.badlogic.gdx.utils.Array<String> deps = getDependencies(asset);
                buff.append(ofType.getSimpleName());
                buff.append(", refs: ");
                buff.append(getReferenceCount(asset));
                if (deps != null) {
                    buff.append(", deps: [");
                    for (String dep : deps) {
                        buff.append(dep);
                        buff.append(",");
                    }
                    buff.append("]");
                }
                buff.append("\n");
            }

            return buff.toString();
        }
    }

    /**
     * Like getScaledFont but the size is used as given, apart from being raised to at least 12,
     * and markup is always on.
     */
    public com.badlogic.gdx.graphics.g2d.BitmapFont getUnScaledFont(String fontFile, int fontSize) {

        // For example a size of 24 gives "fonts/<name>.24.fnt" at scale 1.2, while 20 returns the
        // base font.
        int scale = Math.max(12, fontSize);

        String baseFont = "fonts/" + fontFile + ".fnt";
        String scaleFont = (scale == DEFAULT_SCALE) ? baseFont : "fonts/" + fontFile + "." + scale + ".fnt";

        // Check if already loaded font
        if (super.isLoaded(scaleFont)) {
            return get(scaleFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class);
        }

        // Load the base font
        com.badlogic.gdx.graphics.g2d.BitmapFont font = get(baseFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class);

        // Make a copy for scaling
        com.badlogic.gdx.graphics.g2d.BitmapFont copy = copyBitmapFont(font);

        // Set the scale
        com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData data = copy.getData();
        float fontScale = scale / (float) DEFAULT_SCALE;
        data.setScale(fontScale, fontScale);
        
        copy.getData().markupEnabled = true; // Set markup to be enabled for these fonts
        
        // Add as an asset
        addAsset(scaleFont, com.badlogic.gdx.graphics.g2d.BitmapFont.class, copy);

        return copy;

    }

    /**
     * Estimates the texture memory in bytes, taking bytes-per-pixel as 0.5 for compressed
     * textures and 4 for uncompressed ones.
     */
    public int getUsedTextureMemory() {
        int bytes = 0;
        com.badlogic.gdx.utils.Array<String> list = getAssetNames();
        for (String asset : list) {
            // Only Texture assets count; textures held inside atlases are counted when the atlas's
            // page textures are themselves registered as Texture assets.
            if (getAssetType(asset) == com.badlogic.gdx.graphics.Texture.class) {
                com.badlogic.gdx.graphics.Texture t = get(asset,
                                                                               com.badlogic.gdx.graphics.Texture.class);
                if (t.getTextureData() instanceof com.badlogic.gdx.graphics.glutils.ETC1TextureData) {
                    // ETC1 and KTX count half a byte per pixel, so a 1024 by 1024 texture adds
                    // 524288; the float result is cast back to int by the compound assignment.
                    bytes += t.getWidth() * t.getHeight() * 0.5f;
                } else if (t.getTextureData() instanceof KTXTextureData) {
                    bytes += t.getWidth() * t.getHeight() * 0.5f;
                } else if (t.getTextureData() instanceof PixmapTextureData) {
                    // Pixmap- and file-backed textures count four bytes per pixel, so 1024 by 1024
                    // adds 4194304.
                    bytes += t.getWidth() * t.getHeight() * 4.0f;
                } else if (t.getTextureData() instanceof com.badlogic.gdx.graphics.glutils.FileTextureData) {
                    bytes += t.getWidth() * t.getHeight() * 4.0f;
                } else {
                    // Textures with any other data type are logged and add nothing.
                    LOG.debug("Unknown texture file type: " + t.getTextureData());
                }
            }
        }

        return bytes;
    }
    
    /**
     * Handles loading and caching for load requests from proto DisplayData
     */
    public boolean handleLoadDisplayData(DisplayData data, AssetLoadType loadType) {
        
        // NO_LOAD and the shared NULL_DATA entry skip queuing, but still reach the return value
        // below.
        if (loadType != AssetLoadType.NO_LOAD && data != DisplayDataUtil.NULL_DATA) {
            boolean skeletal = false;
            // One Spine display is enough to send the whole entry to the cache, including its
            // static and animated atlases.
            for (BaseDisplayData display : data.sortedDisplays) {
                if (display instanceof SpineDisplayData) {
                    skeletal = true;
                }
            }
            
            // Only display data with skeletal displays is kept in the cache, which loads it
            if (skeletal) {
                addToCache(data);
            } else {
                loadDisplayData(data);
            }
        }
        
        // LOAD_ONLY returns false to tell the caller the assets are only queued and must not be
        // fetched yet; every other type returns true.
        if (loadType == AssetLoadType.LOAD_ONLY) {
            return false;
        }
        
        if (loadType == AssetLoadType.FULL) {
            // FULL blocks until every queued asset is loaded, not only this entry's.
            this.finishLoading();
        }
        
        return true;
    }

    /**
     * Overriding isLoaded to do our own resolution.
     */
    @Override
    public synchronized boolean isLoaded(String fileName) {
        // Both overrides resolve the name, so callers always pass the unresolved name.
        return super.isLoaded(resolver.resolveToString(fileName));
    }

    @Override
    public synchronized boolean isLoaded(String fileName, Class type) {
        return super.isLoaded(resolver.resolveToString(fileName), type);
    }

    // The served AssetManager has no isLoading: queued, loading or loaded, but not yet loaded.
    public synchronized boolean isLoading(String fileName) {
        String f = resolver.resolveToString(fileName);
        // Counts an asset as loading when the base manager knows the name but has not finished it,
        // which covers queued and in-progress tasks.
        return super.contains(f) && !super.isLoaded(f);
    }

    /**
     * Resolves the file name before handing it to the asset manager.
     */
    @Override
    public synchronized <T> void load(String file, Class<T> assetTypeClass, com.badlogic.gdx.assets.AssetLoaderParameters<T> p) {
        // Every load in this class, including loadIso, ends here, so the name is resolved exactly
        // once before queuing.
        if (file != null && !file.isEmpty()) {
            super.load(resolver.resolveToString(file), assetTypeClass, p);
        } else {
            // This is not likely a common case anymore, but I'll throw a log in just
            // in case.
            LOG.error("Trying to load an empty file name!", new Throwable());
        }
    }

    public RPGAnimatedSprite loadAnimation(String atlasPath, String animationName, RotationType rotationType, float frameDuration, com.badlogic.gdx.graphics.g2d.Animation.PlayMode playMode, AssetLoadType assetLoadType) {
        
        if (assetLoadType != AssetLoadType.NO_LOAD) {
            // Goes through loadIso so world-additional atlases are gated the same way as every
            // other ISO asset.
            loadIso(atlasPath, TextureAtlas.class);
            if (assetLoadType == AssetLoadType.FULL) {
                finishLoading();
            }
        }
        // LOAD_ONLY returns null because the atlas may not be loaded yet.
        if (assetLoadType == AssetLoadType.LOAD_ONLY) {
            return null;
        }
        
        TextureAtlas atlas = getIso(atlasPath, TextureAtlas.class);
        // Frames are every atlas region with the given name, played at frameDuration seconds each.
        com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion> anim = new com.badlogic.gdx.graphics.g2d.Animation<com.badlogic.gdx.graphics.g2d.TextureRegion>(frameDuration, atlas.findRegions(animationName));
        anim.setPlayMode(playMode);
        RPGAnimatedSprite sprite = new RPGAnimatedSprite(anim);
        sprite.setRotationType(rotationType);
        // The atlas is attached to the sprite so it can be tracked together with the atlas it
        // draws from.
        sprite.setParentAtlas(atlas);
        return sprite;
    }

    public void loadIso(com.badlogic.gdx.assets.AssetDescriptor d) {
        // Keeps the descriptor's own loader parameters.
        loadIso(d.fileName, d.type, d.params);
    }

    /**
     * Users should handle all ISO asset loading through this method! It will mange redirecting to
     * the correct URL.
     */
    public <T> void loadIso(String file, Class<T> assetTypeClass) {
        loadIso(file, assetTypeClass, null);
    }

    public <T> void loadIso(String file, Class<T> assetTypeClass, com.badlogic.gdx.assets.AssetLoaderParameters<T> p) {

        // Until setHasWorldAdditional(true) is called, any world-additional file is refused here:
        // the re-download flag is saved, a restart is requested, and nothing is queued, so getIso
        // must be used to read such assets.
        if (!hasWorldAdditional && RPGFileHandleResolver.isAssetInWorldAdditional(file)) {
            // We haven't robustly determined that they have the additional ISO information yet.
            // Force a restart so they can quickly download what they need.
            Preferences prefs = Gdx.app.getPreferences("rpgPrefs");
            prefs.putBoolean("missingAdditionalWorld", true);
            prefs.flush();

            LOG.error("Missing asset=" + file + ", forcing reboot and re-download");

            RPG.app.setShouldRestart(true);
            return;
        }
        
        load(file, assetTypeClass, p);
    }

    public ParticleEffectPool loadParticleEffect(ParticleType particleType) {
        // FULL, so this may block until the effect is loaded.
        return loadParticleEffect(particleType, AssetLoadType.FULL);
    }
    
    /**
     * Returns a pool for the effect, building and registering it on first use; the pool is
     * registered under the bare type name, and the effect file under the prefixed ".pb" path.
     */
    public ParticleEffectPool loadParticleEffect(ParticleType particleType, AssetLoadType loadType) {
        String name = particleType.getName();

        // The bare name is the pool's key, so a loaded effect file with no pool yet still leads to
        // building the pool.
        if (!isLoaded(name)) {

            String particleFile = PARTICLES_PREFIX + name;
            com.badlogic.gdx.files.FileHandle p = resolver.resolve(particleFile + ".pb");

            // Only in developer desktop builds: throws when a particle file's name matches the
            // expected ".pb" name only if letter case is ignored.
            if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop && BuildOptions.BUILD_TYPE == BuildType.DEVELOPER) {

                com.badlogic.gdx.files.FileHandle particleDirectory;

                if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
                    particleDirectory = Gdx.files.local("./bin/" + resolver.resolveToString(PARTICLES_PREFIX));
                } else {
                    particleDirectory = resolver.resolve(PARTICLES_PREFIX);
                }

                for (com.badlogic.gdx.files.FileHandle directoryFile : particleDirectory.list()) {
                    if (directoryFile.name().equalsIgnoreCase(p.name())) {
                        if (!directoryFile.name().equals(p.name())) {
                            throw new IllegalArgumentException(String.format(Locale.US, "ParticleType.%s does not have a valid .pb file (incorrect case)", particleType.getName()));
                        }
                    }
                }

            }

            String atlasFileName = PARTICLES_PREFIX + ParticleType.getAtlasName(particleType);

            if (loadType != AssetLoadType.NO_LOAD) {
                ParticleEffectLoader.ParticleEffectParameter param = new ParticleEffectLoader.ParticleEffectParameter();
                // The atlas path is resolved here because the loader receives the parameter
                // directly rather than through this class's load.
                param.atlasFile = resolver.resolveToString(atlasFileName);
                load(p.path(), ParticleEffect.class, param);
            }
            
            // LOAD_ONLY returns null after queuing, so the pool is built on a later call once the
            // effect has loaded.
            if (loadType == AssetLoadType.LOAD_ONLY) {
                return null;
            }
            
            if (loadType == AssetLoadType.FULL) {
                finishLoading();
            }            
            
            ParticleEffectPool particleEffect;
            try {
                // With NO_LOAD, or a load that failed, get throws and null is returned; the pool
                // starts with room for 32 effects and keeps at most 64 free ones.
                particleEffect = new ParticleEffectPool(get(p.path(), ParticleEffect.class), 32, 64);
            } catch (Exception e) {
                LOG.error("Error loading partcile effect: " + p);
                return null;
            }
            try {
                // A failure to register only logs; the pool is still returned, but the next call
                // will build another.
                addAsset(resolver.resolveToString(name), ParticleEffectPool.class, particleEffect);
            } catch (Exception e) {
                LOG.error("Error loading partcile effect: " + p);
            }
            return particleEffect;
        } else {
            // The stored pool is returned; callers obtain effects from it themselves.
            return get(name, ParticleEffectPool.class);
        }
    }

    public void loadPreLoadedAssets() {

        // Queued here and loaded at once by the finishLoading below.
        load(Sounds.ui_button_tap.getAsset(), Sound.class);
        load(Sounds.ui_menu_back.getAsset(), Sound.class);
        load(Sounds.ui_menu_popup_close.getAsset(), Sound.class);
        load(Sounds.ui_menu_popup_open.getAsset(), Sound.class);
        load(Sounds.ui_menu_close.getAsset(), Sound.class);
        load(Sounds.quest_collect.getAsset(), Sound.class);
        load(Sounds.ui_chat_open.getAsset(), Sound.class);
        load(Sounds.ui_chat_close.getAsset(), Sound.class);
        load(Sounds.ui_chat_mini_open.getAsset(), Sound.class);
        load(Sounds.ui_chat_mini_close.getAsset(), Sound.class);
        load(Sounds.got_a_new_hero.getAsset(), Sound.class);

        // Blocks until every queued asset is loaded, including anything queued earlier by other
        // callers.
        finishLoading();
    }

    public RPGSprite loadSprite(String atlasPath, String regionName, RotationType rotationType, AssetLoadType loadType) {
        
        if (loadType != AssetLoadType.NO_LOAD) {
            // Same load and return flow as loadAnimation.
            loadIso(atlasPath, TextureAtlas.class);
            if (loadType == AssetLoadType.FULL) {
                finishLoading();
            }
        }
        if (loadType == AssetLoadType.LOAD_ONLY) {
            return null;
        }
        
        TextureAtlas atlas = getIso(atlasPath, TextureAtlas.class);

        TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
        // A missing region throws here rather than returning null, so a wrong region name fails at
        // load time.
        if (region == null) {
            throw new GdxRuntimeException("Failed to find region " + regionName + " in atlas " + atlasPath);
        }

        RPGSprite sprite = new RPGSprite(region);
        sprite.setRotationType(rotationType);
        sprite.setParentAtlas(atlas);
        return sprite;

    }

    /**
     * Returns the music only if already loaded; otherwise returns null, and if a callback is given
     * it queues a load that notifies the callback once the music is ready.
     */
    public com.badlogic.gdx.audio.Music lookupMusic(String file, com.badlogic.gdx.assets.AssetLoaderParameters.LoadedCallback callback) {

        if (!isLoaded(file, com.badlogic.gdx.audio.Music.class)) {

            // With no callback nothing is queued, so the caller gets null and the music stays
            // unloaded.
            if (callback == null) {
                return null;
            }

            com.badlogic.gdx.assets.loaders.MusicLoader.MusicParameter param = new com.badlogic.gdx.assets.loaders.MusicLoader.MusicParameter();
            param.loadedCallback = callback;
            load(file, com.badlogic.gdx.audio.Music.class, param);

        } else {
            return get(file, com.badlogic.gdx.audio.Music.class);
        }

        return null;

    }

    /**
     * Same contract as lookupMusic, for sounds.
     */
    public Sound lookupSound(String file, com.badlogic.gdx.assets.AssetLoaderParameters.LoadedCallback callback) {

        if (!isLoaded(file, Sound.class)) {

            if (callback == null) {
                return null;
            }

            SoundLoader.SoundParameter param = new SoundLoader.SoundParameter();
            param.loadedCallback = callback;
            load(file, Sound.class, param);

        } else {
            return get(file, Sound.class);
        }

        return null;
    }

    public void printDiagnostics() {
        // The count in brackets is the number of loaded assets.
        System.out.println("// Asset Diagnostics (" + getLoadedAssets() + ") at timestamp=" + System.currentTimeMillis());
        System.out.println(getSortedDiagnostics());
    }

    public void resetServerSelection() {
        resolver.definePrefixes();
    }
    
    /**
     * Call this once the additional world content is known to be present; after that loadIso
     * queues such files and getIso returns the real assets.
     */
    public void setHasWorldAdditional(boolean hasWorldAdditional) {
        this.hasWorldAdditional = hasWorldAdditional;
        Gdx.app.log("RPGAssetManager", "hasWorldAdditional=" + hasWorldAdditional);
    }

    /**
     * Overriding this method to log errors instead of bubbling them up.
     */
    @Override
    protected void taskFailed(com.badlogic.gdx.assets.AssetDescriptor asset, RuntimeException ex) {
        // Logs the failure only; reporting and restart or exit decisions are left to the error
        // method.
        LOG.error(ex);
    }
    
    /** Unit test to make sure all particles perform properly and under reason */
    public void testParticlePerf() {
        
        int highParts = 0;
        
        for (ParticleType p : ParticleType.valuesCached()) {
            
            System.out.println("Testing: ParticleType." + p);
            
           // Obtains through the FULL path, so each effect is loaded synchronously before it is
           // stepped.
           ParticleEffectPool.PooledEffect effect = getParticleEffect(p);
           effect.reset();
           
           // Emitters that have finished are skipped on later steps.
           Set<com.badlogic.gdx.graphics.g2d.ParticleEmitter> finishedEmitters = new HashSet<com.badlogic.gdx.graphics.g2d.ParticleEmitter>();
           
           int maxActive = 0;
           int numSteps = 0;
           
           boolean isDone = false;
           while (!isDone) {
               // Each pass assumes it is the last; any emitter not yet complete sets isDone back
               // to false.
               isDone = true;
               
               int totalActive = 0;
               com.badlogic.gdx.utils.Array<com.badlogic.gdx.graphics.g2d.ParticleEmitter> emitters = effect.getEmitters();
               for (com.badlogic.gdx.graphics.g2d.ParticleEmitter emitter : emitters) {
                   if (finishedEmitters.contains(emitter)) {
                       continue;
                   }
                   // Each step advances the emitter by one frame at 60 frames per second.
                   emitter.update(0.016666668f); // 60 fps
                   totalActive += emitter.getActiveCount();
                   
                   float percent = emitter.getPercentComplete();
                   // A duration of 0 counts as complete at once, so such emitters stop after their
                   // first update.
                   if (emitter.duration == 0) {
                       percent = 1.0f;
                   }
                   if (percent == 1.0f) {
                       finishedEmitters.add(emitter);
                       continue;
                   }
                   
                   isDone = false;
               }
               
               numSteps++;
               // The peak is the largest number of particles active across all emitters after any
               // single step.
               maxActive = Math.max(maxActive, totalActive);
               
           }
           
           if (maxActive < 50) {
               System.out.println(p + " - maxActive:" + maxActive + ", numSteps" + numSteps);
           } else {
               System.err.println(p + " - maxActive:" + maxActive + ", numSteps" + numSteps);
               highParts++;
           }
           // Returns the effect to its pool so the next run or caller can reuse it.
           effect.free();
        }
        
        // The total counts every particle type, including ones below the threshold.
        String msg = "Particle tests complete, " + highParts + " particles with high performance demands of " + ParticleType.values().length + " total particles";
        System.out.println("-----------------------------");
        System.out.println(msg);
        
        // The summary is also shown on screen in an error window for 5 seconds.
        new ErrorWindow(msg, false, 5.0f).show();
        
    }

    @Override
    public void unload(String fileName) {
        synchronized (this) {
            // Checks through the resolving isLoaded, so unloading a name that was never loaded
            // only logs instead of reaching the base manager.
            if (isLoaded(fileName)) {
                super.unload(resolver.resolveToString(fileName));
            } else {
                LOG.error("Trying to unload asset that is not loaded: " + fileName);
            }
        }
    }

    public <T> void unloadAsset(T asset) {
        synchronized (this) {
            // Finds the name the asset is registered under and unloads it through unload above.
            String file = getAssetFileName(asset);
            if (file == null) {
                LOG.error("Trying to unload asset that we can't find a filename for: " + asset);
            } else {
                unload(file);
            }
        }
    }
    
    /**
     * Unloads every asset of the entry under the same keys loadDisplayData used; kinds not listed
     * are skipped.
     */
    public void unloadDisplayData(DisplayData data) {
        for (int i = 0; i < data.sortedDisplays.size; i++) {
            BaseDisplayData display = data.sortedDisplays.get(i);
            if (display instanceof SpineDisplayData) {
                SpineDisplayData sData = (SpineDisplayData)display;
                // Must match the skeletonPath_atlasPath key used when the skeleton was queued, or
                // the unload only logs that nothing is loaded.
                unload(sData.skeletonPath + "_" + sData.atlasPath);
            } else if (display instanceof  StaticDisplayData) {
                StaticDisplayData sData = (StaticDisplayData)display;
                unload(sData.atlasPath);
            } else if (display instanceof AnimatedDisplayData) {
                AnimatedDisplayData sData = (AnimatedDisplayData)display;
                unload(sData.atlasPath);
            }            
        }
    }
    
    public void unloadParticleEffect(ParticleType particleType) {
        
        boolean loaded = isLoaded(particleType.getName());
        // An effect whose pool was never built or registered is left alone.
        if (!loaded) {
            return;
        }
        
        ParticleEffectPool part = get(particleType.getName(), ParticleEffectPool.class);
        // Each obtain takes one effect off the free list, so this runs until the free count
        // reaches zero; effects still checked out by callers are not disposed here.
        while (part.getFree() > 0) {
            part.obtain().dispose();
        }
        // The ".pb" effect is unloaded under its prefixed path and the pool under the bare name,
        // matching how loadParticleEffect registered them.
        unload(PARTICLES_PREFIX + particleType.getName() + ".pb");
        unload(particleType.getName());
        
    }

}
