package com.prirevik.rpg.android;

import android.os.Bundle;
import android.provider.Settings;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.RPGMain;

/**
 * The Android start: creates the Android services, hands them to the game and starts libGDX.
 */
public class AndroidLauncher extends AndroidApplication {

    private RPGMain game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        this.game = new RPGMain(new AndroidNativeAccess(this), new DeviceInfo(deviceID, "android"));
        initialize(this.game, new AndroidApplicationConfiguration());
    }
}
