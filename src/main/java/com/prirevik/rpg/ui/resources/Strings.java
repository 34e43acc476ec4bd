/*
 * Each constant takes its display text in the constructor and toString returns it, so string
 * concatenation yields the text; for example, FB_OK gives "OK".
 */
package com.prirevik.rpg.ui.resources;

/**
 * The game's user-facing texts; {@link #toString()} gives the text.
 */
public enum Strings {
    PURCHASE_COMPLETE("Purchase complete!"),
    COMPLETING_PURCHASE("Completing purchase..."),
    INVITE_FACEBOOK_MESSAGE("Come and play with me!"),
    FB_ERROR("Facebook error"),
    FB_OK("OK");

    private final String text;

    Strings(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
