/*
 * Turns asset proxy paths into file handles. resolveToString removes leading RPG and assets
 * folders and adds a compression/density folder to ui and world paths. For content it classifies
 * as external, it adds a root prefix and, when external assets are off, either a category folder
 * or a sound_external/ogg rewrite. Classification uses substring rules for fonts, ui, sound and
 * world paths, a sound table built from Sounds at class load, and a set of internal unit types
 * matched against names taken from file names. resolve uses the same classification and the
 * platform to pick an internal, external or local handle, and resolved strings are cached per
 * proxy path.
 */
package com.prirevik.rpg.assets;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.prirevik.common.a.EnumUtil;
import com.prirevik.rpg.AssetCategory;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.assetupdate.CategoryUpdater;
import com.prirevik.rpg.network.messages.UnitType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves incoming asset path requests into their complete internal or
 * external paths.
 */
public class RPGFileHandleResolver implements FileHandleResolver {
    
    private static final String TAG = RPGFileHandleResolver.class.toString();
    private static final boolean VERBOSE_LOGGING = false;
    
    /**
     * The getters return these same list objects, not copies.
     */
    private static final List<String> ANDROID_FORMATS = new ArrayList<String>();
    private static final List<String> IOS_FORMATS = new ArrayList<String>();
    /**
     * Keyed by a sound asset's file name without folder or extension and valued by its Sounds
     * constant's isInternal flag; when two constants share a base name, the later one's flag wins.
     */
    private static final ObjectMap<String, Boolean> SOUND_INTERNAL_MAP = new ObjectMap<String, Boolean>();
    private static final Set<UnitType> INTERNAL_UNITS = ExternalContentHelper.getInternalUnits();
    
    /**
     * Scratch builder shared by definePrefixes and resolveToString; each use empties it first, so
     * one use must finish before another starts.
     */
    StringBuilder sb = new StringBuilder();
    private final ObjectMap<String, String> resolveToStringCache;
    
    private String externalAssetPrefix;
    /**
     * The compression name and the density name, each followed by '/'.
     */
    private String compressionDensityPrefix;
    
    static {
        ANDROID_FORMATS.add("ogg");
        ANDROID_FORMATS.add("atlas");
        ANDROID_FORMATS.add("etc1");
        ANDROID_FORMATS.add("animdata");
        
        IOS_FORMATS.add("mp3");
        IOS_FORMATS.add("atlas");
        IOS_FORMATS.add("pvr");
        IOS_FORMATS.add("animdata");
        
        for (Sounds soundEnum : Sounds.values()) {
            String basicFileName = getBasicFileName(soundEnum.getAsset());
            
            SOUND_INTERNAL_MAP.put(basicFileName, soundEnum.isInternal());
        }
    }
    
    public RPGFileHandleResolver() {
        resolveToStringCache = new ObjectMap<String, String>(1024);
        
        // Both prefixes must be set before resolveToString runs, because it reads them without
        // checking.
        definePrefixes();
    }
    
    /**
     * Constructs the two dynamic String prefixes used by this class: the
     * external asset folder prefix and the compression/density folder prefix.
     */
    public void definePrefixes() {
        // setLength(0) empties the shared builder and trimToSize drops its spare capacity before
        // each prefix is built.
        sb.setLength(0);
        sb.trimToSize();
        if (BuildOptions.USE_EXTERNAL_ASSETS) {
            // On desktop the external tree sits under CategoryUpdater's resource folder; on other
            // platforms it is the relative Assets/ folder.
            if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
                sb.append(CategoryUpdater.getResourceFolder() + "/Assets" + "/");
            } else {
                sb.append("Assets/");
            }
        } else {
            sb.append("assets/");
        }
        externalAssetPrefix = sb.toString();
        
