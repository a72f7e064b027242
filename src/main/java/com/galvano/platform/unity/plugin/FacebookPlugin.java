/*
 * Bridges Unity calls to the Facebook features of Joyple. Each static method takes plain values
 * from Unity, converts them where needed, and forwards them with the current Unity activity. Event
 * logging parses a parameter string with UnityParams and then chooses either a purchase call or a
 * custom event call. Permission requests are split from a comma-separated list. The graph request,
 * friend finder and media upload calls are asynchronous: their callbacks turn the JoypleResult
 * into a UnitySendObject keyed by the caller's callbackId and send it back to Unity, and only the
 * graph request attaches response data.
 */
package com.galvano.platform.unity.plugin;

import android.os.Bundle;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnityParams;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

public class FacebookPlugin extends UnityCommon
{
    private final static String TAG = JoypleUtil.GetClassTagName(FacebookPlugin.class);

    public static void SetIsDebugEnabled(boolean isDebug)
    {
        JoypleLogger.v(TAG + " SetIsDebugEnabled : " + isDebug);

        Joyple.Facebook.SetIsDebugEnabled(isDebug);
    }

    public static void ActivateApp(String appID)
    {
        JoypleLogger.v(TAG + " Activate App ");

        Joyple.Facebook.ActivateApp(UnityPlayer.currentActivity, appID);
    }

    /**
     * Keys are checked in a fixed order. "logPurchase" wins over "logEvent" when both are present,
     * and having neither key only produces an error log. For example, params holding logEvent
     * "level_up" and valueToSum 3 but no logPurchase take the valueToSum branch, which passes 3.0
     * as the value.
     */
    public static void LogAppEvent(String params)
    {
        JoypleLogger.v(TAG + " LogAppEvent (" + params + ")");

        UnityParams unityParams = UnityParams.parse(params);
        // Starts as an empty Bundle so that the log calls get an empty bundle when "parameters" is
        // absent.
        Bundle bundle = new Bundle();

        if(unityParams.has("parameters"))
        {
            bundle = unityParams.getParamsObject("parameters").getStringParams();
        }

        if(unityParams.has("logPurchase"))
        {
            // The currency must be an ISO 4217 code. Currency.getInstance throws
            // IllegalArgumentException for an unknown code, so a bad currency ends the call before
            // anything is logged.
            Joyple.Facebook.LogPurchaseWithType(UnityPlayer.currentActivity, new BigDecimal(unityParams.getDouble("logPurchase")), Currency.getInstance(unityParams.getString("currency")), bundle);
        }
        else if(unityParams.has("logEvent"))
        {
            // Without valueToSum, the overload with no numeric value is used. With it, the value
            // is read as a double.
            if(!unityParams.has("valueToSum"))
            {
                Joyple.Facebook.LogEventWithType(UnityPlayer.currentActivity, unityParams.getString("logEvent"), bundle);
            }
            else
            {
                Joyple.Facebook.LogEventWithType(UnityPlayer.currentActivity, unityParams.getString("logEvent"), unityParams.getDouble("valueToSum"), bundle);
            }
        }
        else
        {
            JoypleLogger.e(new Throwable(), TAG + "could't logPurchase or logEvent params : " + params);
        }
    }

    /**
     * arrPermissions must be non-null. String.split keeps surrounding spaces, so "email,
     * user_friends" yields "email" and " user_friends", and an empty string yields a list with one
     * empty entry.
     */
    public static void AddPermissions(final String arrPermissions)
    {
        JoypleLogger.v(TAG + "AddPermissions ( arrPermissions : %s )", arrPermissions);

        String[] permissionsString = arrPermissions.split(",");
        // Arrays.asList gives a fixed-size view of the array; wrapping it yields a resizable
        // ArrayList for the call.
        ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(permissionsString));

        Joyple.Facebook.AddPermissions(FacebookPlugin.getActivity(), permissions);
    }

    /**
     * @brief 그래프 API를 요청 합니다
     * @param callbackId
     * @param graphPath
     *
     */
    public static void ExecuteGraphRequest(final String callbackId, final String graphPath)
    {
        JoypleLogger.v(TAG + "ExecuteGraphRequest ( callbackId : %s, graphPath : %s )", callbackId, graphPath);

        Joyple.Facebook.ExecuteGraphRequest(FacebookPlugin.getActivity(), graphPath, new IJoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ExecuteGraphRequest(callbackID, graphPath)", result);

                // Only a successful result carries the graph response JSON. On failure the message
                // is sent without response data.
                if(result.isSuccess())
                {
                    builder.responseData(result.getContent());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 친구 초대 대화 상자 실행 요청한다.
     * @param callbackId
     */
    public static void OpenFriendFinderDialog(final String callbackId)
    {
        JoypleLogger.v(TAG + "OpenFriendFinderDialog ( callbackId : %s )", callbackId);

        Joyple.Facebook.OpenFriendFinderDialog(FacebookPlugin.getActivity(), new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                // The result has no content, so Unity receives only what the default builder
                // derives from the result.
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "OpenFriendFinderDialog(callbackID)", result).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 미디어 저장소에 이미지 업로드를 요청한다.
     * @param callbackId
     */
    public static void UploadImageToMediaLibrary(final String callbackId)
    {
        JoypleLogger.v(TAG + "UploadImageToMediaLibrary ( callbackId : %s )", callbackId);

        Joyple.Facebook.UploadImageToMediaLibrary(FacebookPlugin.getActivity(), new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadImageToMediaLibrary(callbackID)", result).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 미디어 저장소에 동영상 업로드를 요청한다.
     * @param callbackId
     */
    public static void UploadVideoToMediaLibrary(final String callbackId)
    {
        JoypleLogger.v(TAG + "UploadVideoToMediaLibrary ( callbackId : %s )", callbackId);

        Joyple.Facebook.UploadVideoToMediaLibrary(FacebookPlugin.getActivity(), new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadVideoToMediaLibrary(callbackID)", result).build().SendUnityMessage();
            }
        });
    }
}
