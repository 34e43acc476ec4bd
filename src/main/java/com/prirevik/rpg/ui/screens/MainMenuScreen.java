/*
 * A main menu screen built as a dark blue background with a single "Main Menu" label.
 */
package com.prirevik.rpg.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class MainMenuScreen extends BaseScreen {
    @Override
    protected void createUI() {
        this.uiRoot.setBackground(getSkin().newDrawable("white", 0.1f, 0.2f, 0.35f, 1f));
        this.uiRoot.add(new Label("Main Menu", getSkin()));
    }
}
