/*
 * A pause window whose text names the game mode, for example "Paused (GUILD_WAR)"; it is built
 * with the skin passed in, not the app's skin.
 */
package com.prirevik.rpg.ui.widgets.custom;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.prirevik.rpg.network.messages.GameMode;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;

/**
 * Pauses a combat; no other modal opens over it.
 */
public class CombatPauseOverlay extends BaseModalWindow {
    public CombatPauseOverlay(Skin skin, GameMode gameMode) {
        super(skin, "Paused (" + gameMode + ")");
    }

    @Override
    public boolean blocksOtherModals() {
        return true;
    }
}
