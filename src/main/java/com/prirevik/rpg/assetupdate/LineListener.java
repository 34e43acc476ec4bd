/*
 * Receives a text file one line at a time, then its completion.
 */
package com.prirevik.rpg.assetupdate;

public interface LineListener {
    void onLine(String line);

    void onComplete();
}
