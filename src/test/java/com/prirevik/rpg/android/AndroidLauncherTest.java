/*
 * Checks in one launch that the game's global app object receives its Android services: native
 * access, device info built from the secure Android ID, orientation control and the manifest's
 * launcher entry.
 */
package com.prirevik.rpg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.prirevik.rpg.RPG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    @Test
    public void launcherHandsTheGameItsAndroidServices() {
        // Set before launch because the device ID is read from it, so "device-1" is what
        // getDeviceID returns afterwards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        AndroidLauncher launcher = ShadowAndroidGraphics.launch();

        assertTrue(RPG.app.getNativeAccess() instanceof AndroidNativeAccess);
        assertEquals("device-1", RPG.app.getDeviceInfo().getDeviceID());
        assertEquals("android", RPG.app.getDeviceInfo().getPlatform());
        // Enabling portrait makes the activity request the sensor-driven portrait orientation.
        RPG.app.getNativeAccess().enablePortrait(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.getRequestedOrientation());
        assertEquals(AndroidLauncher.class.getName(),
                launcher.getPackageManager().getLaunchIntentForPackage("com.prirevik.rpg").getComponent().getClassName());
    }
}
