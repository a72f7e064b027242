/*
 * Wraps the Google sign-in client and the Games clients around the game's activity, keeping no
 * state of its own. Sign-in state lives in the Google sign-in library. Each call that needs a
 * player gets the account through signedInAccount, which already reports -540 when there is none,
 * so the caller only stops. Each completed Task goes through toResult and comes out as success or
 * -500 with the exception's message. Screens are opened with request code 15020, so their results
 * come back to the game's activity.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games services for the game: the player's sign-in, leaderboards, achievements and the
 * recording overlay. Everything but sign-in needs a signed-in player; a screen or the overlay
 * reports success once it is opened.
 */
public class JoypleGooglePlayGame {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGooglePlayGame.class);
    /**
     * Request code for every Play Games screen; their results reach the activity's
     * onActivityResult under this code.
     */
    private static final int REQUEST_CODE_PLAY_GAMES_UI = 15020;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static final class JoypleGooglePlayGameHolder {
        static final JoypleGooglePlayGame INSTANCE = new JoypleGooglePlayGame();
    }

    public static JoypleGooglePlayGame getInstance() {
        return JoypleGooglePlayGameHolder.INSTANCE;
    }

    /**
     * Reads the application context kept by DeviceUtilsManager and is true whenever the sign-in
     * library remembers any account.
     */
    public boolean isPlayGmaeLoginIn() {
        return GoogleSignIn.getLastSignedInAccount(DeviceUtilsManager.GetInstance().getContext()) != null;
    }

    public void logIn(Activity activity, final IJoypleResultCallback<Void> callback) {
        // A silent sign-in that shows no UI; when it cannot finish without the user, the task
        // fails and the callback gets -500.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
                .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        callback.onResult(toResult(task));
                    }
                });
    }

    public void logOut(Activity activity, final IJoypleResultCallback<Void> callback) {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        callback.onResult(toResult(task));
                    }
                });
    }

    public void showLeaderBoardById(Activity activity, String leaderboardId, IJoypleResultCallback<Void> callback) {
        // A null account has already been reported as -540, so nothing more is done.
        GoogleSignInAccount account = signedInAccount(activity, callback);
        if (account != null) {
            showScreen(activity, Games.getLeaderboardsClient(activity, account).getLeaderboardIntent(leaderboardId), callback);
        }
    }

    public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
        GoogleSignInAccount account = signedInAccount(activity, callback);
        if (account != null) {
            showScreen(activity, Games.getAchievementsClient(activity, account).getAchievementsIntent(), callback);
        }
    }

    public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback) {
        GoogleSignInAccount account = signedInAccount(activity, callback);
        if (account != null) {
            showScreen(activity, Games.getVideosClient(activity, account).getCaptureOverlayIntent(), callback);
        }
    }

    /**
     * No answer: without a signed-in player the score is only logged.
     */
    public void submitScore(Activity activity, long score, String leaderboardId) {
        // The account is read directly rather than through signedInAccount, because there is no
        // callback to report -540 to.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            JoypleLogger.e(TAG + "submitScore: Play Games player not signed in, score %d on %s dropped", score, leaderboardId);
            return;
        }
        // Fire-and-forget: no listener is attached, so a failed submission is not reported.
        Games.getLeaderboardsClient(activity, account).submitScore(leaderboardId, score);
    }

    /**
     * progress is a percentage: 100 or more unlocks the achievement, less sets its steps.
     */
    public void reportProgress(Activity activity, String achievementId, double progress, final IJoypleResultCallback<Void> callback) {
        GoogleSignInAccount account = signedInAccount(activity, callback);
        if (account == null) {
            return;
        }
        // For example, 100 or 150 unlocks the achievement, while 42.7 sets 42 steps.
        if (progress >= 100) {
            Games.getAchievementsClient(activity, account).unlockImmediate(achievementId)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            callback.onResult(toResult(task));
                        }
                    });
        } else {
            // The cast truncates toward zero, so 99.9 sets 99 steps rather than unlocking.
            Games.getAchievementsClient(activity, account).setStepsImmediate(achievementId, (int) progress)
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            callback.onResult(toResult(task));
                        }
                    });
        }
    }

    /**
     * Exactly one of two things happens: the account is returned, or the callback gets -540 and
     * null is returned.
     */
    private GoogleSignInAccount signedInAccount(Activity activity, IJoypleResultCallback<Void> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            callback.onResult(JoypleResult.<Void>GetFailResult(-540, "Play Games player not signed in."));
        }
        return account;
    }

    /**
     * Success means the screen was launched, not closed; when the intent task fails, nothing opens
     * and the callback gets -500.
     */
    private void showScreen(final Activity activity, Task<Intent> screen, final IJoypleResultCallback<Void> callback) {
        screen.addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                if (task.isSuccessful()) {
                    activity.startActivityForResult(task.getResult(), REQUEST_CODE_PLAY_GAMES_UI);
                }
                callback.onResult(toResult(task));
            }
        });
    }

    private static JoypleResult<Void> toResult(Task<?> task) {
        if (task.isSuccessful()) {
            return JoypleResult.GetSuccessResult();
        }
        // String.valueOf turns a null exception message into the text "null".
        return JoypleResult.GetFailResult(-500, String.valueOf(task.getException().getMessage()));
    }
}
