package com.prirevik.rpg.assets;

import com.badlogic.gdx.a.a.d_2;
import com.badlogic.gdx.a.a.h;
import com.badlogic.gdx.a.a.k;
import com.badlogic.gdx.a.b_2;
import com.badlogic.gdx.a.e_2;
import com.badlogic.gdx.b.c_2;
import com.badlogic.gdx.graphics.g2d.f_2;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.g2d.n;
import com.badlogic.gdx.graphics.glutils.r;
import com.badlogic.gdx.graphics.glutils.s;
import com.badlogic.gdx.m;
import com.badlogic.gdx.utils.b.a_2;
import com.badlogic.gdx.utils.l;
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

public class RPGAssetManager extends e_2 implements b_2 {
    private static Log LOG;
    public static final String PARTICLES_PREFIX = "world/particles/";
    private static int maxDisplayDataCacheSize = 0;
    public static String SOUND_EXTENSION = ".ogg";
    private static final int DEFAULT_SCALE = 20;
    private static String SOUND_PREFIX = "sound/";
    private ShaderFactory shaderFactory;
    private RPGFileHandleResolver resolver;
    private com.badlogic.gdx.utils.a_2<DisplayData> displayDataCache = new com.badlogic.gdx.utils.a_2<>();
    private com.badlogic.gdx.utils.a_2<DisplayData> toRemove = new com.badlogic.gdx.utils.a_2<>();
    private boolean hasWorldAdditional = false;
    
    static {
        if (a_2.a == null) {
            System.out.println("iOS music extension not initialized properly");
        } else if (a_2.a.getType$2826c76() == com.badlogic.gdx.a_2.a_3.e) {
            SOUND_EXTENSION = ".mp3";
        }
        
        // SOUND_EXTENSION must be final before this call, since Sounds.init receives it.
        Sounds.init(SOUND_PREFIX, SOUND_EXTENSION);
        LOG = LogFactory.getLog(RPGAssetManager.class);
        maxDisplayDataCacheSize = 15;
    }
    
    public RPGAssetManager() {
        this(new RPGFileHandleResolver(), true);
    }
    
    public RPGAssetManager(d_2 fileHandleResolver) {
        this(fileHandleResolver, true);
    }
    
    /**
     * The resolver must be an RPGFileHandleResolver, or the cast throws. Without a shader factory,
     * every getShader call fails.
     */
    protected RPGAssetManager(d_2 fileHandleResolver, boolean createShaderFactory) {
        super(fileHandleResolver);
        resolver = (RPGFileHandleResolver)fileHandleResolver;
        setErrorListener(this);
        // Skeletons are loaded through the same resolver as every other asset.
        setLoader$38f7bb95(SkeletonData.class, new SkeletonDataLoader(fileHandleResolver));
        if (createShaderFactory) {
            shaderFactory = new ShaderFactory();
        }
    }

    /**
     * The list runs from least to most recently added, and eviction takes from the front. An entry
     * already present is moved to the end without loading again. A new entry is loaded only when
     * it enters the cache. If the cache is full and every entry is still loading, the entry is
     * neither cached nor loaded here.
     */
    private void addToCache(DisplayData d) {
        PerfStats.start("RPGAssetManager addToCache");
        int index = displayDataCache.b(d, true);
        if (index != -1) {
            // We've already cached, move to end of list
            displayDataCache.b(index);
            displayDataCache.add(d);
        } else {
            // If the cache is full try to evict the oldest one that isn't 
            // in use.  This smooths out the perf peaks
            if (displayDataCache.b >= maxDisplayDataCacheSize) {
                if (evictOldestFromCache()) {
                    displayDataCache.add(d);
                    loadDisplayData(d);
                } else {
                    // None to evict, just drop the whole thing
                    return;
                }
            } else {
                displayDataCache.add(d);
                loadDisplayData(d);
            }
        }
        PerfStats.end("RPGAssetManager addToCache");
    }

    public static com.badlogic.gdx.graphics.g2d.b_2 copyBitmapFont(com.badlogic.gdx.graphics.g2d.b_2 f) {
        return new com.badlogic.gdx.graphics.g2d.b_2(copyBitmapFontData(f.l()), f.e(),
                                f.k());
    }
    
