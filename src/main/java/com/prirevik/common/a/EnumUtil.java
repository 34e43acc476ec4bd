package com.prirevik.common.a;

/**
 * Enum helpers.
 */
public class EnumUtil {

    /**
     * Returns the constant of the given name, or defaultValue when the enum has none by that name.
     */
    public static <T extends Enum<T>> T tryValueOf(Class<T> enumClass, String name, T defaultValue) {
        try {
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
