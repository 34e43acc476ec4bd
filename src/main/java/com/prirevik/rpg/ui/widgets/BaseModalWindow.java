package com.prirevik.rpg.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.ui.screens.BaseScreen;

/**
 * A window shown over the screens through the ScreenManager's popup layer: a plain panel with a
 * line of text. Back closes it.
 */
public class BaseModalWindow extends Table {

    public BaseModalWindow(String text) {
        this(RPG.app.getSkin(), text);
    }

    public BaseModalWindow(Skin skin, String text) {
        setBackground(skin.newDrawable("white", 0.2f, 0.2f, 0.3f, 0.95f));
        pad(24f);
        add(new Label(text, skin));
    }

    /**
     * Shows the window unless an open popup blocks other modals; returns whether it is shown.
     */
    public boolean tryToShow() {
        if (!RPG.app.getScreenManager().showPopup(this)) {
            return false;
        }
        Stage stage = getStage();
        setPosition((stage.getWidth() - getWidth()) / 2, (stage.getHeight() - getHeight()) / 2);
        return true;
    }

    public void show() {
        tryToShow();
    }

    /**
     * Closes the window, whether it is a popup or one of the screen's windows.
     */
    public void hide() {
        RPG.app.getScreenManager().removePopup(this);
        BaseScreen screen = RPG.app.getScreenManager().getScreen();
        if (screen != null) {
            screen.getScreenWindows().remove(this);
        }
        remove();
    }

    public boolean consumesBackButton() {
        return true;
    }

    public void onBackButtonPressed() {
        hide();
    }

    public boolean blocksOtherModals() {
        return false;
    }

    /**
     * The window has no tutorial pointers to update.
     */
    public void updateForTutorial() {
    }

    public boolean shouldDropFPS() {
        return true;
    }
}
