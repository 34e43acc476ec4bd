/*
 * Kinds of data a tutorial transition can carry; SCREEN is the only one.
 */
package com.prirevik.rpg.game.tutorial;

public enum TransitionDataType {
    SCREEN
}
