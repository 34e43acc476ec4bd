/*
 * A modal window whose text names the merchant type that was found, as the enum's toString gives
 * it.
 */
package com.prirevik.rpg.ui.prompts;

import com.prirevik.rpg.game.MerchantType;
import com.prirevik.rpg.ui.widgets.BaseModalWindow;

public class MerchantFoundWindow extends BaseModalWindow {
    public MerchantFoundWindow(MerchantType type) {
        super("Merchant found: " + type);
    }
}
