/*
 * Base for tests that run the whole game on the shared headless libGDX application. Before each
 * test it starts that application, swaps Gdx.app, Gdx.input and Gdx.graphics for recording
 * proxies, forces no server and no tool mode, and calls create to build RPGMain at 800x600. After
 * each test it disposes the game and the recorded lifecycle listeners and puts the saved globals
 * back. Subclasses read calls, input and lifecycle to see what the game asked of libGDX.
 */
package com.prirevik.rpg;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.prirevik.rpg.desktop.DesktopNativeAccess;
import com.prirevik.rpg.g2d.FrameRateManager;
import com.prirevik.rpg.ui.screens.BaseScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * Runs the game as the desktop start joins it, under the headless application. Gdx.app, Gdx.input
 * and Gdx.graphics are wrapped so a test sees the calls the game makes (MockInput drops the input
 * processor, and exit would end the shared application).
 */
public abstract class GameTest {
    /**
     * Each call through a proxy as its method name, followed by the arguments in brackets when
     * there are any, such as setContinuousRendering[false]; synchronized because calls can arrive
     * from threads other than the test's while a test polls the list.
     */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    protected final List<LifecycleListener> lifecycle = new ArrayList<LifecycleListener>();
    protected RPGMain main;
    protected ScreenManager screens;
    protected InputProcessor input;
    private Application app;
    private Input realInput;
    private Graphics graphics;
    private ServerType serverType;
    private int serverPort;
    private ToolType toolMode;

    @Before
    public void startGame() {
        HeadlessGdx.start();
        // The real objects are kept so stopGame can restore them; without this the next test would
        // wrap this test's proxies.
        this.app = Gdx.app;
        this.realInput = Gdx.input;
        this.graphics = Gdx.graphics;
        Gdx.app = spy(Application.class, this.app);
        Gdx.input = spy(Input.class, this.realInput);
        Gdx.graphics = spy(Graphics.class, this.graphics);
        this.serverType = BuildOptions.SERVER_TYPE;
        // The port is saved although it is not changed here, because some tests set it and
        // stopGame restores it.
        this.serverPort = BuildOptions.SERVER_PORT;
        this.toolMode = BuildOptions.TOOL_MODE;
        BuildOptions.SERVER_TYPE = ServerType.NONE;
        BuildOptions.TOOL_MODE = ToolType.NONE;
        create();
    }

    /**
     * Kept apart from startGame so a test can dispose the game, change BuildOptions and build it
     * again.
     */
    protected void create() {
        this.main = new RPGMain(new DesktopNativeAccess(), new DeviceInfo("device-1", "test"));
        this.main.create();
        this.main.resize(800, 600);
        this.screens = this.main.getScreenManager();
    }

    @After
    public void stopGame() {
        this.main.dispose();
        for (LifecycleListener listener : this.lifecycle) {
            listener.dispose();
        }
        BuildOptions.SERVER_TYPE = this.serverType;
        BuildOptions.SERVER_PORT = this.serverPort;
        BuildOptions.TOOL_MODE = this.toolMode;
        Gdx.app = this.app;
        Gdx.input = this.realInput;
        Gdx.graphics = this.graphics;
    }

    /** Pushes the screen and renders the frame that finishes its load. */
    protected BaseScreen push(BaseScreen screen) {
        this.screens.pushScreen(screen);
        this.main.render();
        return screen;
    }

    /** Whether the frame rate manager renders continuously (read from its field). */
    protected static boolean maxFPS(FrameRateManager frameRate) throws ReflectiveOperationException {
        Field field = FrameRateManager.class.getDeclaredField("maxFPS");
        field.setAccessible(true);
        return field.getBoolean(frameRate);
    }

    @SuppressWarnings("unchecked")
    private <T> T spy(Class<T> type, T real) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            this.calls.add(args == null ? name : name + Arrays.toString(args));
            if (name.equals("setInputProcessor")) {
                this.input = (InputProcessor) args[0];
            } else if (name.equals("addLifecycleListener")) {
                this.lifecycle.add((LifecycleListener) args[0]);
            } else if (name.equals("exit")) {
                return null;
            }
            return method.invoke(real, args);
        });
    }
}
