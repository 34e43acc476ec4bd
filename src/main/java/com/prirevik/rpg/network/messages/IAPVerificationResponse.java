package com.prirevik.rpg.network.messages;

/**
 * The game server's verdict on an IAPVerificationRequest; purchaseData is the verified purchase JSON.
 */
public class IAPVerificationResponse {
    public boolean valid;
    public String purchaseData;
}
