package com.prirevik.rpg;

/**
 * Texture compression of the asset folders; the name is the folder.
 */
public enum AssetCompression {
    ETC1,
    PVRTC
}
