package com.prirevik.rpg.g2d;

import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Gdx;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.RPGMain;
import com.prirevik.rpg.ScreenManager;
import com.prirevik.rpg.ui.screens.BaseScreen;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;

import java.util.concurrent.TimeUnit;

 /**
  * Daemon thread that switches off continuous rendering after 15 s without a touch. It then
  * requests a frame every 1000 ms, or every 33 ms on screens that need a 30 FPS minimum.
  */
 public class FrameRateManager extends Thread {

     /**
      * If the app hasn't been touched for this long, the frame rate is dropped.
      */
     private static final long TOUCH_MAX_TIME = TimeUnit.SECONDS.toMillis(15);

     /**
      * The default delay between render requests while the frame rate is dropped.
      */
     private static final int UI_MIN_FPS_DELAY = 1000;

     /**
      * The delay between render requests used on animated UI screens.
      */
     private static final int UI_ANIMATED_MIN_FPS_DELAY = 1000 / 30;

     /**
      * The delay between checks while rendering continuously.
      */
     private static final int MAX_FPS_DELAY = 1000;

     /**
      * Lock object for the state of the app.
      */
     private static final Object LOCK_OBJECT = new Object();

     enum ApplicationState {
         RUNNING,
         PAUSED,
         STOPPING
     }

     final class FrameRateLifeCycleListener implements LifecycleListener {

         private FrameRateLifeCycleListener() {
         }

         @Override
         public final void dispose() {
             synchronized (LOCK_OBJECT) {
                 // notifyAll wakes a run loop waiting in PAUSED so it can see STOPPING and exit.
                 applicationState = ApplicationState.STOPPING;
                 LOCK_OBJECT.notifyAll();
             }
         }

         @Override
         public final void pause() {
             synchronized (LOCK_OBJECT) {
                 // No notify is needed here, because the run loop only waits while PAUSED.
                 applicationState = ApplicationState.PAUSED;
             }
         }

         @Override
         public final void resume() {
             synchronized (LOCK_OBJECT) {
                 applicationState = ApplicationState.RUNNING;
                 LOCK_OBJECT.notifyAll();
             }
         }
     }

     private volatile ApplicationState applicationState;

     private volatile boolean maxFPS;

     private volatile long lastTouchTime = 0l;

     public FrameRateManager() {
         maxFPS = true;
         applicationState = ApplicationState.RUNNING;
         lastTouchTime = System.currentTimeMillis();
         Gdx.app.addLifecycleListener(new FrameRateLifeCycleListener());
         // As a daemon, this thread never keeps the JVM alive on its own.
         setDaemon(true);
     }

     private int getMinFPSDelay() {
         final RPGMain main = RPG.app;
         if (main != null) {
             final ScreenManager screenManager = main.getScreenManager();
             if (screenManager != null) {
                 final BaseScreen screen = screenManager.getScreen();
                 if (screen != null && screen.needs30FPSMinimum()) {
                     return UI_ANIMATED_MIN_FPS_DELAY;
                 }
             }
         }
         return UI_MIN_FPS_DELAY;
    }

     /**
      * @return true if fps can be dropped, false otherwise.
      */
     private boolean shouldDropFPSOnCurrentScreen() {
         final RPGMain main = RPG.app;
         if (main == null) {
             return false;
         }
         final ScreenManager screenManager = main.getScreenManager();
         if (screenManager == null) {
             return false;
         }
         // A single popup that refuses keeps full rendering. A missing app, screen manager or
         // screen also counts as a refusal.
         for (BaseModalWindow window : screenManager.getPopupWindows()) {
             if (!window.shouldDropFPS()) {
                 return false;
             }
         }
         final BaseScreen screen = screenManager.getScreen();
         if (screen == null) {
             return false;
         }
         return screen.shouldDropFPS();

     }

     public void onScreenShow() {
         lastTouchTime = System.currentTimeMillis();
         setMaxFPS(true);
     }

     /**
      * Executes the frame rate manager logic.
      */
     @Override
     public void run() {
         while (true) {
             synchronized (LOCK_OBJECT) {

                 // Checked in a loop so a spurious wakeup does not end the pause early.
                 while (applicationState == ApplicationState.PAUSED) {
                     try {
                         LOCK_OBJECT.wait();
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                         // Nothing we can do about this
                     } catch (IllegalMonitorStateException e) {
                         e.printStackTrace();
                         // Nothing we can do about this
                     }
                 }

                 if (applicationState == ApplicationState.STOPPING) {
                     return;
                 }

                 // Check to see if we should drop the frame rate
                 if (maxFPS) {
                     // With lastTouchTime 20 000 ms in the past, 20 000 > 15 000, so the thread
                     // asks to drop the rate. The screen may still refuse.
                     if (System.currentTimeMillis() - lastTouchTime > TOUCH_MAX_TIME) {
                         setMaxFPS(false);
                     }
                 }

                 // Request a frame while not rendering continuously
                 if (!maxFPS && Gdx.graphics != null) {
                     Gdx.graphics.requestRendering();
                 }
             }

             try {
                 // The sleep is outside the lock so lifecycle callbacks are never blocked for up
                 // to a second.
                 sleep(maxFPS ? MAX_FPS_DELAY : getMinFPSDelay());
             } catch (InterruptedException e) {
                 e.printStackTrace();
                 // Nothing we can do about this
             }
         }
     }

     /**
      * Turns continuous rendering on, or off if the current screen allows us to.
      *
      * @param maxFPS Whether or not we want to render continuously.
      */
     public void setMaxFPS(boolean maxFPS) {
         // Turning continuous rendering on is always allowed. Turning it off needs the current
         // screen's consent. An unchanged value is a no-op.
         // Under the run loop's lock, so a touch can't slip between its timeout check and the drop.
         synchronized (LOCK_OBJECT) {
             if (maxFPS != this.maxFPS && (maxFPS || shouldDropFPSOnCurrentScreen())) {
                 this.maxFPS = maxFPS;
                 Gdx.graphics.setContinuousRendering(maxFPS);
             }
         }
     }

     /**
      * Call this method on every touch that the user performs.
      */
     public void touched() {
         lastTouchTime = System.currentTimeMillis();
         setMaxFPS(true);
     }
 }
