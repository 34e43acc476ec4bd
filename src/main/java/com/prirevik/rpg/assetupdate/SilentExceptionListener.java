/*
 * Receives non-fatal errors, optionally with the file they concern.
 */
package com.prirevik.rpg.assetupdate;

public interface SilentExceptionListener {
    void onSilentException(Throwable throwable);

    void onSilentException(Throwable throwable, String fileName);
}
