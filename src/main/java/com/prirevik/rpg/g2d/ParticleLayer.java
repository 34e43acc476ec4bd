/*
 * Particle layers, declared from BACKGROUND through ENTITY to FOREGROUND.
 */
package com.prirevik.rpg.g2d;

/**
 * Layers for particles 
 */
public enum ParticleLayer
{
    BACKGROUND,
    ENTITY_BACKGROUND,
    ENTITY,
    ENTITY_FOREGROUND,
    FOREGROUND,
}
