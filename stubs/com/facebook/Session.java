// Stands in for the Facebook Android SDK 3.x class com.facebook.Session (called members only). Facebook's login
// cannot be reached here, so the stand-in signs in no one by itself: openActiveSession starts the login activity,
// and the activity result a test hands back decides the login (RESULT_OK with a String extra "access_token", and
// optionally a long "expires_in" in seconds, opens the session; anything else fails it). As in the SDK, state
// changes reach the StatusCallbacks later, posted to the main thread, and only opening and closing are reported.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session implements Serializable {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The SDK's request code of its login activity. */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private AccessToken token;
    private transient List<StatusCallback> callbacks;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            // the stand-in caches no token that could be opened without the login
            return null;
        }
        Session session = new Session(activity);
        session.addCallback(callback);
        setActiveSession(session);
        session.state = SessionState.OPENING;
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.LoginActivity"), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        return session;
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, StatusCallback callback) {
        Session session = new Session(context);
        session.addCallback(callback);
        setActiveSession(session);
        session.token = accessToken;
        session.setState(SessionState.OPENED, null);
        return session;
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            long seconds = data.getLongExtra("expires_in", 60L * 24 * 3600);
            token = AccessToken.createFromExistingAccessToken(accessToken, new Date(System.currentTimeMillis() + seconds * 1000), null, null, null);
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt canceled."));
        }
        return true;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final String getAccessToken() {
        return token == null ? null : token.getToken();
    }

    public final Date getExpirationDate() {
        return token == null ? null : token.getExpires();
    }

    public final void close() {
        if (state == SessionState.CREATED || state == SessionState.OPENING) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
        } else if (state == SessionState.OPENED) {
            setState(SessionState.CLOSED, null);
        }
    }

    public final void closeAndClearTokenInformation() {
        token = null;
        close();
    }

    public final void addCallback(StatusCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<StatusCallback>();
        }
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        // the callbacks registered when the post runs are told, as in the SDK
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                        callback.call(Session.this, newState, exception);
                    }
                }
            }
        });
    }
}
