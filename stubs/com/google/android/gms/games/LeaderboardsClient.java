/*
 * Stands in for com.google.android.gms.games.LeaderboardsClient of Google Play Games services. Plain: a
 * board keeps the player's highest score; its screen is an intent with the board and that score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
        Long best = Games.sBestScores.get(leaderboardId);
        if (best != null) intent.putExtra("best_score", best.longValue());
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = Games.sBestScores.get(leaderboardId);
        if (best == null || score > best) Games.sBestScores.put(leaderboardId, score);
        System.out.println("Play Games score " + score + " on " + leaderboardId + ", best " + Games.sBestScores.get(leaderboardId));
    }
}
