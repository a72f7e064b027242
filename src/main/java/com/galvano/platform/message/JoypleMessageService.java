/*
 * Obtains a push token from Firebase Cloud Messaging or, on devices whose manufacturer is Amazon,
 * from Amazon Device Messaging, keeps it in memory, and uses it with the logged-in user's key in
 * server calls that register the token, change or read the push status, record ad-push consent and
 * send messages to other users. The class is a process-wide singleton, and all of its state lives
 * in instance fields. Initialize (reached through SetFcmSenderId for FCM) must run before the
 * token can appear, because the token arrives asynchronously in mRegistrationId.
 * RequestRegisterPushToken then sets mbPushAvailable, which the status and send requests check
 * first. Local notifications are either shown at once or scheduled through AlarmManager, and their
 * ids are tracked in shared preferences so they can be cancelled later.
 */
package com.galvano.platform.message;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.internal.JoypleAppStatus;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.internal.RegistrationResultReceiver;
import com.galvano.platform.message.local.JoypleLocalPushReceiver;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.JoyplePushMessage;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class JoypleMessageService implements RegistrationResultReceiver.IRegistrationReceiver {

    /**
     * Prefix put in front of every log line and response-handler name in this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleMessageService.class);

    /**
     * Bundle key that onReceiveResult reads the token from.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_SERVICE_TAG = "service_tag";

    /**
     * Created once Initialize passes its guard and never cleared afterwards, so onReceiveResult
     * ignores results only before that point.
     */
    private RegistrationResultReceiver mReceiver;
    /**
     * Set to true before the messaging service starts, and set back to false by each failure path
     * in startFCMService and startADMService, so a later Initialize call tries again.
     */
    private boolean mbReceiverRegistered = false;
    /**
     * Gates RequestUpdatePushStatus, RequestPushStatus and RequestSendMessage; set by the token-only
     * RequestRegisterPushToken overload and by a successful registration.
     */
    private boolean mbPushAvailable = false;
    /**
     * Empty until SetFcmSenderId runs; startFCMService refuses to start while it is empty.
     */
    private String mFcmSenderId = "";
    /**
     * Empty until a token arrives from the FCM success listener, from ADM's stored id or from
     * onReceiveResult; the last writer wins.
     */
    private String mRegistrationId = "";
    /**
     * Set to null again when ADM setup throws.
     */
    private ADM mAmazonDeviceMessaging;
    /** Whether the app is in the foreground; registered with the application by Initialize. */
    private JoypleAppStatus mAppStatus;

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and thread-safely on the first
     * GetInstance call.
     */
    private static final class MessageImplHolder {
        static final JoypleMessageService INSTANCE = new JoypleMessageService();
    }

    public static JoypleMessageService GetInstance() {
        return MessageImplHolder.INSTANCE;
    }

    /**
     * The lifecycle tracker is registered once and independently of the guard below, so
     * IsForeground works even when the service start failed or was skipped.
     */
    public void Initialize(Activity context) {

        if(mAppStatus == null) {
            mAppStatus = new JoypleAppStatus();
            context.getApplication().registerActivityLifecycleCallbacks(mAppStatus);
        }

        // Blocks a second service start once one is in progress or has succeeded; failure paths
        // clear the flag so this does not block retries.
        if(mbReceiverRegistered) return;

        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and receiver results are delivered there.
        mReceiver = new RegistrationResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        // Set before the start call so the failure branches inside it can reset it.
        mbReceiverRegistered = true;

        // The choice depends only on the manufacturer string, not on which library is present.
        if(isAmazonDevice()) {
            startADMService(context);
        } else {
            startFCMService(context);
        }
    }

    /**
     * The id must be stored before Initialize, because startFCMService checks it. If Initialize
     * already succeeded, the new id is kept, but FCM is not restarted with it.
     */
    public void SetFcmSenderId(Activity context, String senderId) {
        mFcmSenderId = senderId;

        JoypleLogger.i(TAG + "FCM SenderID : " + senderId);

        Initialize(context);
    }

    /**
     * Only stores the icon name and colour code; nothing here checks them.
     */
    public void SetNotificationIconStyle(Context context, String iconName, String colorHexCode) {

        JoypleSharedPreferenceManager.setNotificationIconName(context, iconName, colorHexCode);
    }

    /**
     * Uses the cached token. The flag is raised first and lowered again only when no token exists,
     * so once a token is present it stays true even if the server request fails.
     */
    public void RequestRegisterPushToken(Activity context, String fUserKey, IJoypleResultCallback<Void> callback) {

        mbPushAvailable = true;

        // Empty when Initialize has not run, when the sender id was missing, or when the
        // asynchronous FCM token has not arrived yet.
        if(TextUtils.isEmpty(mRegistrationId)) {

            String errMsg = isAmazonDevice() ? "ADM RegId is NULL!" : "FCM RegId is NULL!";

            JoypleLogger.d(TAG + "%s", errMsg);

            // A null callback is allowed on this path too.
            if(callback != null)
                callback.onResult(JoypleResult.GetFailResult(-500, errMsg));

            mbPushAvailable = false;

            return;
        }

        RequestRegisterPushToken(context, fUserKey, mRegistrationId, callback);
    }

    /**
     * Sends whatever token it is given and does not touch mRegistrationId; once the server has
     * registered it, push is available. A null callback is allowed here.
     */
    public void RequestRegisterPushToken(Activity context, String fUserKey, String fcmToken, IJoypleResultCallback<Void> callback) {

        // All values are read at call time. A null fUserKey or token is put into the map as is.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userkey", fUserKey);
        parameters.put("game_code", JoypleGameInfoManager.GetInstance().getGameCode());
        parameters.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));
        parameters.put("token", fcmToken);
        parameters.put("mcc", DeviceUtilsManager.getMcc(context));
        parameters.put("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .addParameters(parameters);

        // A failure carries the server's result through unchanged. Only a success marks push as
        // available.
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "RequestRegisterPushToken", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    if (callback != null)
                        callback.onResult(JoypleResult.GetFailResult(result));

                    return;
                }

                mbPushAvailable = true;

                if (callback != null)
                    callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Uses the locally stored user instead of Profile's login key, and does not check
     * mbPushAvailable. The callback must not be null, because every branch calls it.
     */
    public void RequestUnregisterPushToken(IJoypleResultCallback<Void> callback) {

        JoypleUser user = Joyple.User.GetLocalUser();

        if(user == null) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
            return;
        }

        // Status 1 unregisters; RequestPushStatus reads any status other than 0 as PUSH_OFF.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey"    , user.getUserKey())
                .addParameters("game_code"  , JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("status"     , 1);

        // The server result is passed through as is. A success carries no content.
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Requires a prior RequestRegisterPushToken in this process, plus a
     * logged-in user. callback must not be null.
     */
    public void RequestUpdatePushStatus(PushStatus status, IJoypleResultCallback<Void> callback) {

        // Fails fast unless a RequestRegisterPushToken call has set the flag in this process.
        if(!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        // Every server path in this class except unregister and message sending takes the user
        // from Profile; an empty key fails before any network call.
        String uKey = Profile.getLoginUserKey();

        if(TextUtils.isEmpty(uKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
            return;
        }

        // The raw enum value is sent. RequestPushStatus reads the same values back.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey"    , uKey)
                .addParameters("game_code"  , JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("status"     , status.getValue());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Posts ad-push consent. The user is identified by the Authorization header rather than a
     * userkey parameter. The response becomes an AdPushInfo. The callback must not be null.
     */
    public void UpdateAdPushStatus(final Activity activity, final boolean isShowToast, final PushStatus pushStatus, final IJoypleResultCallback<AdPushInfo> callback) {

        String uKey = Profile.getLoginUserKey();

        if(TextUtils.isEmpty(uKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
            return;
        }

        // The login check above only guards the request. Its body names no user, so identity comes
        // from getDefaultHeader's tokens.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addHeaders(getDefaultHeader())
                .addParameters("status", (pushStatus == PushStatus.PUSH_ON ? "on":"off"))
                .addParameters("time_type", "ad")
                .addParameters("location_type", "in_game_action");

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // Built from the response before the optional toast, which reads its changed time.
                final AdPushInfo adPushInfo = new AdPushInfo(result.getContent());

                // The toast appears only when the caller asks for it and the game region is Korea.
                if(isShowToast && JoypleGameInfoManager.GetInstance().isKorea()) {

                    // A Toast must be shown from a thread with a Looper, so it is posted to the
                    // activity's UI thread whatever thread delivers the response.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder sb = new StringBuilder();

                            // PUSH_ON selects the consent message; every other status selects the
                            // refusal message.
                            if(pushStatus == PushStatus.PUSH_ON) {
                                sb.append("광고성 정보 알림에 대해 수신 동의하셨습니다.\n(");
                            } else {
                                sb.append("광고성 정보 알림에 대해 수신 거부하셨습니다.\n(");
                            }

                            // The changed time is treated as seconds since the epoch and appended
                            // in parentheses after the message.
                            sb.append(JoypleMessageService.this.timeStampToDate(adPushInfo.getmChangedTime()))
                                    .append(")");

                            Spannable centeredText = new SpannableString(sb.toString());
                            // The span covers index 0 up to sb.length() − 1, with inclusive flags
                            // on both ends.
                            centeredText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                    0, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            Toast.makeText(activity, centeredText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // pushOn을 변경할 수 있다
                RequestUpdatePushStatus(pushStatus, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {

                    }
                });

                // Success is reported at once with the parsed info, without waiting for the
                // push-status update above. That update's result is dropped by its empty callback,
                // including the not-ready failure when mbPushAvailable is false.
                callback.onResult(JoypleResult.GetSuccessResult(adPushInfo));
            }
        }));
    }

    /**
     * Fire-and-forget variant: it always sends "on" with location "regularly", takes no callback,
     * and returns silently when no user is logged in.
     */
    public void UpdateAdPushStatusByRegularly() {

        String uKey = Profile.getLoginUserKey();

        if(TextUtils.isEmpty(uKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addHeaders(getDefaultHeader())
                .addParameters("status", "on")
                .addParameters("time_type", "ad")
                .addParameters("location_type", "regularly");

        // The response is ignored whether it succeeds or fails.
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
            }
        }));
    }

    /**
     * Same gating as RequestUpdatePushStatus. The callback must not be null.
     */
    public void RequestPushStatus(IJoypleResultCallback<PushStatus> callback) {

        if(!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        String uKey = Profile.getLoginUserKey();

        if(TextUtils.isEmpty(uKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.GetFailResult(-500, "UserKey is null!!!"));
            return;
        }

        // A GET request, so these parameters presumably go in the query string.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameters("userkey"  , uKey)
                .addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestPushStatus", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // optInt yields 0 when "status" is missing, so a response without it maps to
                // PUSH_ON; 2 (off) and 1 (unregistered) mean PUSH_OFF.
                PushStatus state = result.getContent().optInt("status") == PushStatus.PUSH_ON.getValue() ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF;

                callback.onResult(JoypleResult.GetSuccessResult(state));
            }
        }));
    }

    /**
     * Needs push to be available but does not check the login. fUserKeyList is sent as a single
     * string, exactly as given.
     */
    public void RequestSendMessage(String fUserKeyList, String fTitle, String fBody, IJoypleResultCallback<Void> callback) {

        if(!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameters("userkey_list"   , fUserKeyList)
                .addParameters("game_code"      , JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("title"          , fTitle)
                .addParameters("body"           , fBody);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * display_type is 1 for dialog style and 2 otherwise. When delaySec is zero or less, the
     * notification is built and handed over at once and is not recorded. A positive delay
     * schedules an alarm keyed by localPushEventId.
     */
    public void SendLocalPush(Context context, int localPushEventId, boolean isDialogType, long delaySec, String title, String body) {

        Bundle param = new Bundle();
        param.putInt("display_type", (isDialogType ? 1 : 2));
        param.putString("title", title);
        param.putString("body", body);
        param.putInt("local_push_event_id", localPushEventId);

        // For example, delaySec 0 or −5 takes this branch, so no alarm is set and no id is stored
        // for CancelAlllocalPush.
        if(delaySec <= 0) {
            JoyplePushMessage message = new JoyplePushMessage(context, param);
            JoypleNotificationHandler.GetInstance().onReceive(context, message);
            return;
        }

        // An explicit component and action. PendingIntent matching ignores extras, so
        // CancelLocalPush can rebuild an equal intent without the Bundle.
        Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        intent.setClass(context, JoypleLocalPushReceiver.class);
        intent.putExtras(param);

        // The event id is the request code, so two pushes with the same id share one
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the earlier extras, and the new alarm
        // replaces the old one. FLAG_IMMUTABLE supplies the explicit mutability flag that newer
        // Android versions require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localPushEventId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarm != null) {

            // From KitKat on, set() may be delayed in batches, so setExact is used there. For
            // example, delaySec 60 fires at the current wall-clock time plus 60000 ms.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delaySec * 1000), pendingIntent);
            else
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delaySec * 1000), pendingIntent);
        }

        // The id is recorded even when the AlarmManager is null and nothing was scheduled.
        JoypleSharedPreferenceManager.addLocalPushEventID(context, localPushEventId);
    }

    /**
     * Rebuilds the PendingIntent with the same action, class and request code, which matches the
     * one scheduled in SendLocalPush. Cancelling then removes that alarm.
     */
    public void CancelLocalPush(Context context, int localPushEventId) {

        Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        intent.setClass(context, JoypleLocalPushReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localPushEventId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarm != null)
            alarm.cancel(pendingIntent);

        // The id is removed from preferences whether or not an alarm existed.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, localPushEventId);
    }

    /**
     * Cancels each id recorded by a delayed SendLocalPush; immediate pushes were never recorded,
     * so they are not included.
     */
    public void CancelAlllocalPush(Context context) {

        for(Integer eventId : JoypleSharedPreferenceManager.getLocalPushEventIDs(context)) {
            CancelLocalPush(context, eventId);
        }
    }

    // ========== IMPLEMENT ==========

    @Override
    public void onReceiveResult(int resultCode, Bundle resultValue) {

        // Results that arrive before Initialize has created the receiver are dropped.
        if(mReceiver == null)
            return;

        if(resultCode == Activity.RESULT_OK) {
            JoypleLogger.d(TAG + "Registration is RESULT_OK");
            // Overwrites any token that is already stored, including one from FCM.
            mRegistrationId = resultValue.getString(PROPERTY_REG_ID);

        } else if(resultCode == Activity.RESULT_CANCELED) {
            // The cancelled and null cases only log. Any other code is ignored, and
            // mRegistrationId keeps its value.
            JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");

        } else if(resultCode == 1) {      // null
            JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
        }
    }

    /**
     * Returns null while no token is known. The type is chosen by manufacturer, not by which
     * service produced the token.
     */
    public RegistrationID GetRegistrationID() {

        if(ObjectUtils.isEmpty(mRegistrationId))
            return null;

        if(isAmazonDevice())
            return new RegistrationID(RegistrationID.TYPE.ADM, mRegistrationId);
        else
            return new RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId);
    }

    /**
     * Null until Initialize passes its guard for the first time; it stays set even if the service
     * start then fails.
     */
    public RegistrationResultReceiver GetReceiver() {
        return mReceiver;
    }

    /**
     * False until Initialize has run.
     */
    public boolean IsForeground() {
        return mAppStatus != null && mAppStatus.isForeground();
    }

    //-------- PRIVATE ---------

    private boolean isAmazonDevice() {

        // Exact, case-sensitive match against the build's manufacturer string.
        return Build.MANUFACTURER.equals("Amazon");
    }

    //-------- FCM ---------
    private void startFCMService(final Context context) {

        // Without a sender id the start is abandoned, and the flag is cleared so SetFcmSenderId
        // can retry through Initialize.
        if(TextUtils.isEmpty(mFcmSenderId)) {
            JoypleLogger.d(TAG + "FCM SenderId is null!");
            mbReceiverRegistered = false;
            return;
        }

        // This call is outside the try block, so the RuntimeException that isFCMAvailableServices
        // can throw reaches the caller of Initialize.
        if(!isFCMAvailableServices(context)) {
            JoypleLogger.d(TAG + "FCM service is not available!");
            mbReceiverRegistered = false;
            return;
        }

        try {
            // Initializes the default FirebaseApp only when no app with the default name exists,
            // because initializing it a second time throws.
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            boolean bAppRegistered = false;

            if(!apps.isEmpty()) {

                for(FirebaseApp app : apps) {
                    if(app.getName().equals(FirebaseApp.DEFAULT_APP_NAME))
                        bAppRegistered = true;
                }
            }

            if(!bAppRegistered) {
                // The options carry only the application id taken from the stored sender id.
                FirebaseOptions option = new FirebaseOptions.Builder()
                        .setApplicationId(mFcmSenderId)
                        .build();
                FirebaseApp.initializeApp(context, option);
            }

            // The token arrives asynchronously, so mRegistrationId can still be empty right after
            // Initialize returns. Only success is handled, and an empty token is ignored.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {

                    String token = instanceIdResult.getToken();

                    if(!ObjectUtils.isEmpty(token)) {
                        mRegistrationId = token;
                        JoypleLogger.d("FCM Token : " + token);
                    }
                }
            });

        } catch (Exception e) {
            // Any setup exception clears the flag so a later Initialize can retry.
            JoypleLogger.d(TAG + "FirebaseApp init failed!!!");
            e.printStackTrace();
            mbReceiverRegistered = false;
        }
    }

    /**
     * Checks in order: Google and FCM libraries are present, Play services report SUCCESS, the
     * receive permission is valid, and at least one service handles the messaging event for this
     * package. The first failing check returns false.
     */
    private boolean isFCMAvailableServices(Context context) {

        if(!ApplicationUtils.existsGoogleLib() || !ApplicationUtils.existsFCMLib())
            return false;

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if(resultCode != ConnectionResult.SUCCESS) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<String> permissions = new ArrayList<>();
        permissions.add("com.google.android.c2dm.permission.RECEIVE");

        boolean isExistPermission = DeviceUtilsManager.isValidPermissions(context, permissions);

        JoypleLogger.d(TAG + "CheckPermissionsResult : " + isExistPermission);

        if(!isExistPermission)
            return false;

        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The category is the app's own package, so only services that declare it are found.
        intent.addCategory(context.getPackageName());

        List<ResolveInfo> resolveInfos  = packageManager.queryIntentServices(intent, 0);

        if(resolveInfos.isEmpty()) {
            JoypleLogger.d(TAG + "FCM Intent Service not set. : " + intent);
            return false;
        }

        // More than one handler is tolerated unless one of them has a class name containing
        // "push.fcm"; that case throws instead of returning false.
        if(resolveInfos.size() > 1) {
            JoypleLogger.d(TAG + "Multiple FCM Intent Service is set.!!!!!!!!");
            for(ResolveInfo resolveInfo : resolveInfos) {
                String pkgName = resolveInfo.serviceInfo.name;
                if(pkgName.contains("push.fcm")) {
                    String errorMsg = "JoypleSDK does not allow " + resolveInfo.serviceInfo.name + ".  Delete that value from AndroidManifest.xml";
                    JoypleLogger.d(TAG + errorMsg);
                    throw new RuntimeException(errorMsg);
                }
            }
        }

        return true;
    }

    //--------- ADM ---------

    private void startADMService(Context context) {

        if(!isADMAvailableServices(context)) {
            mbReceiverRegistered = false;
            return;
        }

        try {
            mAmazonDeviceMessaging = new ADM(context);

            // A stored registration id is reused. Otherwise registration starts, and
            // mRegistrationId stays empty until a later result sets it.
            if(mAmazonDeviceMessaging .isSupported()) {
                mRegistrationId = mAmazonDeviceMessaging.getRegistrationId();

                if(TextUtils.isEmpty(mRegistrationId))
                    mAmazonDeviceMessaging .startRegister();
            }
        } catch(Exception e) {
            mAmazonDeviceMessaging  = null;
            mbReceiverRegistered = false;
            JoypleLogger.d(TAG + "ADM init fail!!");
        }
    }

    /**
     * Looks up the ADM class by name, so a missing library returns false instead of failing. Both
     * permissions and a receiver for this package must be present.
     */
    private boolean isADMAvailableServices(Context context) {

        try {
            Class.forName("com.amazon.device.messaging.ADM");

            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();

            List<String> permissions = new ArrayList<>();
            // The app-specific permission name is derived from the package name.
            permissions.add(pkgName + ".permission.RECEIVE_ADM_MESSAGE");
            permissions.add("com.amazon.device.messaging.permission.RECEIVE");

            boolean isExistPermission = DeviceUtilsManager.isValidPermissions(context, permissions);

            JoypleLogger.d(TAG + "CheckPermissionsResult : " + isExistPermission);

            if(!isExistPermission)
                return false;

            Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
            intent.addCategory(context.getPackageName());

            // Without a broadcast receiver for the ADM receive intent in this package, ADM is
            // treated as unavailable.
            if(packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
                JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + intent);
                return false;
            }

            return true;

        } catch(ClassNotFoundException e) {
            JoypleLogger.e(e, TAG + ", ADM Not Found %s", e.getMessage());
            return false;
        }
    }

    // -------- UTILS --------

    private Map<String, String> getDefaultHeader() {

        final String authorization = Request.createAuthorizationHeaderValues(new String[]{
                JoypleGameInfoManager.GetInstance().getClientSecret(), TokenManager.getInstance().getAccessToken(), TokenManager.getInstance().getRefreshToken(),
                ""});

        final String deviceID = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Device-Info", deviceID);
        return headers;
    }

    /**
     * Multiplies seconds by 1000 as a long before building the Date; for example, 90 becomes 90000
     * ms. The pattern is year, month and day with Korean unit suffixes.
     */
    private String timeStampToDate(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA);
        return sdf.format(new Date(seconds * 1000));
    }
}
