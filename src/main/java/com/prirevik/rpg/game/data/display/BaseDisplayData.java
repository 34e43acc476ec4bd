package com.prirevik.rpg.game.data.display;

/**
 * One display layer of a unit or object.
 */
public abstract class BaseDisplayData {
}
