package com.prirevik.rpg.game;

import com.prirevik.rpg.RPG;
import com.prirevik.rpg.network.messages.BuildSource;
import com.prirevik.rpg.network.messages.UpdateThirdPartyQuestStatus;

/**
 * Reports the player's client-side actions to the game server.
 */
public class ClientActionHelper {

    /**
     * Tells the game server that the quest tied to a third-party achievement (of that build's store) is done.
     */
    public static void updateThirdPartyQuestStatus(int questID, BuildSource buildSource) {
        UpdateThirdPartyQuestStatus message = new UpdateThirdPartyQuestStatus();
        message.questID = questID;
        message.buildSource = buildSource;
        if (RPG.app.getNetworkProvider() != null) {
            RPG.app.getNetworkProvider().sendMessage(message);
        }
    }
}
