package com.prirevik.rpg.android;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.RPGMain;
import com.prirevik.rpg.android.social.AndroidFacebookNetwork;
import com.prirevik.rpg.android.social.AndroidGooglePlusNetwork;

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
        // SOCIAL (issues 9, 10)
        this.facebook = new AndroidFacebookNetwork(this, savedInstanceState);
        this.googlePlus = new AndroidGooglePlusNetwork(this);
        this.game.addSocialNetwork(this.facebook);
        this.game.addSocialNetwork(this.googlePlus);
    }

    // SOCIAL (issues 9, 10): the activity callbacks the social networks take

    AndroidFacebookNetwork facebook;
    AndroidGooglePlusNetwork googlePlus;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.facebook.onActivityResult(requestCode, resultCode, data);
        this.googlePlus.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.googlePlus.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.facebook.onResume();
    }

    @Override
    protected void onPause() {
        this.facebook.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.googlePlus.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.facebook.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        this.facebook.onDestroy();
        super.onDestroy();
    }
}
