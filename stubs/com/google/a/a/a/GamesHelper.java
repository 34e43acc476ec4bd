// Stands in for the Google Play Games sign-in helper (BaseGameUtils' GameHelper, kept under the obfuscated package
// com.google.a.a.a; called members only). Google's sign-in cannot be reached here, so the stand-in signs in no one by
// itself: connecting (on start while connect-on-start is set, or on beginUserInitiatedSignIn) starts Google's
// sign-in activity for request code RC_RESOLVE, and the activity result a test hands back decides the sign-in
// (RESULT_OK signs in; any other result gives up). The listener hears success or failure.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static final int RC_RESOLVE = 9001;

    private Activity activity;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private boolean connecting;

    /** clientFlags chooses the Play services APIs; the stand-in's client serves games and plus alike. */
    public GamesHelper(Activity activity, int clientFlags) {
        this.activity = activity;
    }

    public void setListener(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (connectOnStart && !apiClient.isConnected()) {
            connect();
        }
    }

    public void onStop() {
        connecting = false;
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded();
            return;
        }
        connectOnStart = true;
        connect();
    }

    private void connect() {
        if (!connecting) {
            connecting = true;
            activity.startActivityForResult(new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), RC_RESOLVE);
        }
    }

    public void onActivityResult(int requestCode, int responseCode) {
        if (requestCode != RC_RESOLVE || !connecting) {
            return;
        }
        connecting = false;
        if (responseCode == Activity.RESULT_OK) {
            apiClient.connect();
            listener.onSignInSucceeded();
        } else {
            giveUp();
        }
    }

    public void giveUp() {
        connectOnStart = false;
        connecting = false;
        apiClient.disconnect();
        listener.onSignInFailed();
    }

    public void signOut() {
        if (apiClient.isConnected()) {
            connectOnStart = false;
            apiClient.disconnect();
        }
    }
}