        sb.setLength(0);
        sb.trimToSize();
        sb.append(RPG.app.getCurrentAssetCompression(false).name()).append('/');
        sb.append(RPG.app.getCurrentAssetDensity(false).name()).append('/');
        compressionDensityPrefix = sb.toString();        
    }

    /**
     * Returns one path per category: ExternalContentHelper's last unit asset path for
     * WORLD_ADDITIONAL, a fixed skin atlas for UI_DYNAMIC, the asset of the last Sounds constant
     * for SOUND, and null for any other category.
     */
    public static String getSingleExternalPath(AssetCategory category) {
    	if (category == AssetCategory.WORLD_ADDITIONAL) {
    		return ExternalContentHelper.getLastUnitAssetPath();
    	} else if (category == AssetCategory.UI_DYNAMIC) {
    		return "ui/external_skins.atlas";
    	} else if (category == AssetCategory.SOUND) {
    		Sounds[] sounds = Sounds.values();
    		return sounds[sounds.length-1].getAsset();
    	}
    	
    	return null;
    }
    
    /**
     * Resolves an RPGAssetProxy path to an internal or external path
     */
    @Override
    public com.badlogic.gdx.files.FileHandle resolve(String assetProxyPath) {
        // Classification runs again on the resolved string, which still contains the ui/, sound/,
        // env/ and similar markers the rules look for.
        String realAssetPath = resolveToString(assetProxyPath);
        
        boolean isInternal = isAssetInternal(realAssetPath);
        
        // External content is read from external storage on desktop builds with external assets
        // and from local storage otherwise.
        if (!isInternal) {
            if (BuildOptions.USE_EXTERNAL_ASSETS) {
                if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
                    return Gdx.files.external(realAssetPath);
                } else {
                    return Gdx.files.local(realAssetPath);
                }
            } else {
                return Gdx.files.local(realAssetPath);
            }
        } else {            
            return Gdx.files.internal(realAssetPath);
        }
    }
    
    /**
     * Resolves an RPGAssetProxy path to an internal or external path
     */
    public String resolveToString(String assetProxyPath) {
        String existingPath = resolveToStringCache.get(assetProxyPath);
        if (existingPath != null) {
            return existingPath;
        }

        String realAssetPath;
        String strippedPath = stripStartingFilepath(assetProxyPath);
        
        // Example with compression C and density D: "RPG/assets/ui/external_skins.atlas" strips to
        // "ui/external_skins.atlas" and becomes "C/D/ui/external_skins.atlas".
        if (strippedPath.startsWith("ui") || strippedPath.startsWith("world")) {
            sb.setLength(0);
            sb.trimToSize();
            sb.append(compressionDensityPrefix);
            sb.append(strippedPath);

            realAssetPath = sb.toString();
        } else {
            realAssetPath = strippedPath;
        }
        
        // Continuing the example, the path contains ui/external, so it is external; without
        // external assets it ends as "assets/UI_DYNAMIC/C/D/ui/external_skins.atlas".
        boolean isInternal = isAssetInternal(realAssetPath);
        
        if (!isInternal) {
            sb.setLength(0);
            sb.trimToSize();
            // When external assets are off, external sounds get no root prefix and instead take
            // the sound_external/ogg rewrite below; the category checks here all test the original
            // proxy path.
            if (BuildOptions.USE_EXTERNAL_ASSETS || !isAssetInExternalSound(assetProxyPath)) {
                sb.append(externalAssetPrefix);
            }
            
            if (!BuildOptions.USE_EXTERNAL_ASSETS) {
                if (isAssetInWorldAdditional(assetProxyPath)) {
                    sb.append(AssetCategory.WORLD_ADDITIONAL.name());
                    sb.append('/');
                } else if (isAssetInUIDynamic(assetProxyPath)) {
                    sb.append(AssetCategory.UI_DYNAMIC.name());
                    sb.append('/');
                } else if (isAssetInExternalSound(assetProxyPath)) {
                    // Example: "sound/boom.ogg" becomes "sound_external/ogg/boom.ogg" when the
                    // Sounds entry for boom is marked not internal.
                    realAssetPath = realAssetPath.replace("sound/", "sound_external/ogg/");
                }
            }
            
            sb.append(realAssetPath);
            realAssetPath = sb.toString();
        }
        
        resolveToStringCache.put(assetProxyPath, realAssetPath);
        
        return realAssetPath;
    }
    
    public static boolean isAssetInExternalSound(String assetProxyPath) {
        return isAssetInSound(false, assetProxyPath);
    }
    
    /**
     * True only when the path is a sound path and the table flag for its base name equals
     * internal; names missing from the table match neither request.
     */
    private static boolean isAssetInSound(boolean internal, String assetProxyPath) {
        if (!assetProxyPath.contains("sound/") && !assetProxyPath.contains("sound_external/")) {
            return false;
        }
        
        String file = getBasicFileName(assetProxyPath);
        if (file == null) {
            return false;
        }
        
        if (SOUND_INTERNAL_MAP.containsKey(file)) {
            
            if (internal == SOUND_INTERNAL_MAP.get(file)) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Paths containing ui/external are external, other ui/ paths are internal, and non-ui paths
     * match neither request.
     */
    private static boolean isAssetInUI(boolean internal, String assetProxyPath) {
        if (assetProxyPath.contains("ui/external")) {
            if (internal) {
                return false;
            } else {
                return true;
            }
        } else if (!assetProxyPath.contains("ui/")) {
            return false;
        }

        return internal;
    }
    
    public static boolean isAssetInUIDynamic(String assetProxyPath) {
        return isAssetInUI(false, assetProxyPath);
    }

    public static boolean isAssetInWorldAdditional(String assetProxyPath) {
        return isAssetInWorld(false, assetProxyPath);
    }

    /**
     * Order matters: chapter 1 and 2 and Main env paths are internal before the general env/ rule
     * makes the rest external. heroProgression particles need their own check because the
     * particles/hero exclusion would otherwise send them to the unit rule. Remaining unit and
     * particle paths defer to isAssetInternalUnit.
     */
    private static boolean isAssetInWorld(boolean internal, String assetProxyPath) {
        for (int i = 1; i <= 2; i += 1) {
            if (assetProxyPath.contains("env/Ch" + i + "_")) {
                return internal;
            }
        }
        
        if (assetProxyPath.contains("env/Main")) {
            return internal;
        }
        
        if (assetProxyPath.contains("env/")) {
            if (!internal) {
                return true;
            } else {
                return false;
            }
        }
        
        if (assetProxyPath.contains("misc/")
                || isNonUnitInternalResource("particles", assetProxyPath)
                || assetProxyPath.contains("particles/heroProgression"))
        {
            return internal;
        }
        
        if (assetProxyPath.contains("units/") || assetProxyPath.contains("particles/")) {
            if (internal == isAssetInternalUnit(assetProxyPath)) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Example: "RPG/Assets/ui/a.png" loses everything through its first '/' and then "Assets/",
     * leaving "ui/a.png". A path that starts with RPG but has no '/' is kept whole.
     */
    private String stripStartingFilepath(String assetProxyPath) {
        String assetPathWithoutRPGFolder = assetProxyPath;
        if (assetProxyPath.startsWith("RPG")) {
            assetPathWithoutRPGFolder = assetProxyPath.substring(assetProxyPath.indexOf("/") + 1);
        }
        
        String assetPathWithoutAssetFolder = assetPathWithoutRPGFolder;
        if (assetPathWithoutRPGFolder.startsWith("Assets/")) {
            assetPathWithoutAssetFolder = assetPathWithoutRPGFolder.substring("Assets/".length());
        } else if (assetPathWithoutRPGFolder.startsWith("assets/")) {
            assetPathWithoutAssetFolder = assetPathWithoutRPGFolder.substring("assets/".length());
        }
        
        String strippedPath = assetPathWithoutAssetFolder;
        
        if (!BuildOptions.USE_EXTERNAL_ASSETS) {
        	if (assetPathWithoutAssetFolder.startsWith(AssetCategory.WORLD_ADDITIONAL.name())) {
                strippedPath = assetPathWithoutAssetFolder.substring(AssetCategory.WORLD_ADDITIONAL.name().length() + 1);
            } else if (assetPathWithoutAssetFolder.startsWith(AssetCategory.UI_DYNAMIC.name())) {
                strippedPath = assetPathWithoutAssetFolder.substring(AssetCategory.UI_DYNAMIC.name().length() + 1);
            }
        }
        
        return strippedPath;
    }
    
    /**
     * Paths that none of the rules recognize count as external.
     */
    public static boolean isAssetInternal(String assetPath) {
        if (assetPath.contains("fonts/")
                || isAssetInUI(true, assetPath)
                || isAssetInSound(true, assetPath)
                || isAssetInWorld(true, assetPath))
        {
            return true;
        }

        return false;
    }
    
    private static boolean isAssetInternalUnit(String assetPath) {
        // A path containing "skin" in any letter case is external before any unit lookup.
        if (assetPath.toLowerCase(Locale.US).contains("skin")) {
            return false;
        }
        
        String basicFileName = getBasicFileName(assetPath);
        
        if (basicFileName == null || basicFileName.equals("")) {
            return false;
        }
        
        // Wraith files and generic projectiles follow the internal status of the unit named here,
        // not of a unit derived from their own name.
        if (INTERNAL_UNITS.contains(UnitType.CRIMSON_WITCH) && basicFileName.contains("wraith")) {
            return true;
        }
        
        if (INTERNAL_UNITS.contains(UnitType.NPC_WILDLING_ARCHER) && assetPath.contains("projectiles/Generic")) {
            return true;
        }
        
        UnitType type = getUnitTypeFromSimpleFileName(basicFileName);
        
        // An unresolvable name is logged and treated as external.
        if (type == null) {
            System.out.println("ERROR: no unit for assetPath: " + assetPath);
            return false;
        }
        
        return INTERNAL_UNITS.contains(type);
    }
    
    /**
     * True if the path lies in the given folder but not in one of its
     * bosspit, hero, monster or skin subfolders.
     */
    private static boolean isNonUnitInternalResource(String nonUnitFolder, String assetPath) {
        // The folder name is matched anywhere in the path, so it can also match inside a longer
        // folder name.
        if (!assetPath.contains(nonUnitFolder)) {
            return false;
        }

        if (assetPath.contains(nonUnitFolder + "/bosspit")
                || assetPath.contains(nonUnitFolder + "/Bosspit")
                || assetPath.contains(nonUnitFolder + "/hero")
                || assetPath.contains(nonUnitFolder + "/Hero")
                || assetPath.contains(nonUnitFolder + "/monster")
                || assetPath.contains(nonUnitFolder + "/Monster")
                || assetPath.contains(nonUnitFolder + "/skin")
                || assetPath.contains(nonUnitFolder + "/Skin"))
        {
            return false;
        }

        return true;
    }
    
    /**
     * Example: "HeroCrimsonWitch_idle" loses "_idle", becomes "hero_crimson_witch", then
     * "crimson_witch" after the hero_ prefix and digits are removed. Names that start in lowercase
     * skip the first two steps. The result is looked up in UNIT_NAME_MAP first and then passed
     * uppercased to EnumUtil.tryValueOf. The caller must pass a non-empty name because charAt(0)
     * is read.
     */
    private static UnitType getUnitTypeFromSimpleFileName(String simpleFileName) {
        String validUnitName = simpleFileName;
        if (Character.isUpperCase(validUnitName.charAt(0))) {
            // drops everything from the first '_' on
            validUnitName = validUnitName.replaceFirst("_(.*)", "");
            // puts '_' between a lowercase letter and a following run of
            // capital letters, then lowercases everything
            validUnitName = validUnitName.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase(Locale.US);
        }
        
        validUnitName = validUnitName.replaceFirst("(hero|monster|bosspit)_", "");
        validUnitName = validUnitName.replaceAll("[0-9]+", "");

        UnitType type = AssetNameMapping.UNIT_NAME_MAP.get(validUnitName);
        if (type == null) {
            type = EnumUtil.tryValueOf(UnitType.class, validUnitName.toUpperCase(Locale.US), null);
            if (type == null) {
                return null;
            }
        }
        return type;
    }

    /**
     * Returns the file name without its folders and extension.
     */
    private static String getBasicFileName(String assetPath) {
        // Example: "ui/icons/sword.png" gives "sword". A path without '.' runs to its end, and a
        // path without '/' starts at index 0. An empty path, or one ending in '/', is logged and
        // yields null.
        int extensionSeparator = assetPath.lastIndexOf(".");
        if (extensionSeparator == -1) {
            extensionSeparator = assetPath.length();
        }
        
        int folderSeparator = assetPath.lastIndexOf("/") + 1;
        if (folderSeparator >= assetPath.length()) {
            System.out.println("ERROR: path \"" + assetPath + "\" is not a file");
            return null;
        }
        
        return assetPath.substring(folderSeparator, extensionSeparator);
    }
    
    public static List<String> getIOSFormats() {
        return IOS_FORMATS;
    }
    
    public static List<String> getAndroidFormats() {
        return ANDROID_FORMATS;
    }
    
}
