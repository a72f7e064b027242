package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge from Unity for push tokens, server-side push settings and local notifications.
 * Callback results go back to Unity keyed by callbackId.
 */
public class MessagePlugin extends UnityCommon
{
    private final static String TAG = JoypleUtil.GetClassTagName(MessagePlugin.class);

    /**
     * @brief FCM Sender ID 를 설정 합니다.
     * @param senderId
     */
    public static void SetFCMSenderID(String senderId)
    {
        JoypleLogger.v(TAG + "SetFCMSenderID ( %s )", senderId);
        Joyple.Message.SetFcmSenderId(getActivity(), senderId);
    }

    /**
     * @brief 푸시 메시지에서 사용 할 노티피케이션 아이콘 파일이름을 설정한다.
     * @param smallIcon
     * @param largeIcon
     */
    public static void SetNotificationIconStyle(String smallIcon, String largeIcon)
    {
        JoypleLogger.v(TAG + "SetNotificationIconStyle ( smallIcon :  %s, largeIcon : %s )", smallIcon, largeIcon);
        Joyple.Message.SetNotificationIconStyle(getActivity(), smallIcon, largeIcon);
    }

    /**
     * @brief 단말에 등록 되어 있는 토큰 정보를 반환합니다. null 일 경우에는 empty 문자열 리턴
     * @return 등록 되어 있는 RegistrationID 가 따로 없을 경우 Empty String
     */
    public static String GetPushToken()
    {
        JoypleLogger.v(TAG + "GetPushToken ( )");

        RegistrationID registrationID = Joyple.Message.GetRegistrationID();

        // With no registration this returns "" instead of JSON, so the Unity side has to test for
        // an empty string before parsing.
        if (registrationID == null)
            return "";
        
        JSONObject json = new JSONObject();

        try {
            // The output looks like {"type":<push type value>,"push_token":"<token>"}, and
            // GetPushTokenWithType uses the same keys.
            json.put("type", registrationID.getType().getValue());
            json.put("push_token", registrationID.getRegistrationID());

            return json.toString();
        } catch (JSONException e) {
            // A JSON failure also gives "", which Unity cannot tell apart from having no token.
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            return "";
        }
    }

    /**
     * @brief 단말에 등록 되어 있는 토큰 정보를 반환합니다. null 일 경우에는 empty 문자열 리턴
     * @param pushTypeValue ePushType
     * @return 등록 되어 있는 RegistrationID 가 따로 없을 경우 Empty String
     */
    public static String GetPushTokenWithType(int pushTypeValue)
    {
        JoypleLogger.v(TAG + "GetPushToken ( pushTypeValue : %s)", pushTypeValue);

        RegistrationID registrationID = Joyple.Message.GetRegistrationID();

        // Also returns "" when a token exists but belongs to a push type other than pushTypeValue.
        if (registrationID == null || !registrationID.isEqualPushType(pushTypeValue))
            return "";

        JSONObject json = new JSONObject();

        try {
            json.put("type", registrationID.getType().getValue());
            json.put("push_token", registrationID.getRegistrationID());

            return json.toString();
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            return "";
        }
    }

