/*
 * Drives the desktop game through RPGMain's render loop and the input processor captured when the
 * game installed it. Tests step frames with main.render, send keys and touches to input, and read
 * the screen manager's stack and popups. The recorded calls show what reached libGDX, such as exit
 * or changes to continuous rendering. A screen load only finishes on a render, so most tests
 * render once before acting.
 */
package com.prirevik.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.game.MerchantType;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.LegendaryQuestCompletedEvent;
import com.prirevik.rpg.game.event.MerchantFoundEvent;
import com.prirevik.rpg.game.event.TutorialTransitionEvent;
import com.prirevik.rpg.game.event.UserChangeEvent;
import com.prirevik.rpg.game.tutorial.TutorialTransition;
import com.prirevik.rpg.network.messages.LoadTime;
import com.prirevik.rpg.server.GameServerStub;
import com.prirevik.rpg.ui.prompts.MerchantFoundWindow;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.screens.DebugEditHeroesScreen;
import com.prirevik.rpg.ui.screens.DebugScreen;
import com.prirevik.rpg.ui.screens.MainMenuScreen;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;
import com.prirevik.rpg.ui.widgets.TeamLevelUpWindow;
import com.prirevik.rpg.ui.widgets.VIPLevelUpWindow;
import com.prirevik.rpg.ui.widgets.custom.CombatPauseOverlay;
import com.prirevik.rpg.ui.widgets.custom.LegendaryPathPrompt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The desktop program, through RPGMain and the input processor it hands to libGDX. */
public class RPGMainTest extends GameTest {

    @Test
    public void startShowsTheMainMenuOnceItsLoadIsStepped() {
        // Right after create the main menu is only queued: no screen is current until a render
        // finishes its load, after which its UI root hangs off the stage root.
        assertNull(this.screens.getScreen());
        assertTrue(this.screens.isLoadingNewScreen());
        this.main.render();
        BaseScreen menu = this.screens.getScreen();
        assertTrue(menu instanceof MainMenuScreen);
        assertSame(this.main.getStage().getRoot(), menu.getUIRoot().getParent());
        assertFalse(this.screens.isLoadingNewScreen());
    }

    @Test
    public void functionKeysPushDebugScreensAndF12PopsInCombatSimulator() {
        this.main.render();
        assertTrue(this.input.keyDown(Input.Keys.F1));
        this.main.render();
        assertTrue(this.screens.getScreen() instanceof DebugScreen);
        this.input.keyDown(Input.Keys.F2);
        this.main.render();
        assertTrue(this.screens.getScreen() instanceof DebugEditHeroesScreen);
        // F12 does nothing outside the combat simulator tool mode; in that mode it pops
        // DebugEditHeroesScreen back to DebugScreen without needing a render.
        assertFalse(this.input.keyDown(Input.Keys.F12));
        BuildOptions.TOOL_MODE = ToolType.COMBAT_SIMULATOR;
        assertTrue(this.input.keyDown(Input.Keys.F12));
        assertTrue(this.screens.getScreen() instanceof DebugScreen);
    }

    @Test
    public void backClosesPopupThenScreenWindowThenScreenThenExits() {
        this.main.render();
        BaseScreen debug = push(new DebugScreen());
        new VIPLevelUpWindow().show();
        BaseModalWindow window = new BaseModalWindow("screen window");
        debug.showWindow(window);
        // Back closes the newest layer first: the VIP popup on this key, the screen's own window
        // on the BACK mouse button, then the debug screen, then the main menu.
        assertTrue(this.input.keyUp(Input.Keys.BACKSPACE));
        assertTrue(this.screens.getPopupWindows().isEmpty());
        assertSame(debug.getUIRoot(), window.getParent());
        assertTrue(this.input.touchDown(5, 5, 0, Input.Buttons.BACK));
        assertTrue(debug.getScreenWindows().isEmpty());
        assertNull(window.getParent());
        assertTrue(this.input.keyUp(Input.Keys.BACKSPACE));
        assertTrue(this.screens.getScreen() instanceof MainMenuScreen);
        this.input.keyUp(Input.Keys.BACKSPACE);
        assertNull(this.screens.getScreen());
        assertFalse(this.calls.contains("exit"));
        // With no screen left, a further back through the screen manager asks libGDX to exit,
        // which the proxy records without running.
        this.screens.keyUp(Input.Keys.BACKSPACE);
        assertTrue(this.calls.contains("exit"));
    }

    @Test
    public void showPopupIsRefusedWhileThePauseOverlayIsOpen() {
        this.main.render();
        assertTrue(this.input.keyDown(Input.Keys.F3));
        // F3 opens the combat pause overlay as the first popup. While it is open showPopup returns
        // false, and restart clears all popups and detaches them from the stage.
        BaseModalWindow overlay = this.screens.getPopupWindows().get(0);
        assertTrue(overlay instanceof CombatPauseOverlay);
        VIPLevelUpWindow vip = new VIPLevelUpWindow();
        assertFalse(this.screens.showPopup(vip));
        this.screens.removePopup(overlay);
        assertNull(overlay.getStage());
        assertTrue(this.screens.showPopup(vip));
        this.screens.restart();
        assertTrue(this.screens.getPopupWindows().isEmpty());
        assertNull(vip.getStage());
    }

