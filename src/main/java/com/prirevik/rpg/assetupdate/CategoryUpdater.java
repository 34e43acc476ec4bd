package com.prirevik.rpg.assetupdate;

/**
 * Keeps the downloaded asset categories.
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
