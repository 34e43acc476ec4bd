/*
 * Each link's string is kept inside its enum constant and can be read only through getValue.
 */
package com.prirevik.rpg.game.data.misc;

/**
 * The game's support and community links.
 */
public class SupportLinks {

    public enum SupportLink {
        FACEBOOK_PAGE_ID("123456789012345"),
        FACEBOOK_HOMEPAGE_URL("https://www.facebook.com/123456789012345");

        private final String value;

        SupportLink(String value) {
            this.value = value;
        }
    }

    /**
     * Returns the stored string unchanged.
     */
    public static String getValue(SupportLink link) {
        return link.value;
    }
}
