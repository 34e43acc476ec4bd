// Stands in for Google Play services' com.google.android.gms.games.achievement.Achievements (called members only):
// unlocked achievements are recorded (isUnlocked reads the record), and getAchievementsIntent gives the intent of
// the achievements screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new HashSet<String>();

    public void unlock(GoogleApiClient apiClient, String id) {
        apiClient.checkConnected();
        unlocked.add(id);
    }

    public boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        apiClient.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
    }
}
