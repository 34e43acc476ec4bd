/*
 * Android activity that builds the game with the device's ANDROID_ID and the platform "android",
 * starts libGDX, then hands the game a store purchasing and two social networks. The activity's
 * lifecycle callbacks are passed on to whichever of the purchasing, Facebook and Google+ objects
 * take them. The game must exist before startPurchasing and addSocialNetwork run, since both call
 * into it.
 */
package com.prirevik.rpg.android;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.prirevik.rpg.DeviceInfo;
import com.prirevik.rpg.IAnalytics;
import com.prirevik.rpg.RPGMain;
import com.prirevik.rpg.android.purchasing.AmazonInAppPurchase;
import com.prirevik.rpg.android.purchasing.GoogleInAppPurchase;
import com.prirevik.rpg.android.social.AndroidFacebookNetwork;
import com.prirevik.rpg.android.social.AndroidGooglePlusNetwork;
import com.prirevik.rpg.purchasing.AbstractPurchasing;

/**
 * The Android start: creates the Android services, hands them to the game and starts libGDX.
 */
public class AndroidLauncher extends AndroidApplication {

    private RPGMain game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ANDROID_ID secure setting becomes the device ID that the game sees.
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // RPGMain's constructor sets RPG.app and may open the server connection, so it runs before
        // initialize hands the game to libGDX.
        this.game = new RPGMain(new AndroidNativeAccess(this), new DeviceInfo(deviceID, "android"));
        initialize(this.game, new AndroidApplicationConfiguration());
        // Runs after the game is built because setPurchasing stores the purchasing on it and sets
        // up its listeners.
        startPurchasing();
        // The social networks
        this.facebook = new AndroidFacebookNetwork(this, savedInstanceState);
        // addSocialNetwork also calls init on each network, so both networks are created before
        // either is added.
        this.googlePlus = new AndroidGooglePlusNetwork(this);
        this.game.addSocialNetwork(this.facebook);
        this.game.addSocialNetwork(this.googlePlus);
    }

    // The store's purchasing, Amazon's when the system property rpg.store is "amazon", else
    // Google Play's; purchases are tracked in the log
    AbstractPurchasing purchasing;

    private void startPurchasing() {
        IAnalytics analytics = new IAnalytics() {
            public void trackPurchase(String event, int state, double price, String currency) {
                Log.i("Analytics", event + " state " + state + " " + price + " " + currency);
            }
        };
        // When rpg.store is unset, getProperty returns null, which equals no string, so Google
        // Play is the default.
        if ("amazon".equals(System.getProperty("rpg.store"))) {
            this.purchasing = new AmazonInAppPurchase(this, analytics);
        } else {
            this.purchasing = new GoogleInAppPurchase(this, analytics);
        }
        this.game.setPurchasing(this.purchasing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Play's purchasing sees the result first; the superclass and both social networks
        // get it only when the purchasing is not Google's or Google's does not handle it.
        if (!(this.purchasing instanceof GoogleInAppPurchase) || !((GoogleInAppPurchase) this.purchasing).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            this.facebook.onActivityResult(requestCode, resultCode, data);
            this.googlePlus.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Only Google's purchasing is destroyed here; Amazon's gets no call.
        if (this.purchasing instanceof GoogleInAppPurchase) {
            ((GoogleInAppPurchase) this.purchasing).destroy();
        }
        this.facebook.onDestroy();
        super.onDestroy();
    }

    // The social networks, and the activity callbacks they take besides
    // onActivityResult and onDestroy above

    AndroidFacebookNetwork facebook;
    AndroidGooglePlusNetwork googlePlus;

    @Override
    protected void onStart() {
        // Google+ follows start and stop, Facebook follows resume and pause; each is called after
        // super on the way up and before super on the way down.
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
        // Facebook pauses before the activity itself does, the reverse of the order in onResume.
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
        // Facebook saves its state into the bundle that onCreate later passes back to its
        // constructor.
        this.facebook.onSaveInstanceState(outState);
    }
}
