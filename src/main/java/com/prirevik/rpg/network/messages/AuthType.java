package com.prirevik.rpg.network.messages;

/**
 * How a player's account is signed in.
 */
public enum AuthType {
    FACEBOOK,
    GOOGLE_PLUS
}