    //Token 등록 / 변경 요청
    /**
     * @brief Joypple Platform 서버에 푸시 토큰을 등록을 요청한다.
     * @param callbackId
     * @param userKey
     * @param pushToken
     */
    public static void RequestRegisterPushToken(final String callbackId, String userKey, String pushToken)
    {
        JoypleLogger.v(TAG + "RequestRegisterPushToken ( callbackId : %s, userKey : %s, pushToken : %s )", callbackId, userKey, pushToken);

        Joyple.Message.RequestRegisterPushToken(getActivity(), userKey, pushToken,  new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.Builder builder;

                // The success flag is built by hand (1 or 0), and the error code and message are
                // attached only on failure.
                if (result.isSuccess())
                    builder = new UnitySendObject.Builder(callbackId, 1);
                else
                    builder = new UnitySendObject.Builder(callbackId, 0).errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());

                builder.methodName("RequestRegisterPushToken(callbackID, userKey, pushToken)").logTag(TAG).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief Joypple Platform 서버에 푸시 활성 비활성화를 요청한다.
     * @param callbackId
     * @param isEnable
     */
    public static void SetPushEnabled(final String callbackId, boolean isEnable)
    {
        JoypleLogger.v(TAG + "SetPushEnabled ( callbackId : %s, isEnable : %s )", callbackId, isEnable);

        // true maps to PUSH_ON and false to PUSH_OFF. Unlike registration, this request takes no
        // activity.
        Joyple.Message.RequestUpdatePushStatus(isEnable ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.Builder builder;

                if (result.isSuccess())
                    builder = new UnitySendObject.Builder(callbackId, 1);
                else
                    builder = new UnitySendObject.Builder(callbackId, 0).errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());

                // Unity receives "MessageOnOff(...)" as the method name, not the name of this Java
                // method.
                builder.methodName("MessageOnOff(callbackID, isEnable)").logTag(TAG).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief Joypple Platform 서버에 유저에게 푸시 전송을 요청한다.
     * @param callbackId
     * @param userKey
     * @param title
     * @param message
     */
    public static void SendToUser(final String callbackId, String userKey, String title, String message)
    {
        JoypleLogger.v(TAG + "SendToUser ( callbackId : %s, userkey : %s, title : %s, message : %s )", callbackId, userKey, title, message);

        Joyple.Message.RequestSendMessage(userKey, title, message, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                UnitySendObject.Builder builder;

                if (result.isSuccess())
                    builder = new UnitySendObject.Builder(callbackId, 1);
                else
                    builder = new UnitySendObject.Builder(callbackId, 0).errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());

                builder.methodName("SendToUser(callbackID, userkey, title, message)").logTag(TAG).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief Joypple Platform 서버에 푸시 상태를 요청한다.
     * @param callbackId
     */
    public static void RequestPushStatus(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s )", callbackId);

        Joyple.Message.RequestPushStatus(new IJoypleResultCallback<PushStatus>()
        {
            @Override
            public void onResult(JoypleResult<PushStatus> result)
            {
                UnitySendObject.Builder builder;

                if (result.isSuccess())
                {
                    builder = new UnitySendObject.Builder(callbackId, 1);

                    // On success the response is {"status": <PushStatus value>}, and failures
                    // carry no response data.
                    Map<String,Object> map = new HashMap<>();
                    map.put("status", result.getContent().getValue());

                    builder.responseData(map);
                }
                else
                {
                    builder = new UnitySendObject.Builder(callbackId, 0).errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());
                }

                builder.methodName("RequestPushStatus(callbackID)").logTag(TAG).build().SendUnityMessage();
            }
        });
    }

    /**
     * @brief 로컬 푸시 등록
     * @param eventId 이벤트 구분 Id
     * @param alwaysIsShown Activate 상태에서도 푸시 발송 여부
     * @param delaySecond 보내고 싶은 시간
     * @param title 푸시 타이틀
     * @param content 푸시 내용
     */
    public static void SendLocalPush(int eventId, boolean alwaysIsShown, long delaySecond, String title, String content)
    {
        // eventId identifies the scheduled push, so CancelLocalPush with the same eventId removes
        // it, and CancelAllLocalPush removes every one.
        JoypleLogger.v(TAG + "SendLocalPush ( eventId : %d, alwaysIsShown : %s, delaySecond : %d, title : %s, content : %s )", eventId, alwaysIsShown, delaySecond, title, content);
        Joyple.Message.SendLocalPush(UnityPlayer.currentActivity, eventId, alwaysIsShown, delaySecond, title, content);
    }

    /**
     * @brief 로컬 푸시 등록 삭제
     * @param eventId
     */
    public static void CancelLocalPush(int eventId)
    {
        JoypleLogger.v(TAG + "CancelLocalPush ( eventId : %d )", eventId);
        Joyple.Message.CancelLocalPush(UnityPlayer.currentActivity, eventId);
    }

    /**
     * @brief 로컬 푸시 등록 모두 삭제
     */
    public static void CancelAllLocalPush()
    {
        JoypleLogger.v(TAG + "CancelAllLocalPush ()");
        Joyple.Message.CancelAlllocalPush(UnityPlayer.currentActivity);
    }

    /**
     * @brief 유저 별 광고 수신 동의 On / Off
     * @param callbackId
     * @param isShowToast
     * @param pushStatus 0 on / 그 외 off
     */
    public static void UpdateAdPushStatus(final String callbackId, boolean isShowToast, int pushStatus)
    {
        JoypleLogger.v(TAG + "UpdateAdPushStatus ( callbackId : %s, isShowToast : %s, pushStatus : %d )", callbackId, isShowToast, pushStatus);

        // Only 0 means ON. Any other value, including 1 or a negative number, sends PUSH_OFF.
        Joyple.Message.UpdateAdPushStatus(getActivity(), isShowToast, pushStatus == 0 ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<AdPushInfo>()
        {
            @Override
            public void onResult(JoypleResult<AdPushInfo> result)
            {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UpdateAdPushStatus(callbackId, isShowToast, pushStatus)", result);

                // The raw ad-push payload is attached only on success. A failure carries just the
                // default status and error fields.
                if (result.isSuccess())
                    builder.responseData(result.getContent().getRaw());

                builder.build().SendUnityMessage();
            }
        });
    }
}
