package com.prirevik.rpg.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A popup telling of an error. It closes itself after the given seconds; a blocking one keeps other
 * popups out while it is open.
 */
public class ErrorWindow extends BaseModalWindow {
    private final boolean blocking;

    public ErrorWindow(String message, boolean blocking, float seconds) {
        super(message);
        this.blocking = blocking;
        addAction(Actions.delay(seconds, Actions.run(this::hide)));
    }

    @Override
    public boolean blocksOtherModals() {
        return blocking;
    }
}
