package com.prirevik.rpg.game.buff;

/**
 * Marks the caster while its cast freezes the scene.
 */
public class CastingFreeze
{
}
