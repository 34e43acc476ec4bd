// Stands in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper (called members only): it keeps
// an active session (restored from the saved state or new), attaches the activity's StatusCallback to it while the
// activity is resumed, passes activity results to it and saves it with the activity's state.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private static final String SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";

    private final Activity activity;
    private final Session.StatusCallback callback;
    private AppEventsLogger appEventsLogger;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = savedInstanceState == null ? null : (Session) savedInstanceState.getSerializable(SESSION_KEY);
            Session.setActiveSession(session != null ? session : new Session(activity));
        }
    }

    public void onResume() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().addCallback(callback);
        }
    }

    public void onPause() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SESSION_KEY, Session.getActiveSession());
    }

    public void onDestroy() {
        // the SDK unregisters its broadcast receiver here; the stand-in has none
    }

    public AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = new AppEventsLogger();
        }
        return appEventsLogger;
    }
}
