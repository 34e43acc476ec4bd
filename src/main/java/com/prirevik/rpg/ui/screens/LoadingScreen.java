package com.prirevik.rpg.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LoadingScreen extends BaseScreen {
    @Override
    protected void createUI() {
        this.uiRoot.setBackground(getSkin().newDrawable("white", 0f, 0f, 0f, 1f));
        this.uiRoot.add(new Label("Loading...", getSkin()));
    }
}
