package com.prirevik.rpg.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.HeadlessGdx;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.server.GameServerStub;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support for the purchasing tests: the stand-in server, the main thread and libGDX's runnables. */
final class PurchaseTesting {
    private PurchaseTesting() {
    }

    static GameServerStub startServer() throws Exception {
        GameServerStub server = new GameServerStub(0);
        BuildOptions.SERVER_PORT = server.getPort();
        return server;
    }

    /** The next message of the type the server receives (others are skipped). */
    static <T> T receive(GameServerStub server, Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object message = server.received.poll(100, TimeUnit.MILLISECONDS);
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " reached the server");
    }

    /** Runs the main thread's tasks and libGDX's posted runnables (the render loop's part) until done. */
    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Array<Runnable> runnables = ((AndroidLauncher) Gdx.app).getRunnables();
            Array<Runnable> ready;
            synchronized (runnables) {
                ready = new Array<Runnable>(runnables);
                runnables.clear();
            }
            for (Runnable runnable : ready) {
                runnable.run();
            }
            Thread.sleep(10);
        }
    }

    /** Builds the game's stage and shows its first screen, with the GL stand-in as the device's GL. */
    static void showFirstScreen() throws InterruptedException {
        HeadlessGdx.installGL();
        RPG.app.create();
        pumpUntil(() -> {
            RPG.app.render();
            return RPG.app.getScreenManager().getScreen() != null;
        });
    }

    static boolean screenShows(String text) {
        return shows(RPG.app.getScreenManager().getScreen().getUIRoot(), text);
    }

    private static boolean shows(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
            return true;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