    private static com.badlogic.gdx.graphics.g2d.b_2.a_2 copyBitmapFontData(
                                                                               com.badlogic.gdx.graphics.g2d.b_2.a_2 source) {
        com.badlogic.gdx.graphics.g2d.b_2.a_2 copy = new com.badlogic.gdx.graphics.g2d.b_2.a_2();
        copy.h = source.h;
        copy.g = source.g;
        copy.i = source.i;
        copy.j = source.j;
        copy.c = source.c;
        copy.b = source.b;
        copy.a = source.a;
        copy.f = source.f;
        copy.k = source.k;
        copy.l = source.l;
        copy.p = source.p;
        copy.q = source.q;
        for (int i = 0; i < 128; i++) {
            copy.n[i] = source.n[i];
        }
        return copy;
    }
    
    /**
     * Scans from the oldest entry and removes only the first one whose skeleton is not still
     * loading. Returns false when every entry is still loading.
     */
    private boolean evictOldestFromCache() {
        boolean result = false;
        for (int i = 0; i < displayDataCache.b; i++) {
            DisplayData cachedData = displayDataCache.a(i);
            if (!isSpineDataLoading(cachedData)) {
                unloadDisplayData(cachedData);
                displayDataCache.b(i);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only these three asset types have placeholders; any other type throws
     * UnsupportedOperationException.
     */
    private <T> String getPlaceholderFilename(Class<T> assetType) {
        String path;
        if (assetType == n.class) {
            path = "world/misc/Placeholder.atlas";
        } else if (assetType == com.badlogic.gdx.graphics.n.class) {
            path = "world/misc/Placeholder.etc1";
        } else if (assetType == SkeletonData.class) {
            path = "world/misc/placeholder.skel";
        } else {
            throw new UnsupportedOperationException("No placeholders for class " + assetType);
        }
        return path;
    }
    
    /**
     * Sizes below 10 are raised to 10 first, and results are truncated by the int cast. For
     * example, a request of 8 on an HDPI phone gives 10 * 0.75 = 7. On an XHDPI phone with density
     * 3 or more, 20 gives 30. Tablet results are further multiplied by the tablet multiplier.
     * Density categories not listed return the raised size unscaled.
     */
    public static int getScaledFontSize(int requestedSize) {
        int minSize = Math.max(10, requestedSize);

        if (UIHelper.isTabletAspect()) {
            switch(UIHelper.densityCategory()) {
                case MDPI:
                    return (int) ((minSize * 0.5f) * UIHelper.getTabletMultiplier());
                case HDPI:
                    return (int) ((minSize * 0.75f) * UIHelper.getTabletMultiplier());
                case XHDPI:
                    return (int) ((minSize * 1.0f) * UIHelper.getTabletMultiplier());                
            }
        } else {
            switch(UIHelper.densityCategory()) {
                case MDPI:
                    return (int) (minSize * 0.5f);
                case HDPI:
                    return (int) (minSize * 0.75f);
                case XHDPI:
                    if (UIHelper.density() >= 3) {
                        return (int) (minSize * 1.5f);
                    }
                    return (int) (minSize * 1.0f);                
            }
        }
        
        return minSize;
    }
    
    /**
     * The key must be built exactly as in loadDisplayData and unloadDisplayData, or a loading
     * skeleton is not found and could be evicted mid-load.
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

    private void loadDisplayData(DisplayData d) {
        for (int i = 0; i < d.sortedDisplays.b; i++) {
            BaseDisplayData display = d.sortedDisplays.a(i);
            if (display instanceof SpineDisplayData) {
                SpineDisplayData sData = (SpineDisplayData)display;
                // Skeleton and atlas path are joined into one key, so one skeleton with two
                // atlases becomes two separate assets.
                loadIso(sData.skeletonPath + "_" + sData.atlasPath, SkeletonData.class, new SkeletonDataLoader.SkeletonDataParameter(sData.atlasPath, sData.scale));
            } else if (display instanceof StaticDisplayData) {
                StaticDisplayData sData = (StaticDisplayData)display;
                loadIso(sData.atlasPath, n.class);
            } else if (display instanceof AnimatedDisplayData) {
                AnimatedDisplayData sData = (AnimatedDisplayData)display;
                loadIso(sData.atlasPath, n.class);
            }
        }
    }
    
    /**
     * The limit is static, so it applies to all instances. It takes effect on the next addToCache
     * or cleanCache.
     */
    public static final void setMaxDisplayDataCacheSize(int maxDisplayDataCacheSize) {
        RPGAssetManager.maxDisplayDataCacheSize = maxDisplayDataCacheSize;
    }

    public boolean assetExists(String file) {
        return resolver.resolve(file).e();
    }

    /**
     * Pre load a small amount of assets asynchronously
     */
    public void asyncPreLoad() {

        // Lazy install an async asset
        for (ParticleType type : ParticleType.valuesCached()) {
            if (ParticleType.getAtlasName(type).equals("ui_combat.atlas")) {
                loadParticleEffect(type, AssetLoadType.LOAD_ONLY);
            }
        }

        load(Sounds.ui_menu_scroll_close.getAsset(), c_2.class);
        load(Sounds.ui_menu_scroll_open.getAsset(), c_2.class);
        load(Sounds.team_level_up.getAsset(), c_2.class);
        load(Sounds.vip_level_up.getAsset(), c_2.class);
        load(Sounds.main_screen_music.getAsset(), com.badlogic.gdx.b.b_2.class);
        load(Sounds.diamonds_to_gold.getAsset(), c_2.class);
        load(Sounds.reward_claim_button.getAsset(), c_2.class);
    }

    /**
     * Entries are chosen oldest first until the remaining count would be at the limit, skipping
     * any whose skeleton is still loading; they are unloaded only in the second pass. For example,
     * with a limit of 15 and 18 cached entries, at most 3 are removed.
     */
    public void cleanCache() {
        PerfStats.start("RPGAssetManager cleanCache");
        // Clean up old cached entries so they can be GCed
        for (int i = 0; i < displayDataCache.b; i++) {
            // The count of entries already chosen is subtracted so selection stops once enough are
            // pending, not once the list has shrunk.
            if ((displayDataCache.b - toRemove.b) <= maxDisplayDataCacheSize) {
                break;
            }
            DisplayData d = displayDataCache.a(i);
            if (!isSpineDataLoading(d)) {
                // We can't unload the data here because that could try to unload
                // while another thread is trying to load -> crash.
                toRemove.add(d);
            }
        }
        for (int i = 0; i < toRemove.b; i++) {
            DisplayData d = toRemove.a(i);
            unloadDisplayData(d);
            displayDataCache.remove(d);
        }
        toRemove.clear();
        PerfStats.end("RPGAssetManager cleanCache");
    }

    /**
     * Overriding this method to swallow/report missing assets. If an additional world asset is missing,
     * flag it and request a restart (to force re-download of assets).
     */
    @Override
    public void error(com.badlogic.gdx.a.a_2 asset, Throwable throwable) {

        if (RPGFileHandleResolver.isAssetInExternalSound(asset.a)) {
            LOG.info("Missing external sound: " + asset.a);
            return;
        }

        if (RPGFileHandleResolver.isAssetInUIDynamic(asset.a)) {
            LOG.info("Missing dynamic UI: " + asset.a);
            return;
        }

        if (asset.b == c_2.class) {
            LOG.info("Missing internal sound: " + asset.a);
            return;
        }

        // The additional world content is missing; set a flag and ask for a restart.
        if (RPGFileHandleResolver.isAssetInWorldAdditional(asset.a)) {
            a_2.a.error("RPGAssetManager", "Setting MISSING_ADDITIONAL flag for: " + asset.a);
            if (!(throwable instanceof OutOfMemoryError)) {
                m prefs = a_2.a.getPreferences("rpgPrefs");
                prefs.a("missingAdditionalWorld", true);
                prefs.a();
            }
            RPG.app.getNativeAccess().handleSilentException(throwable);
            RPG.app.setShouldRestart(true);
            return;
        }

        RPG.app.getNativeAccess().handleSilentException(throwable);
        a_2.a.exit();
    }

    /**
     * Every name is resolved before lookup, so callers always pass unresolved names. This holds
     * for get, isLoaded, isLoading and load.
     */
    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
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
     * Without world-additional content, such files are swapped for the placeholder of the same
     * type. Types with no placeholder make this throw.
     */
    public synchronized <T> T getIso(String file, Class<T> type) {
        String actualFile = file;
        if (!hasWorldAdditional && RPGFileHandleResolver.isAssetInWorldAdditional(file)) {
            actualFile = getPlaceholderFilename(type);
        }
        return get(actualFile, type);
    }

    public g.a_2 getParticleEffect(ParticleType particleType) {
        g effect = loadParticleEffect(particleType);
        return effect != null ? effect.a() : null;
    }

    public d_2 getResolver() {
        return resolver;
    }

    public com.badlogic.gdx.graphics.g2d.b_2 getScaledFont(String fontFile, int scaleHint) {
        return getScaledFont(fontFile, scaleHint, true);
    }
    
    /**
     * The cache name includes the computed size. For example, a hint of 16 on an HDPI phone gives
     * 12, so "fonts/x.12.fnt" is made at scale 0.6. With markup and size 20 the base font itself
     * is returned. Names with ".nomark" always carry the size, so even size 20 gets its own copy.
     * The base font must already be loaded, since it is fetched, not queued.
     */
    public com.badlogic.gdx.graphics.g2d.b_2 getScaledFont(String fontFile, int scaleHint, boolean markup) {

        int scale = getScaledFontSize(scaleHint);

        String baseFont = "fonts/" + fontFile + ".fnt";
        String scaleFont;
        if (markup) {
            scaleFont = (scale == DEFAULT_SCALE) ? baseFont : "fonts/" + fontFile + "." + scale + ".fnt";
        } else {
            scaleFont = "fonts/" + fontFile + "." + scale + ".nomark.fnt";
        }

        // Check if already loaded font
        if (super.isLoaded(scaleFont)) {
            return get(scaleFont, com.badlogic.gdx.graphics.g2d.b_2.class);
        }

        // Load the base font
        com.badlogic.gdx.graphics.g2d.b_2 font = get(baseFont, com.badlogic.gdx.graphics.g2d.b_2.class);

        // Make a copy for scaling
        com.badlogic.gdx.graphics.g2d.b_2 copy = copyBitmapFont(font);

        // Set the scale
        com.badlogic.gdx.graphics.g2d.b_2.a_2 data = copy.l();
        float fontScale = scale / (float) DEFAULT_SCALE;
        data.a(fontScale, fontScale);
        
        // Enable or disable markup
        copy.l().m = markup; 
        
        // Add as an asset
        addAsset(scaleFont, com.badlogic.gdx.graphics.g2d.b_2.class, copy);

        return copy;
    }
    
    public RPGShader getShader() {
        return getShader(0);
    }

    public RPGShader getShader(long attr) {
        return shaderFactory.createShader(attr);
    }

    public RPGShader getShader(ShaderFactory.ShaderAttribute attr1) {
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
        // Holding the lock keeps names, types and reference counts from one consistent state.
        synchronized (this) {
            StringBuffer buff = new StringBuffer();

            com.badlogic.gdx.utils.a_2<String> assets = getAssetNames();
            assets.e();
            for (String asset : assets) {

                buff.append(asset);
                buff.append(", ");

                Class ofType = getAssetType(asset);
                com.badlogic.gdx.utils.a_2<String> deps = getDependencies(asset);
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
     * Unlike getScaledFont, no density scaling is applied and the floor is 12. For example, a size
     * of 24 gives "fonts/x.24.fnt" at scale 1.2. Markup is always on.
     */
    public com.badlogic.gdx.graphics.g2d.b_2 getUnScaledFont(String fontFile, int fontSize) {

        int scale = Math.max(12, fontSize);

        String baseFont = "fonts/" + fontFile + ".fnt";
        String scaleFont = (scale == DEFAULT_SCALE) ? baseFont : "fonts/" + fontFile + "." + scale + ".fnt";

        // Check if already loaded font
        if (super.isLoaded(scaleFont)) {
            return get(scaleFont, com.badlogic.gdx.graphics.g2d.b_2.class);
        }

        // Load the base font
        com.badlogic.gdx.graphics.g2d.b_2 font = get(baseFont, com.badlogic.gdx.graphics.g2d.b_2.class);

        // Make a copy for scaling
        com.badlogic.gdx.graphics.g2d.b_2 copy = copyBitmapFont(font);

        // Set the scale
        com.badlogic.gdx.graphics.g2d.b_2.a_2 data = copy.l();
        float fontScale = scale / (float) DEFAULT_SCALE;
        data.a(fontScale, fontScale);
        
        copy.l().m = true; // Set markup to be enabled for these fonts
        
        // Add as an asset
        addAsset(scaleFont, com.badlogic.gdx.graphics.g2d.b_2.class, copy);

        return copy;

    }

    /**
     * Estimates the texture memory in bytes, taking bytes-per-pixel as 0.5 for compressed
     * textures and 4 for uncompressed ones.
     */
    public int getUsedTextureMemory() {
        // For example, a 1024x1024 texture counts as 524,288 bytes when compressed and 4,194,304
        // when uncompressed.
        int bytes = 0;
        com.badlogic.gdx.utils.a_2<String> list = getAssetNames();
        for (String asset : list) {
            if (getAssetType(asset) == com.badlogic.gdx.graphics.n.class) {
                com.badlogic.gdx.graphics.n t = get(asset,
                                                                               com.badlogic.gdx.graphics.n.class);
                if (t.d() instanceof com.badlogic.gdx.graphics.glutils.a_2) {
                    bytes += t.b() * t.c() * 0.5f;
                } else if (t.d() instanceof r) {
                    bytes += t.b() * t.c() * 0.5f;
                } else if (t.d() instanceof s) {
                    bytes += t.b() * t.c() * 4.0f;
                } else if (t.d() instanceof com.badlogic.gdx.graphics.glutils.c_2) {
                    bytes += t.b() * t.c() * 4.0f;
                } else {
                    LOG.debug("Unknown texture file type: " + t.d());
                }
            }
        }

        return bytes;
    }
    
    /**
     * Handles loading and caching for load requests from proto DisplayData
     */
    public boolean handleLoadDisplayData(DisplayData data, AssetLoadType loadType) {
        
        if (loadType != AssetLoadType.NO_LOAD && data != DisplayDataUtil.NULL_DATA) {
            loadDisplayData(data);
            
            boolean skeletal = false;
            for (BaseDisplayData display : data.sortedDisplays) {
                if (display instanceof SpineDisplayData) {
                    skeletal = true;
                }
            }
            
            // Only display data with skeletal displays is kept in the cache
            if (skeletal) {
                addToCache(data);
            }
        }
        
        if (loadType == AssetLoadType.LOAD_ONLY) {
            return false;
        }
        
        if (loadType == AssetLoadType.FULL) {
            this.finishLoading();
        }
        
        return true;
    }

    /**
     * Overriding isLoaded to do our own resolution.
     */
    @Override
    public synchronized boolean isLoaded(String fileName) {
        return super.isLoaded(resolver.resolveToString(fileName));
    }

    @Override
    public synchronized boolean isLoaded(String fileName, Class type) {
        return super.isLoaded(resolver.resolveToString(fileName), type);
    }

    @Override
    public synchronized boolean isLoading(String fileName) {
        return super.isLoading(resolver.resolveToString(fileName));
    }

    /**
     * Resolves the file name before handing it to the asset manager.
     */
    @Override
    public synchronized <T> void load(String file, Class<T> assetTypeClass, com.badlogic.gdx.a.c_2<T> p) {
        if (file != null && !file.isEmpty()) {
            super.load(resolver.resolveToString(file), assetTypeClass, p);
        } else {
            // This is not likely a common case anymore, but I'll throw a log in just
            // in case.
            LOG.error("Trying to load an empty file name!", new Throwable());
        }
    }

    /**
     * LOAD_ONLY queues the atlas and returns null. NO_LOAD assumes the atlas is already loaded.
     */
    public RPGAnimatedSprite loadAnimation$36df04e3(String atlasPath, String animationName, RotationType rotationType, float frameDuration, int playModeEnum, AssetLoadType assetLoadType) {
        
        if (assetLoadType != AssetLoadType.NO_LOAD) {
            loadIso(atlasPath, n.class);
            if (assetLoadType == AssetLoadType.FULL) {
                finishLoading();
            }
        }
        if (assetLoadType == AssetLoadType.LOAD_ONLY) {
            return null;
        }
        
        n atlas = getIso(atlasPath, n.class);
        com.badlogic.gdx.graphics.g2d.a_2 anim = new com.badlogic.gdx.graphics.g2d.a_2(frameDuration, atlas.b(animationName));
        anim.a(playModeEnum);
        RPGAnimatedSprite sprite = new RPGAnimatedSprite(anim);
        sprite.setRotationType(rotationType);
        sprite.setParentAtlas(atlas);
        return sprite;
    }

    public void loadIso(com.badlogic.gdx.a.a_2 d) {
        loadIso(d.a, d.b, d.c);
    }

    /**
     * Users should handle all ISO asset loading through this method! It will mange redirecting to
     * the correct URL.
     */
    public <T> void loadIso(String file, Class<T> assetTypeClass) {
        loadIso(file, assetTypeClass, null);
    }

    /**
     * While world-additional content is not confirmed, such a request sets the re-download flag,
     * requests a restart and queues nothing.
     */
    public <T> void loadIso(String file, Class<T> assetTypeClass, com.badlogic.gdx.a.c_2<T> p) {

        if (!hasWorldAdditional && RPGFileHandleResolver.isAssetInWorldAdditional(file)) {
            // We haven't robustly determined that they have the additional ISO information yet.
            // Force a restart so they can quickly download what they need.
            m prefs = a_2.a.getPreferences("rpgPrefs");
            prefs.a("missingAdditionalWorld", true);
            prefs.a();

            LOG.error("Missing asset=" + file + ", forcing reboot and re-download");

            RPG.app.setShouldRestart(true);
            return;
        }
        
        load(file, assetTypeClass, p);
    }

    public g loadParticleEffect(ParticleType particleType) {
        return loadParticleEffect(particleType, AssetLoadType.FULL);
    }
    
    public g loadParticleEffect(ParticleType particleType, AssetLoadType loadType) {
        String name = particleType.getName();

        if (!isLoaded(PARTICLES_PREFIX + name)) {

            String particleFile = PARTICLES_PREFIX + name;
            com.badlogic.gdx.c.a_2 p = resolver.resolve(particleFile + ".pb");

            // Developer desktop builds fail fast when a file in the particle directory matches the
            // .pb name in all but letter case. Such a file would be found on a case-insensitive
            // file system but not on a case-sensitive one.
            if (a_2.a.getType$2826c76() == com.badlogic.gdx.a_2.a_3.b && BuildOptions.BUILD_TYPE == BuildType.DEVELOPER) {

                com.badlogic.gdx.c.a_2 particleDirectory;

                if (a_2.a.getType$2826c76() == com.badlogic.gdx.a_2.a_3.b) {
                    particleDirectory = a_2.e.d("./bin/" + resolver.resolveToString(PARTICLES_PREFIX));
                } else {
                    particleDirectory = resolver.resolve(PARTICLES_PREFIX);
                }

                for (com.badlogic.gdx.c.a_2 directoryFile : particleDirectory.c()) {
                    if (directoryFile.j().equalsIgnoreCase(p.j())) {
                        if (!directoryFile.j().equals(p.j())) {
                            throw new IllegalArgumentException(String.format(Locale.US, "ParticleType.%s does not have a valid .pb file (incorrect case)", particleType.getName()));
                        }
                    }
                }

            }

            String atlasFileName = PARTICLES_PREFIX + ParticleType.getAtlasName(particleType);

            // The atlas path is resolved before being passed, because the loader receives it as a
            // parameter rather than through load().
            if (loadType != AssetLoadType.NO_LOAD) {
                h.a_2 param = new h.a_2();
                param.a = resolver.resolveToString(atlasFileName);
                load(p.i(), f_2.class, param);
            }
            
            if (loadType == AssetLoadType.LOAD_ONLY) {
                return null;
            }
            
            if (loadType == AssetLoadType.FULL) {
                finishLoading();
            }            
            
            g particleEffect;
            // If the effect cannot be built, null is returned. A failure to register it is only
            // logged, and the effect is still returned.
            try {
                particleEffect = new g(get(p.i(), f_2.class), 32, 64);
            } catch (Exception e) {
                LOG.error("Error loading partcile effect: " + p);
                return null;
            }
            try {
                addAsset(name, g.class, particleEffect);
            } catch (Exception e) {
                LOG.error("Error loading partcile effect: " + p);
            }
            return particleEffect;
        } else {
            return get(name, g.class);
        }
    }

    /**
     * Unlike asyncPreLoad, this blocks until every queued asset is loaded.
     */
    public void loadPreLoadedAssets() {

        load(Sounds.ui_button_tap.getAsset(), c_2.class);
        load(Sounds.ui_menu_back.getAsset(), c_2.class);
        load(Sounds.ui_menu_popup_close.getAsset(), c_2.class);
        load(Sounds.ui_menu_popup_open.getAsset(), c_2.class);
        load(Sounds.ui_menu_close.getAsset(), c_2.class);
        load(Sounds.quest_collect.getAsset(), c_2.class);
        load(Sounds.ui_chat_open.getAsset(), c_2.class);
        load(Sounds.ui_chat_close.getAsset(), c_2.class);
        load(Sounds.ui_chat_mini_open.getAsset(), c_2.class);
        load(Sounds.ui_chat_mini_close.getAsset(), c_2.class);
        load(Sounds.got_a_new_hero.getAsset(), c_2.class);

        finishLoading();
    }

    /**
     * A region that is missing from the atlas throws rather than returning null.
     */
    public RPGSprite loadSprite(String atlasPath, String regionName, RotationType rotationType, AssetLoadType loadType) {
        
        if (loadType != AssetLoadType.NO_LOAD) {
            loadIso(atlasPath, n.class);
            if (loadType == AssetLoadType.FULL) {
                finishLoading();
            }
        }
        if (loadType == AssetLoadType.LOAD_ONLY) {
            return null;
        }
        
        n atlas = getIso(atlasPath, n.class);

        n.a_2 region = atlas.a(regionName);
        if (region == null) {
            throw new l("Failed to find region " + regionName + " in atlas " + atlasPath);
        }

        RPGSprite sprite = new RPGSprite(region);
        sprite.setRotationType(rotationType);
        sprite.setParentAtlas(atlas);
        return sprite;

    }

    /**
     * The asset is returned only if already loaded. Otherwise it is queued with the callback and
     * null is returned. A null callback means nothing is queued.
     */
    public com.badlogic.gdx.b.b_2 lookupMusic(String file, com.badlogic.gdx.a.c_2.a_2 callback) {

        if (!isLoaded(file, com.badlogic.gdx.b.b_2.class)) {

            if (callback == null) {
                return null;
            }

            com.badlogic.gdx.a.a.g.a_2 param = new com.badlogic.gdx.a.a.g.a_2();
            param.loadedCallback = callback;
            load(file, com.badlogic.gdx.b.b_2.class, param);

        } else {
            return get(file, com.badlogic.gdx.b.b_2.class);
        }

        return null;

    }

    /**
     * Same contract as lookupMusic.
     */
    public c_2 lookupSound(String file, com.badlogic.gdx.a.c_2.a_2 callback) {

        if (!isLoaded(file, c_2.class)) {

            if (callback == null) {
                return null;
            }

            k.a_2 param = new k.a_2();
            param.loadedCallback = callback;
            load(file, c_2.class, param);

        } else {
            return get(file, c_2.class);
        }

        return null;
    }

    public void printDiagnostics() {
        System.out.println("// Asset Diagnostics (" + getLoadedAssets() + ") at timestamp=" + System.currentTimeMillis());
        System.out.println(getSortedDiagnostics());
    }

    public void resetServerSelection() {
        resolver.definePrefixes();
    }
    
    /**
     * This gates loadIso and getIso. Until it is set, every world-additional file is redirected.
     */
    public void setHasWorldAdditional(boolean hasWorldAdditional) {
        this.hasWorldAdditional = hasWorldAdditional;
        a_2.a.log("RPGAssetManager", "hasWorldAdditional=" + hasWorldAdditional);
    }

    /**
     * Overriding this method to log errors instead of bubbling them up.
     */
    @Override
    protected void taskFailed(com.badlogic.gdx.a.a_2 asset, RuntimeException ex) {
        LOG.error(ex);
    }
    
    /** Unit test to make sure all particles perform properly and under reason */
    public void testParticlePerf() {
        
        int highParts = 0;
        
        for (ParticleType p : ParticleType.valuesCached()) {
            
            System.out.println("Testing: ParticleType." + p);
            
           g.a_2 descriptor = getParticleEffect(p);
           descriptor.b();
           
           // Despite its name, this holds emitters that have finished; they are skipped on later
           // steps.
           Set<com.badlogic.gdx.graphics.g2d.h> active = new HashSet<com.badlogic.gdx.graphics.g2d.h>();
           
           int maxActive = 0;
           int numSteps = 0;
           
           // The loop ends only when every emitter reaches completion, so an effect that never
           // completes keeps it running.
           boolean isDone = false;
           while (!isDone) {
               isDone = true;
               
               int totalActive = 0;
               com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.g2d.h> emitters = descriptor.e();
               for (com.badlogic.gdx.graphics.g2d.h emitter : emitters) {
                   if (active.contains(emitter)) {
                       continue;
                   }
                   // Each step advances 1/60 of a second.
                   emitter.a(0.016666668f); // 60 fps
                   totalActive += emitter.j();
                   
                   float percent = emitter.i();
                   if (emitter.a == 0) {
                       percent = 1.0f;
                   }
                   if (percent == 1.0f) {
                       active.add(emitter);
                       continue;
                   }
                   
                   isDone = false;
               }
               
               numSteps++;
               maxActive = Math.max(maxActive, totalActive);
               
           }
           
           // A peak total of 50 or more in any step is printed to stderr and counted.
           if (maxActive < 50) {
               System.out.println(p + " - maxActive:" + maxActive + ", numSteps" + numSteps);
           } else {
               System.err.println(p + " - maxActive:" + maxActive + ", numSteps" + numSteps);
               highParts++;
           }
           descriptor.j();
        }
        
        String msg = "Particle tests complete, " + highParts + " particles with high performance demands of " + ParticleType.values().length + " total particles";
        System.out.println("-----------------------------");
        System.out.println(msg);
        
        new ErrorWindow(msg, false, 5.0f).show();
        
    }

    /**
     * Asking to unload something not loaded is logged instead of being passed on.
     */
    @Override
    public void unload(String fileName) {
        synchronized (this) {
            if (isLoaded(fileName)) {
                super.unload(resolver.resolveToString(fileName));
            } else {
                LOG.error("Trying to unload asset that is not loaded: " + fileName);
            }
        }
    }

    public <T> void unloadAsset(T asset) {
        synchronized (this) {
            String file = getAssetFileName(asset);
            if (file == null) {
                LOG.error("Trying to unload asset that we can't find a filename for: " + asset);
            } else {
                unload(file);
            }
        }
    }
    
    /**
     * The keys must mirror loadDisplayData so each unload matches a load.
     */
    public void unloadDisplayData(DisplayData data) {
        for (int i = 0; i < data.sortedDisplays.b; i++) {
            BaseDisplayData display = data.sortedDisplays.a(i);
            if (display instanceof SpineDisplayData) {
                SpineDisplayData sData = (SpineDisplayData)display;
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
    
    /**
     * The .pb file and the effect are unloaded separately because they are registered under two
     * names.
     */
    public void unloadParticleEffect(ParticleType particleType) {
        
        boolean loaded = isLoaded(PARTICLES_PREFIX + particleType.getName());
        if (!loaded) {
            return;
        }
        
        g part = get(particleType.getName(), g.class);
        while (part.getFree() > 0) {
            part.a().f();
        }
        unload(PARTICLES_PREFIX + particleType.getName() + ".pb");
        unload(particleType.getName());
        
    }

}
