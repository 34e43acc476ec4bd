// Stands in for Google Play services' com.google.android.gms.games.Games (called members only).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
