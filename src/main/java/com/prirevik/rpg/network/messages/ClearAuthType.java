package com.prirevik.rpg.network.messages;

/**
 * Client to server: the user's account is no longer signed in with that social network.
 */
public class ClearAuthType {
    public long userID;
    public AuthType authType;
}
