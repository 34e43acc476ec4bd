package com.prirevik.rpg.game.buff;

/**
 * The entity has been turned to stone.
 */
public class StoneBuff
{
}
