/*
 * A screen with a black background and a single "Loading..." label, built by createUI once its
 * assets have loaded.
 */
package com.prirevik.rpg.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LoadingScreen extends BaseScreen {
    @Override
    protected void createUI() {
        this.uiRoot.setBackground(getSkin().newDrawable("white", Color.BLACK));
        this.uiRoot.add(new Label("Loading...", getSkin()));
    }
}
