package com.prirevik.rpg;

/**
 * How far a load request goes: FULL loads and waits, LOAD_ONLY only queues, NO_LOAD takes what is
 * already loaded.
 */
public enum AssetLoadType {
    FULL,
    LOAD_ONLY,
    NO_LOAD
}
