/*
 * Obtains a device push token and registers it, along with the logged-in user key, with a remote
 * push server. It also schedules and cancels local notifications through AlarmManager. initialize
 * uses Amazon Device Messaging when the manufacturer string is exactly "Amazon" and Firebase
 * otherwise. The token lands in _registrationId from the Firebase task listener, from the stored
 * ADM id, or later through onReceiveResult, and the outcome is posted to the init callback on the
 * main looper. requestRegisterPushToken must run after a token exists, because it sets
 * _pushAvailable, which requestUpdatePushStatus, requestPushStatus and requestSendMessage all
 * require.
 */
package com.galvano.platform.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleSharedPreferenceManager;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.net.JoypleServerResponseHandler;
import com.galvano.platform.common.net.http.AbstractRequest;
import com.galvano.platform.common.net.http.HttpMethod;
import com.galvano.platform.common.net.http.JSONRequestRunner;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.push.local.JoypleLocalPushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that listens on its own RegistrationResultReceiver, so results sent to
 * the receiver returned by getReceiver arrive in onReceiveResult.
 */
public class JoyplePushService  implements RegistrationResultReceiver.IRegistrationReceiver{
    private static final String TAG = "[JoyplePushService] ";

    /**
     * Numeric codes sent to and read from the push server as "status": 0 means on and 2 means off.
     * requestUnregisterPushToken sends 1, which has no member here, and requestPushStatus reads it
     * back as PUSH_OFF.
     */
    public enum PUSH_STATUS {
        PUSH_ON(0),
        PUSH_OFF(2);

        private int value;

        PUSH_STATUS(int v)
        {
            value = v;
        }

        public int getValue()
        {
            return value;
        }
    }

    public final static String PROPERTY_SERVICE_TAG = "service_tag";
    /**
     * Bundle key that onReceiveResult reads the registration id from.
     */
    public final static String PROPERTY_REG_ID = "registration_id";

    /**
     * Stays true until initialize sees an Amazon device. It picks the RegistrationID type and the
     * error text in requestRegisterPushToken.
     */
    private boolean _isFCM = true;

    private ADM _AmazonDeviceMessaging;
    /**
     * Guards initialize against running twice. Each failure branch of startFCMService and
     * startADMService resets it to false, so a later initialize call can try again. The
     * RESULT_CANCELED and code 1 branches of onReceiveResult leave it set.
     */
    private boolean _receiverRegistered = false;
    /**
     * Set by requestRegisterPushToken and cleared again only when no token exists. It stays true
     * even if the server registration itself fails.
     */
    private boolean _pushAvailable = false;
    private String _fcmSenderId = "";
    /**
     * Empty until a token arrives. getRegistrationID and requestRegisterPushToken treat empty as
     * "no token yet".
     */
    private String _registrationId = "";

    Context _context;

    private RegistrationResultReceiver _receiver;
    /**
     * Replaced each time initialize passes its guard. doSuccessCallback and doErrorCallback read
     * it when they fire.
     */
    JoypleResultCallback<Void> _initCallback;

    private JoypleAppStatus _appStatus = null;

    /**
     * Static, so the lifecycle tracker is registered once per process however many times
     * initialize runs. compareAndSet keeps that true even under concurrent calls.
     */
    private static AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean(false);


    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees there is exactly one.
     */
    private static final class JoyplePushServiceHolder {
        public static final JoyplePushService instance = new JoyplePushService();
    }

    public static JoyplePushService getInstance() {
        return JoyplePushServiceHolder.instance;
    }


    /**
     * Sets up the tracker first, so IsForeground works even when the guard below returns early. A
     * repeat call while a registration is active returns without invoking the new callback. It
     * must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * looper.
     */
    public void initialize(final Activity activity, JoypleResultCallback<Void> callback) {
        if(REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true)) {
            //activity LifeCycle 등록
            _appStatus = new JoypleAppStatus();
            activity.getApplication().registerActivityLifecycleCallbacks(_appStatus);
        }

        if (_receiverRegistered == true) {
            return;
        }

        _initCallback = callback;

        // The application context is kept instead of the activity. The asynchronous token
        // callbacks use it after the activity may be gone.
        _context = activity.getApplicationContext();
        // The receiver delivers results on this Handler, which is tied to the calling thread's
        // looper.
        _receiver = new RegistrationResultReceiver(new Handler());
        _receiver.setReceiver(JoyplePushService.this);
        // Set before either service starts, so a re-entrant initialize during startup returns
        // early.
        _receiverRegistered = true;

