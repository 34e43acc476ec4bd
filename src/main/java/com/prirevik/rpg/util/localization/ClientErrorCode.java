package com.prirevik.rpg.util.localization;

/**
 * Errors the client shows to the player.
 */
public enum ClientErrorCode {
    INVALID_RECEIPT
}
