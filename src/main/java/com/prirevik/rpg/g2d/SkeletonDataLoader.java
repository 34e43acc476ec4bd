/*
 * Loads Spine SkeletonData for the AssetManager. getDependencies makes the manager load the
 * parameter's TextureAtlas first. load then fetches that atlas, strips any atlas suffix from the
 * asset name, and reads the skeleton with SkeletonJson for a .json path or SkeletonBinary
 * otherwise, scaled by the parameter's scale.
 */
package com.prirevik.rpg.g2d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Loads Spine skeletons (.json, else binary) with the regions of the atlas named in the parameter.
 * The asset name may be the skeleton path followed by "_" and the atlas path, so that one skeleton
 * with two atlases makes two assets.
 */
public class SkeletonDataLoader extends SynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataParameter> {

    /**
     * The parameter is required: both methods dereference it, so loading without one throws a
     * NullPointerException.
     */
    public static class SkeletonDataParameter extends AssetLoaderParameters<SkeletonData> {
        public final String atlasPath;
        public final float scale;

        public SkeletonDataParameter(String atlasPath, float scale) {
            this.atlasPath = atlasPath;
            this.scale = scale;
        }
    }

    public SkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonDataParameter parameter) {
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        dependencies.add(new AssetDescriptor<TextureAtlas>(resolve(parameter.atlasPath), TextureAtlas.class));
        return dependencies;
    }

    @Override
    public SkeletonData load(AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
        // The atlas path is resolved the same way as in getDependencies, so it matches the path
        // the manager loaded.
        TextureAtlas atlas = manager.get(resolve(parameter.atlasPath).path(), TextureAtlas.class);
        String skeletonPath = fileName;
        // For example, the name "hero.json_hero.atlas" with atlasPath "hero.atlas" drops that
        // length plus 1 for the underscore, leaving "hero.json". A name without the suffix is used
        // as is.
        if (fileName.endsWith("_" + parameter.atlasPath)) {
            skeletonPath = fileName.substring(0, fileName.length() - parameter.atlasPath.length() - 1);
        }
        FileHandle skeletonFile = resolve(skeletonPath);
        if (skeletonPath.endsWith(".json")) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(parameter.scale);
            return json.readSkeletonData(skeletonFile);
        }
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(parameter.scale);
        return binary.readSkeletonData(skeletonFile);
    }
}
