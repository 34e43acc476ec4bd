/*
 * Holds the state every game screen shares: a root table, a load state driven by the asset
 * manager, the screen's own modal windows and stacked notification labels. A subclass supplies
 * createUI. A call to create and then repeated createStep calls move the state from NOT_CREATED
 * through CREATING to CREATED. dispose sets it back to NOT_CREATED, so the screen can be loaded
 * again. The boolean hooks give defaults that subclasses override.
 */
package com.prirevik.rpg.ui.screens;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;
import com.prirevik.rpg.util.localization.ClientErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the game: a scene2d table filling the stage, built while the screen loads. create()
 * starts the load and createStep(millis) continues it until getLoadState() is CREATED; the
 * ScreenManager shows the screen then.
 */
public abstract class BaseScreen implements Screen {
    public enum LoadState {
        NOT_CREATED,
        CREATING,
        CREATED
    }

    protected Table uiRoot;
    private LoadState loadState = LoadState.NOT_CREATED;
    private boolean shown;
    private List<BaseModalWindow> screenWindows = new ArrayList<BaseModalWindow>();
    private Array<InputProcessor> inputProcessors = new Array<InputProcessor>();

    /**
     * Filling its parent makes the root table take the whole stage size once it is added.
     */
    public BaseScreen() {
        this.uiRoot = new Table();
        this.uiRoot.setFillParent(true);
    }

    /**
     * Builds the screen's actors into uiRoot.
     */
    protected abstract void createUI();

    /**
     * Only marks loading as begun; nothing is built until createStep sees the asset manager
     * finish.
     */
    public void create() {
        this.loadState = LoadState.CREATING;
    }

    /**
     * Continues loading for up to millis milliseconds.
     */
    public void createStep(int millis) {
        // AssetManager.update(millis) loads for up to that long and returns true once every queued
        // asset is done. createUI then runs only once, because the state leaves CREATING; before
        // create, or after CREATED, the call does nothing.
        if (this.loadState == LoadState.CREATING && RPG.app.getAssetManager().update(millis)) {
            createUI();
            this.loadState = LoadState.CREATED;
        }
    }

    public LoadState getLoadState() {
        return this.loadState;
    }

    public Actor getUIRoot() {
        return this.uiRoot;
    }

    public Iterable<InputProcessor> getInputProcessors() {
        return this.inputProcessors;
    }

    /**
     * For example, DebugScreen reports "DebugScreen".
     */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public Skin getSkin() {
        return RPG.app.getSkin();
    }

    public boolean shouldRemainOnStack() {
        return true;
    }

    public boolean removeDuplicatesOnStack() {
        return false;
    }

    public boolean hasPortraitLayout() {
        return false;
    }

    public boolean isResizeable() {
        return false;
    }

    public boolean hideKeyboardAutomatically() {
        return true;
    }

    public boolean needs30FPSMinimum() {
        return false;
    }

    public boolean shouldDropFPS() {
        return true;
    }

    /**
     * Shows a window that belongs to this screen; back reaches it before the screen.
     */
    public void showWindow(BaseModalWindow window) {
        // Packing first gives the window its preferred size, so the centering uses real
        // dimensions; an 800x480 root and a 300x200 window place it at (250, 140).
        this.screenWindows.add(window);
        window.pack();
        this.uiRoot.addActor(window);
        window.setPosition((this.uiRoot.getWidth() - window.getWidth()) / 2, (this.uiRoot.getHeight() - window.getHeight()) / 2);
    }

    public List<BaseModalWindow> getScreenWindows() {
        return this.screenWindows;
    }

    public void removeAllPopupWindows() {
        // Actor.remove detaches the window without going through hide, so the list is not modified
        // while it is iterated.
        for (BaseModalWindow window : this.screenWindows) {
            window.remove();
        }
        this.screenWindows.clear();
    }

    /**
     * Back pops this screen; back with no screen left ends the program.
     */
    public boolean backButtonPressed() {
        // Returning true tells the caller that back was handled.
        RPG.app.getScreenManager().popScreen();
        return true;
    }

    public void updateForTutorial() {
        for (BaseModalWindow window : this.screenWindows) {
            window.updateForTutorial();
        }
    }

    public void invalidateScreenUI() {
        // Forces a relayout of the root and all its descendants on the next layout pass.
        this.uiRoot.invalidateHierarchy();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void update(float delta) {
    }

    @Override
    public void show() {
        FrameRateManager frameRateManager = RPG.app.getFrameRateManager();
        if (frameRateManager != null) {
            frameRateManager.onScreenShow();
        }
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        this.shown = false;
    }

    @Override
    public void dispose() {
        removeAllPopupWindows();
        this.uiRoot.clear();
        // Back to NOT_CREATED, so showing the screen again needs create and createStep, which
        // rebuild the UI into the emptied root.
        this.loadState = LoadState.NOT_CREATED;
    }

    // Notifications, a line of text at the top of the screen
    private List<Label> notifications = new ArrayList<Label>();

    public void clearNotifications() {
        // Labels already detached by their timed action are still in the list; removing them again
        // does nothing.
        for (Label notification : this.notifications) {
            notification.remove();
        }
        this.notifications.clear();
    }

    public void showInfoNotif(String text) {
        // Three seconds, the same time that error notifications use.
        showInfoNotif(text, 3f);
    }

    /**
     * Shows the text for the given seconds; a negative time keeps it until the notifications are
     * cleared.
     */
    public void showInfoNotif(String text, float seconds) {
        showNotif(text, Color.WHITE, seconds);
    }

    public void showErrorNotif(ClientErrorCode code) {
        showNotif(code.toString(), Color.RED, 3f);
    }

    private void showNotif(String text, Color color, float seconds) {
        Label label = new Label(text, getSkin());
        label.setColor(color);
        // Centered horizontally and stacked down from the top, one label height for each listed
        // notification, including expired ones until they are cleared; at height 480, with label
        // height 20 and two listed, y is 480 - 20*3 = 420.
        label.setPosition((this.uiRoot.getWidth() - label.getPrefWidth()) / 2, this.uiRoot.getHeight() - label.getPrefHeight() * (this.notifications.size() + 1));
        if (seconds >= 0) {
            // The delay followed by removeActor detaches the label when the time is up; 0 removes
            // it on the next act.
            label.addAction(Actions.delay(seconds, Actions.removeActor()));
        }
        this.uiRoot.addActor(label);
        this.notifications.add(label);
    }
}
