package com.prirevik.rpg.desktop;

import com.badlogic.gdx.Gdx;
import com.prirevik.rpg.NativeAccess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesktopNativeAccess implements NativeAccess {
    private static Log LOG = LogFactory.getLog(DesktopNativeAccess.class);

    /**
     * Turns the window to portrait (taller than wide) or landscape.
     */
    @Override
    public void enablePortrait(boolean portrait) {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        if (width != height && portrait == width > height) {
            Gdx.graphics.setWindowedMode(height, width);
        }
    }

    /**
     * A desktop has no on-screen keyboard to make room for.
     */
    @Override
    public void enableResizeForKeyboard(boolean resize) {
    }

    @Override
    public void handleSilentException(Throwable throwable) {
        LOG.warn("Silent exception", throwable);
    }
}
