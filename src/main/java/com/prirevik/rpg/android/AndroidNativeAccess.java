/*
 * Android side of NativeAccess, bound to one activity. Window changes are posted with
 * runOnUiThread so that they run on the UI thread even when libGDX's render thread asks for them.
 * Silent exceptions go to ACRA's error reporter.
 */
package com.prirevik.rpg.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.prirevik.rpg.NativeAccess;

import org.acra.ACRA;

/**
 * What the game asks of the device: orientation, keyboard resizing and silent error reports.
 */
public class AndroidNativeAccess implements NativeAccess {

    private final Activity activity;

    public AndroidNativeAccess(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void enablePortrait(final boolean enable) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sensor variants let the device turn between the two portrait or the two
                // landscape orientations.
                activity.setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
    }

    @Override
    public void enableResizeForKeyboard(final boolean enable) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ADJUST_RESIZE shrinks the window to make room for the keyboard; ADJUST_PAN
                // shifts the window so the focused view stays visible.
                activity.getWindow().setSoftInputMode(enable ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        });
    }

    @Override
    public void handleSilentException(Throwable t) {
        // Reports the throwable without crashing the app; it relies on ACRA.init having already
        // run in RPGApplication.
        ACRA.getErrorReporter().handleSilentException(t);
    }
}
