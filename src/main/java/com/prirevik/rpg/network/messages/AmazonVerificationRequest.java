package com.prirevik.rpg.network.messages;

/**
 * An Amazon receipt for the game server to verify.
 */
public class AmazonVerificationRequest {
    public String entryPoint;
    public String packageName;
    public String productID;
    public String purchaseID;
    public String purchaseToken;
    public String userID;
}
