package com.prirevik.rpg.assetupdate;

/**
 * Where the downloaded asset categories are kept.
 */
public class CategoryUpdater {
    private static final String RESOURCE_FOLDER = "RPG";

    /**
     * The folder, under the external storage root, that holds the downloaded "Assets" folder.
     */
    public static String getResourceFolder() {
        return RESOURCE_FOLDER;
    }
}
