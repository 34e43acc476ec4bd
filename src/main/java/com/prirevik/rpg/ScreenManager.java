/*
 * Keeps a stack of BaseScreen objects, shows the top one, and passes lifecycle calls, rendering,
 * resizing and back-button input to it. Screens enter through pushScreen. A screen that finishes
 * create() at once is shown immediately; one left in CREATING gets one createStep per render frame
 * until setScreen shows it. popScreen and the other pop methods go through removeScreen, which
 * disposes the top screen and shows the one beneath. Each shown screen gets a new input
 * multiplexer ordered as the always-on processor, the game stage, the screen's own processors,
 * then this manager. Global modal windows live in a popup layer above the screens, and event
 * listeners open level-up, merchant and legendary-path windows.
 */
package com.prirevik.rpg;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.game.data.campaign.CampaignStats;
import com.prirevik.rpg.game.event.EventHelper;
import com.prirevik.rpg.game.event.EventListener;
import com.prirevik.rpg.game.event.EventPool;
import com.prirevik.rpg.game.event.LegendaryQuestCompletedEvent;
import com.prirevik.rpg.game.event.MerchantFoundEvent;
import com.prirevik.rpg.game.event.UserChangeEvent;
import com.prirevik.rpg.game.tutorial.TransitionDataType;
import com.prirevik.rpg.game.tutorial.TutorialHelper;
import com.prirevik.rpg.game.tutorial.TutorialTransition;
import com.prirevik.rpg.network.NetworkProvider;
import com.prirevik.rpg.network.messages.GameMode;
import com.prirevik.rpg.network.messages.LoadTime;
import com.prirevik.rpg.ui.prompts.MerchantFoundWindow;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.screens.BaseScreen.LoadState;
import com.prirevik.rpg.ui.screens.DebugEditHeroesScreen;
import com.prirevik.rpg.ui.screens.DebugScreen;
import com.prirevik.rpg.ui.screens.LoadingScreen;
import com.prirevik.rpg.ui.screens.MainMenuScreen;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;
import com.prirevik.rpg.ui.widgets.TeamLevelUpWindow;
import com.prirevik.rpg.ui.widgets.VIPLevelUpWindow;
import com.prirevik.rpg.ui.widgets.custom.CombatPauseOverlay;
import com.prirevik.rpg.ui.widgets.custom.LegendaryPathPrompt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScreenManager implements ApplicationListener, InputProcessor {
    private static Log LOG = LogFactory
            .getLog(ScreenManager.class);
    /**
     * Time budget passed to createStep on each render frame while a pushed screen is still in its
     * CREATING state.
     */
    private static final int UPDATE_MILLIS_PER_FRAME = 33;
    private AlwaysProcessInputProcessor alwaysInputProcessor;
    private RPGMain game;
    /**
     * Set on every key press and touch by the always-on input processor.
     */
    private long lastInteractionTime;
    private EventListener<LegendaryQuestCompletedEvent> legendaryQuestCompleteListener;
    /**
     * Count of completed loads for each screen name, reported as loadCount by trackLoadTime.
     */
    private ObjectIntMap<String> loadCounts;
    private EventListener<MerchantFoundEvent> merchantFoundEventListener;
    /**
     * Screen that has been pushed but not yet shown; while it is non-null, render advances its
     * creation and isLoadingNewScreen reports true.
     */
    private BaseScreen nextScreen;
    /**
     * Start of the pending load in milliseconds, or -1 when no load is being timed.
     */
    private long nextScreenLoadStart;
    /**
     * Holds the global popup windows; screen UI roots are inserted at index 0 of the stage root,
     * so this layer draws above them.
     */
    private Group popupLayer;
    private List<BaseModalWindow> popupWindows;
    /**
     * Index 0 is the bottom of the stack; peek() gives the screen being shown.
     */
    private Array<BaseScreen> screenStack = new Array<BaseScreen>();
    private Stage stage;
    private EventListener<UserChangeEvent> userChangeEventListener;
    /**
     * While true, pushScreen ignores new screens unless the build's server type is NONE.
     */
    private boolean waitingForReload;

    /**
     * Placed first in every multiplexer this manager builds, so it sees each key press and touch
     * before the stage or the screen.
     */
    class AlwaysProcessInputProcessor extends InputAdapter {
        /**
         * Reused for every touch so that converting coordinates allocates nothing.
         */
        private Vector2 point;

        private AlwaysProcessInputProcessor() {
            this.point = new Vector2();
        }

        @Override
        public boolean keyDown(int keycode) {
            // Records the interaction and notifies the frame-rate manager, if one exists, before
            // the debug keys are checked.
            ScreenManager.this.lastInteractionTime = System.currentTimeMillis();
            FrameRateManager frameRateManager = RPG.app.getFrameRateManager();
            if (frameRateManager != null) {
                frameRateManager.touched();
            }
            // The debug keys do nothing when no screen is shown or a LoadingScreen is on top; any
            // other key falls through as unhandled.
            if (keycode == Input.Keys.F1 && ScreenManager.this.getScreen() != null && !(ScreenManager.this.getScreen() instanceof LoadingScreen)) {
                RPG.app.getScreenManager().pushScreen(new DebugScreen());
                return true;
            } else if (keycode == Input.Keys.F2 && ScreenManager.this.getScreen() != null && !(ScreenManager.this.getScreen() instanceof LoadingScreen)) {
                RPG.app.getScreenManager().pushScreen(new DebugEditHeroesScreen());
                return true;
            } else if (keycode == Input.Keys.F3 && ScreenManager.this.getScreen() != null && !(ScreenManager.this.getScreen() instanceof LoadingScreen)) {
                new CombatPauseOverlay(RPG.app.getScreenManager().getScreen().getSkin(), GameMode.GUILD_WAR).show();
                return true;
            } else if (keycode == Input.Keys.F12 && ScreenManager.this.getScreen() != null && !(ScreenManager.this.getScreen() instanceof LoadingScreen) && BuildOptions.TOOL_MODE == ToolType.COMBAT_SIMULATOR && RPG.app.getScreenManager().canPopScreen()) {
                RPG.app.getScreenManager().popScreen();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            ScreenManager.this.lastInteractionTime = System.currentTimeMillis();
            FrameRateManager frameRateManager = RPG.app.getFrameRateManager();
            if (frameRateManager != null) {
                frameRateManager.touched();
            }
            BaseScreen screen = ScreenManager.this.getScreen();
            // The keyboard is hidden and focus cleared on touch only for screens that opt in
            // through hideKeyboardAutomatically().
            if (screen != null && screen.hideKeyboardAutomatically()) {
                com.badlogic.gdx.Gdx.input.setOnscreenKeyboardVisible(false);
                Actor keyboardFocus = ScreenManager.this.game.getStage().getKeyboardFocus();
                if (keyboardFocus != null) {
                    // screenY is mirrored against the stage's getHeight() value before it is converted
                    // into the focused actor's local coordinates. With getHeight() at 800, a screenY of
                    // 100 becomes 700.
                    this.point.set(screenX, ScreenManager.this.stage.getHeight() - screenY);
                    keyboardFocus.stageToLocalCoordinates(this.point);
                    // A null hit means the touch landed outside the focused actor, so focus is
                    // dropped; a touch on the actor keeps focus.
                    if (ScreenManager.this.game.getStage().getKeyboardFocus().hit(this.point.x, this.point.y, false) == null) {
                        ScreenManager.this.game.getStage().setKeyboardFocus(null);
                    }
                }
            }
            // Returning false lets the touch go on to the stage and the screen's processors.
            return false;
        }
    }

    public ScreenManager(Stage stage) {
        this.nextScreenLoadStart = -1L;
        this.popupWindows = new ArrayList<BaseModalWindow>();
        this.loadCounts = new ObjectIntMap<String>();
        // A team level change clears the cached loot sources and then shows the level-up window
        // with the previous level. A VIP level change shows its own window, and other properties
        // are ignored.
        this.userChangeEventListener = new EventListener<UserChangeEvent>() {
            public void onEvent(UserChangeEvent event) {
                switch (event.getProperty()) {
                    case TEAM_LEVEL:
                        CampaignStats.clearItemLootSources();
                        new TeamLevelUpWindow(event.getPrevTeamLevel()).tryToShow();
                        return;
                    case VIP_LEVEL:
                        new VIPLevelUpWindow().show();
                        return;
                    default:
                        return;
                }
            }
        };
        this.merchantFoundEventListener = new EventListener<MerchantFoundEvent>() {
            public void onEvent(MerchantFoundEvent event) {
                new MerchantFoundWindow(event.getType()).tryToShow();
            }
        };
        this.legendaryQuestCompleteListener = new EventListener<LegendaryQuestCompletedEvent>() {
            public void onEvent(LegendaryQuestCompletedEvent event) {
                // The tutorial transition is dispatched before the prompt opens.
                EventHelper.dispatchEvent(EventPool.createTutorialTransitionEvent(ScreenManager.this.game.getYourUser(), TutorialTransition.LEGENDARY_QUEST_COMPLETED));
                new LegendaryPathPrompt(ScreenManager.this.game.getYourUser().getHero(event.getHero())).tryToShow();
            }
        };
        this.stage = stage;
        this.game = RPG.app;
        this.alwaysInputProcessor = new AlwaysProcessInputProcessor();
        registerForEvents();
        this.popupLayer = new Group();
        this.popupLayer.setTransform(false);
        // childrenOnly lets touches on empty parts of the layer pass through to the screen
        // underneath.
        this.popupLayer.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
        float width = com.badlogic.gdx.Gdx.graphics.getWidth();
        // Sized to the window here; resize does not change the layer's size.
        this.popupLayer.setSize(width, com.badlogic.gdx.Gdx.graphics.getHeight());
        stage.addActor(this.popupLayer);
    }

    private Group getPopupLayer() {
        return this.popupLayer;
    }

    /**
     * Copies the list first so that removing entries from popupWindows does not disturb the loop's
     * iterator.
     */
    private void removeAllGlobalPopupWindows() {
        List<BaseModalWindow> popups = new ArrayList<BaseModalWindow>();
        for (BaseModalWindow modal : this.popupWindows) {
            popups.add(modal);
        }
        for (BaseModalWindow popup : popups) {
            popup.remove();
            this.popupWindows.remove(popup);
        }
    }

    /**
     * Hides, pops, detaches and disposes the top screen, and when setNext is true brings up the
     * new top. If that screen is still CREATING after create(), it becomes nextScreen, and render
     * later shows it through setScreen, which finds it already on top and does not add it twice.
     */
    private void removeScreen(boolean setNext) {
        BaseScreen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.hide();
            this.screenStack.pop();
            this.stage.getRoot().removeActor(currentScreen.getUIRoot());
            currentScreen.dispose();
            EventHelper.dispatchEvent(EventPool.createTutorialTransitionEvent(this.game.getYourUser(), TutorialTransition.LEAVE_SCREEN).addData(TransitionDataType.SCREEN, currentScreen));
        }
        if (this.screenStack.size != 0 && setNext) {
            BaseScreen next = this.screenStack.peek();
            if (next == null) {
                return;
            }
            // Orientation and keyboard-resize settings are applied before the screen is created or
            // shown.
            this.game.getNativeAccess().enablePortrait(next.hasPortraitLayout());
            this.game.getNativeAccess().enableResizeForKeyboard(next.isResizeable());
            if (next.getLoadState() != LoadState.CREATED) {
                next.create();
            }
            if (next.getLoadState() == LoadState.CREATING) {
                this.nextScreen = next;
                return;
            }
            this.stage.getRoot().addActorAt(0, next.getUIRoot());
            next.show();
            // Passes the larger window dimension as width and the smaller as height: a 600 by 1000
            // window resizes the screen to 1000 by 600.
            next.resize(Math.max(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight()),
                    Math.min(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight()));
            next.setShown(true);
            // The new multiplexer replaces the previous screen's. This manager is added last, so
            // its keyUp and touchDown only see input that no earlier processor handled.
            com.badlogic.gdx.InputMultiplexer multi = new com.badlogic.gdx.InputMultiplexer(this.alwaysInputProcessor, this.game.getStage());
            for (InputProcessor input : next.getInputProcessors()) {
                multi.addProcessor(input);
            }
            multi.addProcessor(this);
            com.badlogic.gdx.Gdx.input.setInputProcessor(multi);
            EventHelper.dispatchEvent(EventPool.createTutorialTransitionEvent(this.game.getYourUser(), TutorialTransition.VIEW_SCREEN).addData(TransitionDataType.SCREEN, next));
            this.game.handleCachedMessages(next);
        }
    }

    /**
     * Shows a screen whose creation has finished. The previous top is hidden and detached, and it
     * stays on the stack underneath only when shouldRemainOnStack() is true; otherwise it is
     * popped and disposed.
     */
    private void setScreen(BaseScreen screen) {
        BaseScreen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.hide();
            this.stage.getRoot().removeActor(currentScreen.getUIRoot());
            if (!currentScreen.shouldRemainOnStack()) {
                this.screenStack.pop();
                currentScreen.dispose();
            }
            EventHelper.dispatchEvent(EventPool.createTutorialTransitionEvent(this.game.getYourUser(), TutorialTransition.LEAVE_SCREEN).addData(TransitionDataType.SCREEN, currentScreen));
        }
        this.game.analyticsTrackScreen(screen.getScreenName());
        this.game.getNativeAccess().enablePortrait(screen.hasPortraitLayout());
        this.game.getNativeAccess().enableResizeForKeyboard(screen.isResizeable());
        List<BaseScreen> removeOffScreens = new ArrayList<BaseScreen>();
        Iterator iterator = this.screenStack.iterator();
        while (iterator.hasNext()) {
            BaseScreen other = (BaseScreen) iterator.next();
            // A stacked screen is dropped and disposed only if it allows duplicate removal and has
            // exactly the incoming screen's class; subclasses do not match.
            if (other.removeDuplicatesOnStack() && other.getClass().equals(screen.getClass())) {
                removeOffScreens.add(other);
            }
        }
        for (BaseScreen removeScreen : removeOffScreens) {
            this.screenStack.removeValue(removeScreen, true);
            removeScreen.dispose();
        }
        // Skips the push when the screen is already on top, as happens when render shows a stacked
        // screen that removeScreen left in nextScreen.
        if (this.screenStack.size == 0 || this.screenStack.peek() != screen) {
            this.screenStack.add(screen);
        }
        com.badlogic.gdx.InputMultiplexer multi = new com.badlogic.gdx.InputMultiplexer(this.alwaysInputProcessor, this.game.getStage());
        for (InputProcessor input : screen.getInputProcessors()) {
            multi.addProcessor(input);
        }
        multi.addProcessor(this);
        com.badlogic.gdx.Gdx.input.setInputProcessor(multi);
        this.stage.getRoot().addActorAt(0, screen.getUIRoot());
        screen.show();
        // Unlike removeScreen, this passes the raw window width and height.
        screen.resize(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
        screen.setShown(true);
        // Reports the time since pushScreen started the load, then clears the pending state so
        // render stops stepping it.
        trackLoadTime(this.nextScreen, this.nextScreenLoadStart, System.currentTimeMillis());
        this.nextScreenLoadStart = -1L;
        this.nextScreen = null;
        EventHelper.dispatchEvent(EventPool.createTutorialTransitionEvent(this.game.getYourUser(), TutorialTransition.VIEW_SCREEN).addData(TransitionDataType.SCREEN, screen));
    }

    /**
     * Sends a LoadTime message whose duration is endTime minus startTime (1200 and 1650 give 450),
     * along with the number of earlier loads of the same screen name. A name's first load reports
     * 0 and stores 1. A null screen or name is only logged, and no message is sent when there is
     * no network provider.
     */
    private void trackLoadTime(BaseScreen screen, long startTime, long endTime) {
        if (screen == null) {
            LOG.warn("Screen null when trying to track load time");
        } else if (screen.getScreenName() == null) {
            LOG.warn("Screen name null when trying to track load time");
        } else {
            int loadCount = this.loadCounts.get(screen.getScreenName(), 0);
            LoadTime loadTime = new LoadTime();
            loadTime.deviceID = this.game.getDeviceInfo().getDeviceID();
            loadTime.platform = this.game.getDeviceInfo().getPlatform();
            loadTime.screen = screen.getScreenName();
            loadTime.duration = endTime - startTime;
            loadTime.startTime.setTime(startTime);
            loadTime.endTime.setTime(endTime);
            loadTime.loadCount = loadCount;
            this.loadCounts.put(screen.getScreenName(), loadCount + 1);
            NetworkProvider networkProvider = this.game.getNetworkProvider();
            if (networkProvider != null) {
                networkProvider.sendMessage(loadTime);
            }
        }
    }

    /**
     * Adding the layer again moves it to the end of the stage's children, so it draws above any
     * actor added since the constructor ran.
     */
    public void addPopupLayer() {
        this.stage.addActor(this.popupLayer);
    }

    /**
     * Counts only non-loading screens and returns true when at least two exist, so popping the top
     * still leaves a real screen.
     */
    public boolean canPopScreen() {
        int count = 0;
        Iterator iterator = this.screenStack.iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof LoadingScreen)) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Each removeScreen(false) call disposes the top screen and fires its LEAVE_SCREEN event
     * without showing the next, until the stack is empty; the popup layer's actors are cleared
     * afterwards.
     */
    public void clearForRestart() {
        while (this.screenStack.size > 0) {
            removeScreen(false);
        }
        this.popupLayer.clear();
    }

    public void create() {
    }

    /**
     * Only the screen being shown is hidden, but every stacked screen is disposed.
     */
    public void dispose() {
        BaseScreen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.hide();
        }
        for (BaseScreen screen : this.screenStack) {
            screen.dispose();
        }
    }

    public List<BaseModalWindow> getPopupWindows() {
        return this.popupWindows;
    }

    public BaseScreen getScreen() {
        if (this.screenStack.size > 0) {
            return this.screenStack.peek();
        }
        return null;
    }

    public Array<BaseScreen> getScreens() {
        return this.screenStack;
    }

    /**
     * True when the stack is empty or holds nothing but LoadingScreens.
     */
    public boolean isEmptyStack() {
        int count = 0;
        Iterator iterator = this.screenStack.iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof LoadingScreen)) {
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        return false;
    }

    /**
     * True while a pushed screen is still being created or while a reload is awaited.
     */
    public boolean isLoadingNewScreen() {
        return this.nextScreen != null || isWaitingForReload();
    }

    public boolean isWaitingForReload() {
        return this.waitingForReload;
    }

    public boolean keyDown(int keycode) {
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    public boolean keyUp(int keycode) {
        // Back handling runs in this order: global popups in the order they were shown, then the
        // shown screen's windows, then the screen itself. The first modal that consumes the button
        // ends the search, and with no screen at all the app exits.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSPACE) {
            // Backspace is left alone while the stage's getKeyboardFocus() is non-null, the same value the input
            // processor treats as keyboardFocus.
            if (keycode == Input.Keys.BACKSPACE && this.game.getStage().getKeyboardFocus() != null) {
                return false;
            }
            for (BaseModalWindow modal : this.popupWindows) {
                if (modal.consumesBackButton()) {
                    modal.onBackButtonPressed();
                    return true;
                }
            }
            BaseScreen baseScreen = getScreen();
            if (baseScreen != null) {
                for (BaseModalWindow modal : baseScreen.getScreenWindows()) {
                    if (modal.consumesBackButton()) {
                        modal.onBackButtonPressed();
                        return true;
                    }
                }
                return baseScreen.backButtonPressed();
            } else {
                // After asking the app to exit, this path still returns false.
                com.badlogic.gdx.Gdx.app.exit();
            }
        }
        return false;
    }

    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    public void pause() {
        BaseScreen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    /**
     * Pops only when more than n non-loading screens exist. With three real screens, n = 2 pops
     * two and returns true, while n = 3 pops nothing and returns false. Each pop removes the top,
     * whether or not it is a LoadingScreen.
     */
    public boolean popMultipleScreens(int n) {
        int count = 0;
        Iterator iterator = this.screenStack.iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof LoadingScreen)) {
                count++;
            }
        }
        if (count <= n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            popScreen();
        }
        return true;
    }

    public void popScreen() {
        removeScreen(true);
        // The screen that is now on top refreshes its tutorial state.
        BaseScreen screen = getScreen();
        if (screen != null) {
            screen.updateForTutorial();
        }
    }

    public boolean popToMainMenuScreen() {
        return popToScreen(MainMenuScreen.class);
    }

    /**
     * Pops nothing unless some stacked screen is an instance of screenClass. If one is, it pops
     * until a match is on top or only one non-loading screen is left, then reports whether the top
     * matches.
     */
    public boolean popToScreen(Class<? extends BaseScreen> screenClass) {
        boolean found = false;
        Iterator iterator = this.screenStack.iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (screenClass.isInstance(iterator.next())) {
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (found) {
            while (canPopScreen() && !screenClass.isInstance(getScreen())) {
                popScreen();
            }
        }
        return screenClass.isInstance(getScreen());
    }

    public boolean popTwoScreens() {
        return popMultipleScreens(2);
    }

    protected void printScreenStack() {
        System.out.println("Current screen stack");
        Iterator iterator = this.screenStack.iterator();
        while (iterator.hasNext()) {
            System.out.println(iterator.next().toString());
        }
        System.out.println("End current screen stack");
    }

    public void pushScreen(BaseScreen screen) {
        // While a reload is awaited, new screens are dropped unless the server type is NONE. The
        // load timer starts here whether the screen is shown at once or left in nextScreen for
        // render to advance.
        if (!this.waitingForReload || BuildOptions.SERVER_TYPE == ServerType.NONE) {
            this.nextScreenLoadStart = System.currentTimeMillis();
            this.nextScreen = screen;
            if (this.nextScreen.getLoadState() != LoadState.CREATED) {
                this.nextScreen.create();
            }
            this.game.handleCachedMessages(this.nextScreen);
            if (this.nextScreen.getLoadState() != LoadState.CREATING) {
                setScreen(screen);
            }
        }
    }

    public void registerForEvents() {
        EventHelper.addEventListener(UserChangeEvent.class, this.userChangeEventListener);
        EventHelper.addEventListener(MerchantFoundEvent.class, this.merchantFoundEventListener);
        EventHelper.addEventListener(LegendaryQuestCompletedEvent.class, this.legendaryQuestCompleteListener);
    }

    /**
     * Compares by identity and removes every matching entry, detaching the window from its parent
     * each time.
     */
    public void removePopup(BaseModalWindow window) {
        ListIterator<BaseModalWindow> popupIt = this.popupWindows.listIterator();
        BaseModalWindow baseModalWindow;
        while (popupIt.hasNext()) {
            baseModalWindow = popupIt.next();
            if (baseModalWindow == window) {
                popupIt.remove();
                window.remove();
            }
        }
    }

    /**
     * If the shown screen matches, it is removed and the next one is shown. Otherwise the match
     * nearest the bottom of the stack is disposed without hide() or a LEAVE_SCREEN event, and the
     * shown screen stays as it is. No match means no change.
     */
    public void removeScreen(Class<? extends BaseScreen> screenClass) {
        BaseScreen screen = getScreen();
        if (screen == null || !screenClass.isInstance(screen)) {
            BaseScreen foundScreen = null;
            Iterator iterator = this.screenStack.iterator();
            while (iterator.hasNext()) {
                BaseScreen tempScreen = (BaseScreen) iterator.next();
                if (screenClass.isInstance(tempScreen)) {
                    foundScreen = tempScreen;
                    break;
                }
            }
            if (foundScreen != null) {
                this.screenStack.removeValue(foundScreen, true);
                foundScreen.dispose();
                return;
            }
            return;
        }
        removeScreen(true);
    }

    public void render() {
        // Each frame, a pending screen gets its cached messages and one createStep; once its state
        // reaches CREATED it is shown, and the shown screen is updated and rendered in the same
        // frame.
        if (this.nextScreen != null) {
            this.game.handleCachedMessages(this.nextScreen);
            this.nextScreen.createStep(UPDATE_MILLIS_PER_FRAME);
            switch (this.nextScreen.getLoadState()) {
                case CREATED:
                    setScreen(this.nextScreen);
                    break;
                default:
                    break;
            }
        }
        BaseScreen screen = getScreen();
        if (screen != null) {
            // Caps the step at 0.075 s, so a 0.2 s stall advances the screen by only 0.075 s.
            float deltaTime = Math.min(com.badlogic.gdx.Gdx.graphics.getDeltaTime(), 0.075f);
            screen.update(deltaTime);
            screen.render(deltaTime);
        }
    }

    public void resize(int width, int height) {
        // The stage viewport is updated with camera centering before the screen resizes and
        // invalidates its UI.
        this.game.getStage().getViewport().update(width, height, true);
        BaseScreen screen = getScreen();
        if (screen != null) {
            screen.resize(width, height);
            screen.invalidateScreenUI();
        }
    }

    /**
     * Closes the shown screen's popups and every global popup, leaving the screen stack as it is.
     */
    public void restart() {
        if (getScreen() != null) {
            getScreen().removeAllPopupWindows();
        }
        removeAllGlobalPopupWindows();
    }

    public void resume() {
        BaseScreen currentScreen = getScreen();
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void setWaitingForReload(boolean waitingForReload) {
        this.waitingForReload = waitingForReload;
    }

    public boolean showPopup(BaseModalWindow window) {
        // Refuses and returns false when any open global popup blocks other modals; otherwise the
        // window is packed, added to the popup layer and given scroll focus.
        for (BaseModalWindow popup : this.popupWindows) {
            if (popup.blocksOtherModals()) {
                return false;
            }
        }
        this.popupWindows.add(window);
        window.pack();
        getPopupLayer().addActor(window);
        window.setSize(window.getWidth(), window.getHeight());
        RPG.app.getStage().setScrollFocus(window);
        return true;
    }

    /**
     * The back mouse button gets the same back handling, in the same order, as keyUp.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == Input.Buttons.BACK) {
            for (BaseModalWindow modal : this.popupWindows) {
                if (modal.consumesBackButton()) {
                    modal.onBackButtonPressed();
                    return true;
                }
            }
            BaseScreen baseScreen = getScreen();
            if (baseScreen != null) {
                for (BaseModalWindow modal : baseScreen.getScreenWindows()) {
                    if (modal.consumesBackButton()) {
                        modal.onBackButtonPressed();
                        return true;
                    }
                }
                return baseScreen.backButtonPressed();
            } else {
                com.badlogic.gdx.Gdx.app.exit();
            }
        }
        return false;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * With no screen, the tutorial pointers and narrators are marked dirty instead; global popups
     * are refreshed in either case.
     */
    public void updateForTutorial() {
        BaseScreen screen = getScreen();
        if (screen != null) {
            screen.updateForTutorial();
        } else {
            TutorialHelper.markPointersAndNarratorsDirty();
        }
        for (BaseModalWindow window : this.popupWindows) {
            window.updateForTutorial();
        }
    }
}
