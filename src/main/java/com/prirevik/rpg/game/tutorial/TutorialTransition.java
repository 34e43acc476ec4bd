/*
 * Tutorial transition events: a legendary quest completed, and a screen left or viewed.
 */
package com.prirevik.rpg.game.tutorial;

public enum TutorialTransition {
    LEGENDARY_QUEST_COMPLETED,
    LEAVE_SCREEN,
    VIEW_SCREEN
}
