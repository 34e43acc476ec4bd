/*
 * The server's reply to a receipt check: whether it succeeded and which purchase and product it
 * covers; toString lists all three fields.
 */
package com.prirevik.rpg.network.messages;

/**
 * The game server's verdict on an AmazonVerificationRequest.
 */
public class AmazonVerificationResponse {
    public boolean success;
    public String purchaseID;
    public String productID;

    @Override
    public String toString() {
        return "AmazonVerificationResponse[success=" + this.success + ", purchaseID=" + this.purchaseID + ", productID=" + this.productID + "]";
    }
}
