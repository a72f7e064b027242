/*
 * Stands in for com.google.android.gms.games.Games of Google Play Games services (play-services-games,
 * served from Google's repository only): the clients for a signed-in player. Plain: the player's best
 * scores and achievement progress are kept in memory, and the screens are intents carrying them.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {
    static final Map<String, Long> sBestScores = new HashMap<>();
    static final Map<String, Integer> sSteps = new HashMap<>();
    static final ArrayList<String> sUnlocked = new ArrayList<>();

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient();
    }
}
