/*
 * Checks ScreenManager's stack rules on the running game. It covers which screens count when
 * popping, how removing a screen or pushing a duplicate resets that screen's load state and moves
 * the stage's UI root, and when a request to drop the frame rate is held back. Each push renders
 * one frame, so the pushed screen is fully loaded before the next step.
 */
package com.prirevik.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.screens.DebugEditHeroesScreen;
import com.prirevik.rpg.ui.screens.DebugScreen;
import com.prirevik.rpg.ui.screens.LoadingScreen;
import com.prirevik.rpg.ui.screens.MainMenuScreen;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;

import org.junit.Test;

/** The screen stack, back handling and frame-rate rules. */
public class ScreenManagerTest extends GameTest {

    @Test
    public void loadingScreensAreNotCountedWhenPopping() {
        BaseScreen loading = push(new LoadingScreen());
        BaseScreen menu = push(new MainMenuScreen());
        push(new DebugScreen());
        assertTrue(this.screens.canPopScreen());
        // The loading screen does not count, so with [loading, menu, debug] popMultipleScreens(2)
        // refuses and the stack keeps 3. Popping to LoadingScreen then reports false yet leaves
        // the menu on top, after which the menu cannot be popped.
        assertFalse(this.screens.popMultipleScreens(2));
        assertEquals(3, this.screens.getScreens().size);
        assertFalse(this.screens.popToScreen(LoadingScreen.class));
        assertSame(menu, this.screens.getScreen());
        assertFalse(this.screens.canPopScreen());
        assertFalse(this.screens.popToScreen(DebugScreen.class));
        assertEquals(Array.with(loading, menu), this.screens.getScreens());
        push(new DebugEditHeroesScreen());
        push(new DebugScreen());
        // With [loading, menu, heroes, debug] two pops are allowed, and popToMainMenuScreen
        // succeeds with the menu already on top.
        assertTrue(this.screens.popMultipleScreens(2));
        assertTrue(this.screens.popToMainMenuScreen());
        assertSame(menu, this.screens.getScreen());
    }

    @Test
    public void removeScreenByClassDropsABuriedScreenOrPopsTheTop() {
        BaseScreen menu = push(new MainMenuScreen());
        BaseScreen debug = push(new DebugScreen());
        BaseScreen heroes = push(new DebugEditHeroesScreen());
        // Removing a buried class takes it out and resets it to NOT_CREATED while the top keeps
        // its UI root on the stage. Removing the top class pops it, reattaching the menu's UI root
        // and detaching the heroes one.
        this.screens.removeScreen(DebugScreen.class);
        assertEquals(Array.with(menu, heroes), this.screens.getScreens());
        assertEquals(BaseScreen.LoadState.NOT_CREATED, debug.getLoadState());
        assertSame(this.main.getStage().getRoot(), heroes.getUIRoot().getParent());
        this.screens.removeScreen(DebugEditHeroesScreen.class);
        assertSame(menu, this.screens.getScreen());
        assertSame(this.main.getStage().getRoot(), menu.getUIRoot().getParent());
        assertEquals(null, heroes.getUIRoot().getParent());
    }

    @Test
    public void showingAScreenDropsItsDuplicatesFromTheStack() {
        BaseScreen menu = push(new MainMenuScreen());
        BaseScreen first = push(new DebugScreen());
        BaseScreen heroes = push(new DebugEditHeroesScreen());
        BaseScreen second = push(new DebugScreen());
        // Pushing a second DebugScreen removes and resets the first rather than keeping two.
        assertEquals(Array.with(menu, heroes, second), this.screens.getScreens());
        assertEquals(BaseScreen.LoadState.NOT_CREATED, first.getLoadState());
    }

    @Test
    public void frameRateIsKeptWhileAPopupOrTheScreenRefusesToDrop() throws Exception {
        this.main.render();
        FrameRateManager frameRate = this.main.getFrameRateManager();
        BaseModalWindow busy = new BaseModalWindow("busy") {
            @Override
            public boolean shouldDropFPS() {
                return false;
            }
        };
        this.screens.showPopup(busy);
        // setMaxFPS(false) is ignored while a popup or the current screen says not to drop. Once
        // the screen is popped back to the startup menu, the drop goes through and continuous
        // rendering is turned off.
        frameRate.setMaxFPS(false);
        assertTrue(maxFPS(frameRate));
        this.screens.removePopup(busy);
        push(new MainMenuScreen() {
            @Override
            public boolean shouldDropFPS() {
                return false;
            }
        });
        frameRate.setMaxFPS(false);
        assertTrue(maxFPS(frameRate));
        this.screens.popScreen();
        frameRate.setMaxFPS(false);
        assertFalse(maxFPS(frameRate));
        assertTrue(this.calls.contains("setContinuousRendering[false]"));
    }
}
