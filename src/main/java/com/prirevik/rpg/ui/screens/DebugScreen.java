/*
 * A debug screen with a dark red background and a "Debug" label; it returns true from
 * removeDuplicatesOnStack, unlike BaseScreen.
 */
package com.prirevik.rpg.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DebugScreen extends BaseScreen {
    @Override
    protected void createUI() {
        this.uiRoot.setBackground(getSkin().newDrawable("white", 0.35f, 0.1f, 0.1f, 1f));
        this.uiRoot.add(new Label("Debug", getSkin()));
    }

    @Override
    public boolean removeDuplicatesOnStack() {
        return true;
    }
}
