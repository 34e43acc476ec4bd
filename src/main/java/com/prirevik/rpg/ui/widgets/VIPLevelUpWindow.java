/*
 * A modal window with fixed text announcing a VIP level up.
 */
package com.prirevik.rpg.ui.widgets;

public class VIPLevelUpWindow extends BaseModalWindow {
    public VIPLevelUpWindow() {
        super("VIP level up!");
    }
}