        // check manufacturer
        if (Build.MANUFACTURER.equals("Amazon")) {
            // Cleared before ADM starts, so getRegistrationID tags the token as ADM.
            _isFCM = false;
            startADMService();
        } else {
            startFCMService();
        }
    }

    /**
     * Push 알람의 notification icon style 설정.
     */
    public void setNotificationIconStyle(Context context, String iconName, String iconColor) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, iconName, iconColor);
    }

    /**
     * Each code is tested on its own: Activity.RESULT_OK (-1) succeeds, RESULT_CANCELED (0) and 1
     * (RESULT_FIRST_USER) fail, and any other code invokes no callback. A null _receiver means
     * initialize never passed its guard.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (_receiver == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            JoypleLogger.d(TAG + "Registration is RESULT_OK");
            // The id is stored without an emptiness check, and the success callback then fires.
            _registrationId = resultData.getString(
                    PROPERTY_REG_ID);
            doSuccessCallback();
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");
            doErrorCallback("Registration from FCM RESULT_CANCELED.");
        }

        if (resultCode == 1) {
            JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
            doErrorCallback("Registration from FCM was null or empty.");
        }
    }

    /**
     * Alias kept for callers of the old name. It behaves exactly like setFcmSenderId.
     */
    @Deprecated
    public void setGcmSenderId(Activity activity, String gcmSenderId) {
        setFcmSenderId(activity, gcmSenderId);

    }

    /**
     * Stores the sender id before calling initialize, because startFCMService rejects an empty id.
     * The callback only logs. If a registration is already active, initialize returns early, and
     * the new id is only used by a later initialize.
     */
    public void setFcmSenderId(Activity activity, String fcmSenderId) {
        _fcmSenderId = fcmSenderId;

        initialize(activity, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess()) {
                    JoypleLogger.d(TAG + "Joyple Push initialize Success");
                } else {
                    JoypleLogger.d(TAG + "Joyple Push initialize Fail.. Message : %s", result.getErrorMessage());
                }
            }
        });
    }

    /**
     * Returns false when initialize has never run, because the lifecycle tracker does not exist
     * yet.
     */
    public boolean IsForeground() {
        if (_appStatus != null) {
            return _appStatus.isForeground();
        } else {
            JoypleLogger.d(TAG + "AppStatus is null");
        }

        return false;
    }

    /**
     * Runs checks in order, and the first failure returns false: Google and FCM library classes
     * present, Play services reporting SUCCESS, both permissions valid, and a service answering
     * the Firebase messaging action.
     */
    private boolean isFCMAvailableServices() {

        if (!ApplicationUtils.existsGoogleLib()) {
            return false;
        }

        if (!ApplicationUtils.existsFCMLib()) {
            return false;
        }

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(_context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }

        // SERVICE 존재여부 체크.
        PackageManager pm = _context.getPackageManager();
        List<String> requestPermissions = new ArrayList<>();
        requestPermissions.add("android.permission.VIBRATE");
        requestPermissions.add("com.google.android.c2dm.permission.RECEIVE");
        boolean permissionCheck = DeviceUtilsManager.isValidPermissions(_context, requestPermissions);

        JoypleLogger.d(TAG + "CheckPermissionsResult : " + permissionCheck);

        if(!permissionCheck) {
            return false;
        }

        // The app package is added as a category. Intent matching needs every category on the
        // intent to appear in the filter, so only services declaring this category count.
        final Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.addCategory(_context.getPackageName());
        if (pm.queryIntentServices(intent, 0).isEmpty()) {
            JoypleLogger.d(TAG + "FCM Intent Service not set. : " + intent);
            return false;
        }


        return true;
    }

    /**
     * Returns early with an error callback if FCM is unusable or no sender id is set. Otherwise it
     * requests the instance token asynchronously and reports through the listeners below.
     */
    private void startFCMService() {
        if (!isFCMAvailableServices()) {
            JoypleLogger.d(TAG + "FCM service is not available!");
            doErrorCallback("FCM service unavailable.");
            _receiverRegistered = false;
            return;
        }

        if (TextUtils.isEmpty(_fcmSenderId)) {
            doErrorCallback("FCM SenderId is null");
            _receiverRegistered = false;
            return;
        }

        // The sender id is passed as the Firebase application id. Exceptions from initializeApp,
        // such as IllegalStateException when a default app already exists, are only printed so the
        // token request still runs.
        FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(_fcmSenderId).build();
        try {
            FirebaseApp.initializeApp(_context, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Completes later on the Tasks listener thread. The success or error callback is posted
        // from there to the main looper.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // An empty token leaves any earlier _registrationId untouched and fails
                        // the init.
                        String token = instanceIdResult.getToken();
                        if (!ObjectUtils.isEmpty(token)) {
                            _registrationId = token;
                            JoypleLogger.d("FCM Token : " + token);
                            doSuccessCallback();
                        } else {
                            _receiverRegistered = false;
                            doErrorCallback("FCM Token is empty.");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The token request failed, so the guard is reset for a later retry. The
                        // exception message is appended to the error text.
                        _receiverRegistered = false;
                        doErrorCallback("FCM Token request failed. " + e.getMessage());
                    }
                });
    }

    /**
     * Posts to the main looper, so the caller sees results on the UI thread whichever thread
     * produced the token. The callback is captured now, so a later initialize that replaces
     * _initCallback does not redirect this result. A null callback means nothing is posted.
     */
    private void doSuccessCallback() {
        if (_initCallback == null) {
            return;
        }

        // call on main Looper
        final JoypleResultCallback<Void> callback = _initCallback;
        Handler handler = new Handler(_context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(JoypleResult.<Void>getSuccessResult());
            }
        });
    }

    /**
     * Same delivery as doSuccessCallback, but it reports a failure with code -500 and the given
     * message.
     */
    private void doErrorCallback(final String ErrorMessage) {
        if (_initCallback == null) {
            return;
        }

        // call on main Looper
        final JoypleResultCallback<Void> callback = _initCallback;
        Handler handler = new Handler(_context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(JoypleResult.<Void>getFailResult(-500, ErrorMessage));
            }
        });
    }

    /**
     * Class.forName detects at runtime whether the ADM library is packaged. It then requires the
     * app-specific RECEIVE_ADM_MESSAGE permission and the ADM receive permission, and a broadcast
     * receiver in this package for the ADM receive action.
     */
    private boolean isADMAvailableServices() {
        try {
            Class.forName("com.amazon.device.messaging.ADM");
        } catch (ClassNotFoundException ex) {
            JoypleLogger.e(ex, TAG + ", ADM Not Found %s", ex.getMessage());
            return false;
        }

        // SERVICE 존재여부 체크.
        PackageManager pm = _context.getPackageManager();
        List<String> requestPermissions = new ArrayList<>();
        requestPermissions.add(_context.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE");
        requestPermissions.add("com.amazon.device.messaging.permission.RECEIVE");
        boolean permissionCheck = DeviceUtilsManager.isValidPermissions(_context, requestPermissions);

        JoypleLogger.d(TAG + "CheckPermissionsResult : " + permissionCheck);

        if(!permissionCheck) {
            return false;
        }

        final Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        intent.addCategory(_context.getPackageName());
        if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
            JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks that ADM is usable, reuses a stored registration id if there is one, and otherwise
     * starts a registration. Each failure path clears the guard and reports an error.
     */
    private void startADMService() {
        if (isADMAvailableServices()) {
            // The ADM object is built once and reused on later starts. If construction throws, the
            // field stays null and the init fails below as unsupported.
            if (_AmazonDeviceMessaging == null) {
                try {
                    _AmazonDeviceMessaging = new ADM(_context);
                }catch (Exception e) {
                    _receiverRegistered = false;
                    JoypleLogger.d(TAG + "ADM init fail!!");
                }

            }

            // isSupported is checked even after construction succeeds. A device without ADM
            // support fails here.
            if(_AmazonDeviceMessaging != null && _AmazonDeviceMessaging.isSupported()) {
                _registrationId = _AmazonDeviceMessaging.getRegistrationId();

                // A stored id is reused; a new registration is started only when none exists, and
                // its result arrives through the receiver.
                if (TextUtils.isEmpty(_registrationId)) {
                    _AmazonDeviceMessaging.startRegister();
                } else {
                    doSuccessCallback();
                }
            } else {
                _receiverRegistered = false;
                doErrorCallback("ADM is not supported.");
            }
        } else {
            _receiverRegistered = false;
            doErrorCallback("ADM service unavailable.");
        }
    }


    /**
     * Null until initialize passes its guard. The caller hands it to whatever delivers ADM
     * registration results.
     */
    public RegistrationResultReceiver getReceiver() {
        return _receiver;
    }

    @Deprecated
    public String getGcmSenderId() {
        return _fcmSenderId;
    }
    public String getFcmSenderId() { return _fcmSenderId; }
    /**
     * Returns null while no token is held. Otherwise it wraps the token with FCM or ADM depending
     * on the service initialize chose.
     */
    public RegistrationID getRegistrationID() {
        if (ObjectUtils.isEmpty(_registrationId)) {
            return null;
        }

        if (_isFCM) {
            return new RegistrationID(RegistrationID.TYPE.FCM, _registrationId);
        } else {
            return new RegistrationID(RegistrationID.TYPE.ADM, _registrationId);
        }
    }

    // push 단말 정보 등록
    public void requestRegisterPushToken(String userKey, final JoypleResultCallback<Void> callback) {
        // The flag is raised before the check and cleared only on the empty-token path. With a
        // token it stays true whatever the server answers.
        _pushAvailable = true;

        if (TextUtils.isEmpty(_registrationId)) {
            String errorMessage;
            if (!_isFCM) {
                errorMessage = "ADM RegId is NULL!";
            } else {
                errorMessage = "FCM RegId is NULL!";
            }

            JoypleLogger.d(TAG + "%s", errorMessage);
            callback.onResult(JoypleResult.<Void>getFailResult(-500, errorMessage));
            _pushAvailable = false;
            return;
        }

        // The held token is sent through the explicit-token overload below.
        requestRegisterPushToken(userKey, _registrationId, callback);
    }

    /**
     * Builds a JSON body with the user key, game code, market, token, mobile country code and
     * language, and POSTs it to the push setting endpoint. It does not check _pushAvailable or
     * touch _registrationId.
     */
    public void requestRegisterPushToken(String userKey, String token, final JoypleResultCallback<Void> callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("userkey", userKey);
            params.put("game_code", Galvano.getGameCode());

            // market code 2 is reported to the push server as 5
            int marketCode = Galvano.getMarketCode();
            if (marketCode == 2) {
                marketCode = 5;
            }

            params.put("market", marketCode);
            params.put("token", token);
            params.put("mcc", DeviceUtilsManager.getMcc(_context));
            params.put("lan", Galvano.getInstance().getJoypleLanguage());
        } catch (JSONException ex) {

        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .params(params);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        // The server response is mapped to a Void result. Failures keep the server's error, and a
        // successful JSON body is discarded.
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestRegisterPushToken", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.<Void>getSuccessResult());
                }
            }
        }));
    }

    /**
     * Marks the logged-in user as unregistered by sending status 1. Unlike the other status calls,
     * it does not require _pushAvailable. It fails at once with -500 when no user is logged in.
     */
    public void requestUnregisterPushToken(final JoypleResultCallback<Void> callback) {
        String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", userKey)
                .addParameters("game_code", Galvano.getGameCode())
                .addParameters("status", 1);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.<Void>getSuccessResult());
                }
            }
        }));
    }


    /**
     * Requires both a registered token (_pushAvailable) and a logged-in user before it POSTs the
     * enum's numeric value. Either missing check fails at once with -500.
     */
    public void requestUpdatePushStatus(PUSH_STATUS status, final JoypleResultCallback<Void> callback) {
        if (!_pushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", userKey)
                .addParameters("game_code", Galvano.getGameCode())
                .addParameters("status", status.getValue());

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.<Void>getSuccessResult());
                }
            }
        }));
    }

    /**
     * Requires the same two preconditions as requestUpdatePushStatus, then GETs the user's current
     * status and turns the numeric field into a PUSH_STATUS.
     */
    public void requestPushStatus(final JoypleResultCallback<PUSH_STATUS> callback) {
        if (!_pushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameters("userkey", userKey)
                .addParameters("game_code", Galvano.getGameCode());

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestPushStatus", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(result));
                } else {
                    // Used when the server's status is 0.
                    PUSH_STATUS pushStatus = PUSH_STATUS.PUSH_ON;

                    JSONObject obj = result.getContent();
                    // optInt gives 0 when the field is missing or not numeric, which reports
                    // PUSH_ON. 2 (off) and 1 (unregistered) report PUSH_OFF.
                    int status = obj.optInt("status");
                    if (status != PUSH_STATUS.PUSH_ON.getValue()) {
                        pushStatus = PUSH_STATUS.PUSH_OFF;
                    }

                    callback.onResult(JoypleResult.<PUSH_STATUS>getSuccessResult(pushStatus));
                }
            }
        }));
    }

    /**
     * Push 메시지 한개 이상에게 보냄.
     * @param userKeyList
     * @param title
     * @param body
     * @param callback
     */
    public void requestSendMessage(String userKeyList, String title, String body, final JoypleResultCallback<Void> callback) {
        // Sends a message to the user keys given as a single string. It only requires
        // _pushAvailable and does not check for a logged-in user.
        if (!_pushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameters("userkey_list", userKeyList)
                .addParameters("game_code", Galvano.getGameCode())
                .addParameters("title", title)
                .addParameters("body", body);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.<Void>getSuccessResult());
                }
            }
        }));
    }



    /**
     * 서버를 통하지 않고 Android 와 Device 만을 통해서 local push 등록.
     * delaySeconds 가 0 이하이면 바로 표시한다.
     * @param context
     * @param id 캔슬하고자 할때 이 id를 사용.
     * @param showDialog
     * @param delaySeconds
     * @param title
     * @param message
     */
    public void sendLocalPush(Context context, int id, boolean showDialog, long delaySeconds, String title, String message) {

        // display_type is 1 when a dialog is requested and 2 otherwise. The event id travels with
        // the bundle, so a receiver can tell which push fired.
        Bundle bundle = new Bundle();
        bundle.putInt("display_type", showDialog ? 1 : 2);
        bundle.putString("title", title);
        bundle.putString("body", message);
        bundle.putInt("local_push_event_id", id);

        // A delay of zero or less shows the notification right away through the notification
        // handler. No alarm is set and no id is recorded, so cancelLocalPush and
        // cancelAlllocalPush cannot affect it.
        if (delaySeconds <= 0) {
            final JoyplePushMessage msg = new JoyplePushMessage(context, bundle);
            JoypleNotificationHandler.getInstance().onReceive(context, msg);
        } else {
            final Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
            intent.setClass(context, JoypleLocalPushReceiver.class);
            intent.putExtras(bundle);
            // The id is the request code, so each id gets its own PendingIntent. Rescheduling the
            // same id replaces the earlier alarm's extras because of FLAG_UPDATE_CURRENT.
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(am!=null) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                    // Trigger time is wall-clock milliseconds: a delaySeconds of 60 gives now plus
                    // 60000. RTC_WAKEUP wakes the device. From KitKat on, plain set may be
                    // deferred, so setExact is used.
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds *1000, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds *1000, pendingIntent);
                }
            }
            //set 을 했으니 리시트 저장.
            JoypleSharedPreferenceManager.addLocalPushEventID(context, id);
        }
    }

    /**
     * @see #sendLocalPush(Context, int, boolean, long, String, String) 에서 등록된 아이디로 더이상 보내지 않음.
     * @param context
     * @param id
     */
    public void cancelLocalPush(Context context, int id) {

        // Rebuilds the same action, target class and request code that sendLocalPush used.
        // PendingIntent matching ignores extras, so this finds the scheduled alarm without the
        // bundle.
        final Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        intent.setClass(context, JoypleLocalPushReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(am!=null) {
            am.cancel(pendingIntent);
        }

        //remove 을 했으니 리시트 삭제.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, id);
    }


    /**
     * {@link #sendLocalPush(Context, int, boolean, long, String, String)} 함수로 등록한 모든 로컬 푸시를 취소한다.
     * @param context
     * @see #cancelLocalPush(Context, int)
     */
    public void cancelAlllocalPush(Context context) {

        // Walks the ids that sendLocalPush recorded for delayed pushes. cancelLocalPush cancels
        // each alarm and removes its id from preferences.
        for (int id : JoypleSharedPreferenceManager.getLocalPushEventIDs(context)) {
            cancelLocalPush(context, id);
        }
    }
}
