package com.prirevik.rpg.game.tutorial;

public class TutorialHelper {
    private static boolean pointersAndNarratorsDirty;

    /**
     * The tutorial pointers and narrators are rebuilt when next shown.
     */
    public static void markPointersAndNarratorsDirty() {
        pointersAndNarratorsDirty = true;
    }
}
