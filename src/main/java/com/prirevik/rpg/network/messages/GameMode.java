/*
 * Game modes as carried in network messages; GUILD_WAR is the only one.
 */
package com.prirevik.rpg.network.messages;

public enum GameMode {
    GUILD_WAR
}
