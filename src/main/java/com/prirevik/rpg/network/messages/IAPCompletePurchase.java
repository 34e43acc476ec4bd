package com.prirevik.rpg.network.messages;

/**
 * Tells the game server that a verified Google Play purchase was consumed.
 */
public class IAPCompletePurchase {
    public String purchaseData;
}
