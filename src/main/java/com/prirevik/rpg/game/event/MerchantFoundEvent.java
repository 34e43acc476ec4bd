/*
 * An event object holding only the MerchantType of the merchant that was found.
 */
package com.prirevik.rpg.game.event;

import com.prirevik.rpg.game.MerchantType;

public class MerchantFoundEvent {
    private MerchantType type;

    public MerchantFoundEvent(MerchantType type) {
        this.type = type;
    }

    public MerchantType getType() {
        return this.type;
    }
}
