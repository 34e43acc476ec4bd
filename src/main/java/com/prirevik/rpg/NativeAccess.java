package com.prirevik.rpg;

/**
 * What the game asks of the platform it runs on.
 */
public interface NativeAccess {
    void enablePortrait(boolean portrait);

    void enableResizeForKeyboard(boolean resize);

    void handleSilentException(Throwable throwable);
}
