package com.prirevik.rpg.util.localization;

/**
 * Errors the client shows to the player; {@link #toString()} gives the text.
 */
public enum ClientErrorCode {
    INVALID_RECEIPT("The purchase could not be verified.");

    private final String text;

    ClientErrorCode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
