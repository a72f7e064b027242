/*
 * Drives the static PlayGamePlugin calls that Unity makes and checks two things: the JSON messages
 * each call sends back to Unity, and the activities it starts for result on
 * UnityPlayer.currentActivity. The unity helper collects only the messages sent while a block
 * runs. The screen helper pops the next started-for-result intent, so screens are read in the
 * order they were opened. Sign-in state outlives a test, so setUp signs out first.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.Answers;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGamePluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity becomes UnityPlayer.currentActivity, and screen() reads the plugin's
        // started screens from this activity's shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Running the sign-out inside unity(...) throws its reply away, so each test starts signed
        // out with no message left over.
        unity(() -> PlayGamePlugin.SignOut("reset"));
    }

    /** The Unity messages the calls sent. */
    private static List<JSONObject> unity(Runnable calls) {
        // Printed captures output only inside this block, and try-with-resources closes it even if
        // a call throws.
        try (Answers.Printed printed = new Answers.Printed()) {
            calls.run();
            return printed.sent;
        }
    }

    private Intent screen() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signedInPlayerReachesScoresAchievementsAndTheOverlay() throws Exception {
        // SignIn answers with a single message, where status 1 marks success.
        assertEquals(1, unity(() -> PlayGamePlugin.SignIn("s")).get(0).optInt("status"));
        assertTrue(PlayGamePlugin.IsAuthenticated());

        // Score reports send no Unity message. The higher of the two, 1500, later appears as the
        // leaderboard screen's best_score.
        assertTrue(unity(() -> {
            PlayGamePlugin.ReportScore("r1", 1500, "board-a");
            PlayGamePlugin.ReportScore("r2", 1200, "board-a");
        }).isEmpty());
        // This block sends three messages (leaderboard UI plus two progress reports). Achievements
        // and the overlay add two more, for the five checked below.
        List<JSONObject> sent = unity(() -> {
            PlayGamePlugin.ShowLeaderboardByUI("l", "board-a");
            PlayGamePlugin.ReportProgress("p1", "ach-win", "100");
            PlayGamePlugin.ReportProgress("p2", "ach-count", "40.5");
        });
        Intent board = screen();
        assertEquals("board-a", board.getStringExtra("leaderboard_id"));
        assertEquals(1500, board.getLongExtra("best_score", 0));

        sent.addAll(unity(() -> PlayGamePlugin.ShowAchievementsByUI("a")));
        Intent achievements = screen();
        assertTrue(achievements.getStringArrayListExtra("unlocked").contains("ach-win"));
        // Progress "40.5" arrives as 40 steps, so the fraction is dropped, while "100" lists
        // ach-win as unlocked.
        assertEquals(40, achievements.getBundleExtra("steps").getInt("ach-count"));

        sent.addAll(unity(() -> PlayGamePlugin.VideoRecording("v")));
        assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", screen().getAction());
        assertEquals(5, sent.size());
        for (JSONObject message : sent) {
            assertEquals(1, message.optInt("status"));
            // A successful message still has a result.error object, just without an error_code
            // key.
            assertFalse(message.getJSONObject("result").getJSONObject("error").has("error_code"));
        }

        assertEquals(1, unity(() -> PlayGamePlugin.SignOut("o")).get(0).optInt("status"));
        assertFalse(PlayGamePlugin.IsAuthenticated());
    }

    @Test
    public void withoutSignInScreensFailAndScoresAreDropped() throws Exception {
        // Signed out, the score report sends nothing, and the other four calls each send one
        // failure message, hence 4 rather than 5.
        List<JSONObject> sent = unity(() -> {
            PlayGamePlugin.ReportScore("r", 99, "board-b");
            PlayGamePlugin.ShowLeaderboardByUI("l", "board-b");
            PlayGamePlugin.ShowAchievementsByUI("a");
            PlayGamePlugin.ReportProgress("p", "ach", "50");
            PlayGamePlugin.VideoRecording("v");
        });
        assertEquals(4, sent.size());
        for (JSONObject message : sent) {
            assertEquals(0, message.getInt("status"));
            assertEquals(-540, message.getJSONObject("result").getJSONObject("error").getInt("error_code"));
        }
        // No screen was started by any of the failed calls.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The score reported while signed out was dropped, so even after signing in the
        // leaderboard screen carries no best_score.
        unity(() -> PlayGamePlugin.SignIn("s"));
        unity(() -> PlayGamePlugin.ShowLeaderboardByUI("l", "board-b"));
        assertFalse(screen().hasExtra("best_score"));
    }
}
