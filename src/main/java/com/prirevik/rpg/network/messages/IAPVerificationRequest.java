package com.prirevik.rpg.network.messages;

/**
 * A Google Play purchase for the game server to verify; failed purchases carry success=false and the
 * failure message.
 */
public class IAPVerificationRequest {
    public String signature;
    public String signedData;
    public String productID;
    public String entryPoint;
    public String purchaseID;
    public boolean success;
    public String failureMessage;
}