    @Test
    public void touchOutsideTheFocusedActorDropsTheFocus() {
        this.main.render();
        Actor field = new Actor();
        field.setBounds(100, 100, 50, 50);
        this.main.getStage().addActor(field);
        this.main.getStage().setKeyboardFocus(field);
        // Touch y counts from the top and stage y from the bottom. At height 600, touch (110, 490)
        // is stage (110, 110), inside the 100..150 square, so focus stays. Touch (400, 100) is
        // stage (400, 500), outside it, so focus is cleared and the onscreen keyboard is hidden.
        this.input.touchDown(110, 600 - 110, 0, 0);
        assertSame(field, this.main.getStage().getKeyboardFocus());
        this.input.touchDown(400, 100, 0, 0);
        assertNull(this.main.getStage().getKeyboardFocus());
        assertTrue(this.calls.contains("setOnscreenKeyboardVisible[false]"));
    }

    @Test
    public void eachShownScreenSendsItsLoadTimeWithAPerNameCount() throws Exception {
        // Port 0 is passed and the real port is read back with getPort; the game is rebuilt with
        // LOCAL so it connects to this server.
        GameServerStub server = new GameServerStub(0);
        try {
            this.main.dispose();
            BuildOptions.SERVER_TYPE = ServerType.LOCAL;
            BuildOptions.SERVER_PORT = server.getPort();
            create();
            this.main.render();
            this.input.keyDown(Input.Keys.F1);
            this.main.render();
            this.input.keyUp(Input.Keys.BACKSPACE);
            this.input.keyDown(Input.Keys.F1);
            this.main.render();
            List<String> sent = new ArrayList<String>();
            for (int i = 0; i < 3; i++) {
                LoadTime loadTime = (LoadTime) server.received.poll(10, TimeUnit.SECONDS);
                assertNotNull(loadTime);
                assertEquals("device-1", loadTime.deviceID);
                assertTrue(loadTime.duration >= 0 && !loadTime.endTime.before(loadTime.startTime));
                sent.add(loadTime.screen + " " + loadTime.loadCount);
            }
            // Three shown screens give three LoadTime messages in order, and loadCount counts per
            // screen name: the second DebugScreen, shown after back and F1 again, has count 1.
            assertEquals("[MainMenuScreen 0, DebugScreen 0, DebugScreen 1]", sent.toString());
        } finally {
            server.close();
        }
    }

    @Test
    public void gameEventsShowTheirWindows() {
        this.main.render();
        List<TutorialTransition> transitions = new ArrayList<TutorialTransition>();
        EventHelper.addEventListener(TutorialTransitionEvent.class, event -> transitions.add(event.getTransition()));
        EventHelper.dispatchEvent(new UserChangeEvent(UserChangeEvent.UserProperty.TEAM_LEVEL, 4));
        EventHelper.dispatchEvent(new UserChangeEvent(UserChangeEvent.UserProperty.VIP_LEVEL, 4));
        EventHelper.dispatchEvent(new MerchantFoundEvent(MerchantType.TRAVELING_MERCHANT));
        EventHelper.dispatchEvent(new LegendaryQuestCompletedEvent("hero-1"));
        List<Class<?>> shown = new ArrayList<Class<?>>();
        for (BaseModalWindow window : this.screens.getPopupWindows()) {
            shown.add(window.getClass());
            assertSame(this.main.getStage(), window.getStage());
        }
        // Each event shows its own popup on the main stage, in dispatch order; only the legendary
        // quest completion also fires a tutorial transition.
        assertEquals(List.of(TeamLevelUpWindow.class, VIPLevelUpWindow.class, MerchantFoundWindow.class, LegendaryPathPrompt.class), shown);
        assertEquals(List.of(TutorialTransition.LEGENDARY_QUEST_COMPLETED), transitions);
    }

    @Test
    public void idleDropsContinuousRenderingOnlyWhileResumedAndAKeyRestoresIt() throws Exception {
        this.main.render();
        FrameRateManager frameRate = this.main.getFrameRateManager();
        for (com.badlogic.gdx.LifecycleListener listener : this.lifecycle) {
            listener.pause();
        }
        // Backdating the last touch by 20000 ms makes the game idle as soon as the frame-rate
        // thread checks.
        java.lang.reflect.Field lastTouch = FrameRateManager.class.getDeclaredField("lastTouchTime");
        lastTouch.setAccessible(true);
        lastTouch.setLong(frameRate, System.currentTimeMillis() - 20000);
        // Paused, the thread parks in wait() (WAITING) without looking at the idle time.
        for (int i = 0; i < 50 && frameRate.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(100);
        }
        assertEquals(Thread.State.WAITING, frameRate.getState());
        assertFalse(this.calls.contains("setContinuousRendering[false]"));
        for (com.badlogic.gdx.LifecycleListener listener : this.lifecycle) {
            listener.resume();
        }
        // Polls up to 50 times at 100 ms for the resumed thread to see the idle time and turn
        // continuous rendering off.
        for (int i = 0; i < 50 && !this.calls.contains("setContinuousRendering[false]"); i++) {
            Thread.sleep(100);
        }
        assertTrue(this.calls.contains("setContinuousRendering[false]"));
        // Any key brings back full frame rate and continuous rendering before the next assertion,
        // without waiting on the thread.
        this.input.keyDown(0);
        assertTrue(maxFPS(frameRate));
        assertTrue(this.calls.contains("setContinuousRendering[true]"));
        // Disposing the lifecycle listeners ends the frame-rate thread within the 3-second join.
        for (com.badlogic.gdx.LifecycleListener listener : this.lifecycle) {
            listener.dispose();
        }
        frameRate.join(3000);
        assertFalse(frameRate.isAlive());
    }
}
