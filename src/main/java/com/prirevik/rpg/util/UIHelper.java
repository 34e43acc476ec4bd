package com.prirevik.rpg.util;

import com.badlogic.gdx.Gdx;

/**
 * Facts about the screen the UI is laid out for.
 */
public class UIHelper {

    /**
     * Android's screen density buckets; the name is also the asset folder of that density.
     */
    public enum DensityCategory {
        MDPI,
        HDPI,
        XHDPI
    }

    /**
     * Tablets show the UI half again as large as phones of the same density.
     */
    private static final float TABLET_MULTIPLIER = 1.5f;

    /**
     * A screen whose long side is less than 1.5 times its short side (4:3, 16:12 ...) has a
     * tablet's shape; 3:2, 16:10 and 16:9 screens are phones.
     */
    public static boolean isTabletAspect() {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        return Math.max(width, height) < 1.5f * Math.min(width, height);
    }

    /**
     * Up to 1.0 is MDPI, up to 1.5 HDPI, above that XHDPI.
     */
    public static DensityCategory densityCategory() {
        float density = density();
        if (density <= 1.0f) {
            return DensityCategory.MDPI;
        } else if (density <= 1.5f) {
            return DensityCategory.HDPI;
        }
        return DensityCategory.XHDPI;
    }

    public static float getTabletMultiplier() {
        return TABLET_MULTIPLIER;
    }

    /**
     * The logical density: 1.0 at 160 dots per inch.
     */
    public static float density() {
        return Gdx.graphics.getDensity();
    }
}
