// Stands in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: only whether it is
// connected; the stand-in GamesHelper connects it when a sign-in succeeds.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Play services refuses API calls on a client that is not connected. */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
