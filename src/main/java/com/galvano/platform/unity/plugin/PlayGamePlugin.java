/*
 * Exposes Google Play Games services to Unity through the JoypleGooglePlayGame singleton: sign-in
 * state, sign-in and sign-out, leaderboard and achievement screens, achievement progress, score
 * submission and video recording. Each asynchronous method passes the current activity and a
 * callback that forwards the JoypleResult to SendPlayGameUnityMessgae, the one place that turns a
 * result into a Unity message. Score submission passes no callback, so nothing is sent back to
 * Unity for it.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.account.core.JoypleGooglePlayGame;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

public class PlayGamePlugin extends UnityCommon
{
    private final static String TAG = JoypleUtil.GetClassTagName(PlayGamePlugin.class);

    /**
     * @brief Google PlayGame Service 인증 확인
     * @return 인증 여부
     */
    public static boolean IsAuthenticated()
    {
        JoypleLogger.v(TAG + "IsAuthenticated ( )");
        // This call is synchronous: it asks the singleton directly and returns its answer to Unity
        // without any callback.
        return JoypleGooglePlayGame.getInstance().isPlayGmaeLoginIn();
    }

    /**
     * @brief Google PlayGame Service 로그인 진행
     * @param callbackID
     *
     */
    public static void SignIn(final String callbackID)
    {
        JoypleLogger.v(TAG + "SignIn ( callbackId : %s )", callbackID);
        JoypleGooglePlayGame.getInstance().logIn(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The label passed here is the method name carried in the Unity message alongside
                // the callbackId.
                SendPlayGameUnityMessgae(callbackID, "SignIn(callbackID)", result);
            }
        });
    }

    /**
     * @brief Google PlayGame Service 로그아웃 진행
     * @param callbackID
     *
     */
    public static void SignOut(final String callbackID)
    {
        JoypleLogger.v(TAG + "SignOut ( callbackId : %s )", callbackID);
        JoypleGooglePlayGame.getInstance().logOut(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                SendPlayGameUnityMessgae(callbackID, "SignOut(callbackID)", result);
            }
        });
    }

    /**
     * @brief Google PlayGame의 리더보드 UI를 띄워준다.
     * @param callbackID
     * @param LeaderBoardId
     *
     */
    public static void ShowLeaderboardByUI(final String callbackID, String LeaderBoardId)
    {
        JoypleLogger.v(TAG + "ShowLeaderboardByUI ( callbackId : %s, leaderboardId : %s )", callbackID, LeaderBoardId);
        JoypleGooglePlayGame.getInstance().showLeaderBoardById(getActivity(), LeaderBoardId, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                // The label sent to Unity is "ShowLeaderboardUI(...)", which differs from the Java
                // method name; the same holds for "ShowAchievementsUI" below.
                SendPlayGameUnityMessgae(callbackID, "ShowLeaderboardUI(callbackID, leaderboardId)", result);
            }
        });
    }

    /**
     * @brief Google PlayGame의 업적 UI를 띄워준다
     * @param callbackID
     *
     */
    public static void ShowAchievementsByUI(final String callbackID)
    {
        JoypleLogger.v(TAG + "ShowAchievementsByUI ( callbackId : %s )", callbackID);
        JoypleGooglePlayGame.getInstance().showAchievements(getActivity(), new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                SendPlayGameUnityMessgae(callbackID, "ShowAchievementsUI(callbackID)", result);
            }
       });
    }

    /**
     * @brief Google PlayGame에 업적에 대한 진행률을 전송한다
     * @param callbackID
     * @param achId
     * @param progress
     *
     */
    public static void ReportProgress(final String callbackID, String achId, String progress)
    {
        // progress arrives as a string and is parsed here. "25.5" becomes 25.5, while a
        // non-numeric string throws NumberFormatException and null throws NullPointerException
        // before anything is logged or reported.
        double stepValue = Double.valueOf(progress).doubleValue();

        JoypleLogger.v(TAG + "ReportProgress ( callbackId : %s, achId : %s, progress : %f )", callbackID, achId, stepValue);
        JoypleGooglePlayGame.getInstance().reportProgress(getActivity(), achId, stepValue, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                SendPlayGameUnityMessgae(callbackID, "ReportProgress(callbackID, achId, step)", result);
            }
        });
    }

    /**
     * @brief Google PlayGame 리더보드에 점수를 등록한다.
     * @param callbackId
     * @param score
     * @param leaderBoardId
     *
     */
    public static void ReportScore(final String callbackId, long score, String leaderBoardId)
    {
        JoypleLogger.v(TAG + "ReportScore ( callbackId : %s, score : %d, leaderBoardId : %s )", callbackId, score, leaderBoardId);
        // Unlike the other methods, no callback is given here, so callbackId is only logged and no
        // message goes back to Unity.
        JoypleGooglePlayGame.getInstance().submitScore(getActivity(), score, leaderBoardId);
    }

    /**
     * @brief Google PlayGame VideoRecording 을 실행한다.
     * @param callbackID
     *
     */
    public static void VideoRecording(final String callbackID)
    {
        JoypleLogger.v(TAG + "VideoRecording ( callbackId : %s )", callbackID);
        JoypleGooglePlayGame.getInstance().videoRecording(getActivity(), new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                SendPlayGameUnityMessgae(callbackID, "VideoRecording(callbackID)", result);
            }
        });
    }

    /**
     * @brief Play Game Service의 Result 결과를 처리합니다.
     * @param callbackId
     * @param methodName
     * @param result
     *
     */
    private static void SendPlayGameUnityMessgae(String callbackId, String methodName, JoypleResult<Void> result)
    {
        // The success flag sent to Unity is 1 or 0, the same int flag passed to
        // UnitySendObject.Builder elsewhere.
        int isSuccess = result.isSuccess() ? 1 : 0;

        UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, isSuccess).methodName(methodName).logTag(TAG);

        // The error code and message are attached only on failure. A successful message carries
        // just the flag, method name and log tag.
        if(!result.isSuccess())
        {
            builder.errorCode(result.getErrorCode());
            builder.errorMessage(result.getErrorMessage());
        }

        builder.build().SendUnityMessage();
    }
}
