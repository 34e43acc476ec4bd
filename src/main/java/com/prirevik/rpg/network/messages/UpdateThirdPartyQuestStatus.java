package com.prirevik.rpg.network.messages;

/**
 * Client to server: a quest tied to a third-party achievement is done.
 */
public class UpdateThirdPartyQuestStatus {
    public int questID;
    public BuildSource buildSource;
}
