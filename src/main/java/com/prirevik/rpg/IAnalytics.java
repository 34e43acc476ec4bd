package com.prirevik.rpg;

/**
 * Analytics of the game's purchases.
 */
public interface IAnalytics {
    void trackPurchase(String event, int state, double price, String currency);
}
