/*
 * Stands in for com.google.android.gms.games.AchievementsClient of Google Play Games services. Plain:
 * steps only grow, unlocked achievements are listed; its screen is an intent carrying both.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        Bundle steps = new Bundle();
        for (String id : Games.sSteps.keySet()) steps.putInt(id, Games.sSteps.get(id));
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("steps", steps).putStringArrayListExtra("unlocked", Games.sUnlocked));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        if (!Games.sUnlocked.contains(achievementId)) Games.sUnlocked.add(achievementId);
        System.out.println("Play Games achievement " + achievementId + " unlocked");
        return Tasks.forResult(null);
    }

    public Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        Integer steps = Games.sSteps.get(achievementId);
        if (steps == null || numSteps > steps) Games.sSteps.put(achievementId, numSteps);
        System.out.println("Play Games achievement " + achievementId + " at " + Games.sSteps.get(achievementId) + " steps");
        // Play Games unlocks an incremental achievement once its steps reach the total; this stub
        // knows no totals, so steps never unlock it.
        return Tasks.forResult(Games.sUnlocked.contains(achievementId));
    }
}
