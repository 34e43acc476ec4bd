/*
 * The kinds of merchant, as carried by MerchantFoundEvent.
 */
package com.prirevik.rpg.game;

public enum MerchantType {
    TRAVELING_MERCHANT,
    BLACK_MARKET
}
