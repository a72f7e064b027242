/*
 * Wraps the account server's profile, friend, user search and invite-count calls behind a lazily
 * created singleton, and turns each server reply into a JoypleResult for the caller's callback.
 * Profile requests show a progress indicator. On success they write guest status and login email
 * to shared preferences from the profile held in JoypleData, run the callback, and then hand the
 * login user key to the game-info and push-token calls. Friend list and search go through
 * session-bound requests built by JoypleAccountAPI, while add, status update and invite count use
 * JoypleAppRequest. Every failure passes the API error code and type through unchanged.
 */
package com.galvano.platform.user;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleUserImpl {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleUserImpl.class);

    /**
     * Holder-class idiom: the instance is built when JoypleUserImplHolder is first loaded, on the
     * first call, and the JVM's class initialisation makes that creation happen once even across
     * threads.
     */
    public static JoypleUserImpl GetInstance() {
        return JoypleUserImplHolder.INSTANCE;
    }

    /**
     * Asks for every profile section this class names; the smaller variant below fetches only the
     * two sections that saveIsGuest and saveEmail read.
     */
    public void RequestProfile(final Activity activity, final IJoypleResultCallback<JoypleProfile> callback) {
        requestProfileWithScope(activity, "user_info,services,devices,games,grade", callback);
    }

    /**
     * Same flow as RequestProfile, but the server is asked only for user_info and services.
     */
    public void RequestProfileUserInfoServices(final Activity activity, final IJoypleResultCallback<JoypleProfile> callback) {
        requestProfileWithScope(activity, "user_info,services", callback);
    }

    public JoypleProfile GetProfile() {
        return JoypleData.getInstance().getProfile();
    }

    /**
     * Returns null when ObjectUtils.isEmpty judges the stored profile empty; otherwise the
     * user_info section of that profile, read from JoypleData on each call.
     */
    public JoypleUser GetLocalUser() {
        if(ObjectUtils.isEmpty(GetProfile())){
            return null;
        }
        return GetProfile().getUserInfo();
    }

    private void requestProfileWithScope(final Activity activity, String scope, final IJoypleResultCallback<JoypleProfile> callback) {
        // Shown with true here and hidden with false in both the success and the error branch, so
        // the indicator does not outlive the request either way.
        JoypleLoadingManager.GetInstance().showProgress(activity, true);

        Request request = JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                                                              JoypleSession.getActiveSession(),
                                                              JoypleAccountAPI.PROFILE_URI,
                                                              new ObjectCallback<JoypleProfile>() {
            @Override
            public void onComplete(JoypleProfile profile, Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity, false);
                // Both helpers run before the callback, so a caller that reads the guest flag or
                // login email inside its callback sees the values for this response. They read the
                // profile stored in JoypleData, not the profile argument.
                saveIsGuest(activity);
                saveEmail(activity);

                // The caller is notified before push registration starts, so a callback that
                // finishes quickly does not wait on that step.
                callback.onResult(JoypleResult.GetSuccessResult(profile));

                String userKey = Profile.getLoginUserKey();
                // With no login user key, the ad-id and push-token steps are skipped, but the
                // caller has already received success.
                if (!ObjectUtils.isEmpty(userKey)) {
                    JoypleGameInfoManager.GetInstance().SettingGoogleAdid(userKey);
                    Joyple.Message.RequestRegisterPushToken(activity, userKey, null);
                }
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity, false);

                // The server's code and type are forwarded as they are; no progress or local state
                // is touched beyond hiding the indicator.
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        }, JoypleProfile.class);

        // Parameters go on the built request before requestAPI sends it; the device id lets the
        // server tie the profile to this device.
        request.appendParam("scope", scope);
        request.appendParam("udid", DeviceUtilsManager.GetInstance().getDeviceId());
        JoypleAccountAPI.requestAPI(request);
    }

    /**
     * Unlike the profile flow, this shows no progress indicator and stores nothing; the parsed
     * JoypleFriends is passed straight to the callback.
     */
    public void RequestFriends(final Activity activity, final IJoypleResultCallback<JoypleFriends> callback) {
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                                                                        JoypleSession.getActiveSession(),
                                                                        JoypleAccountAPI.FRIENDS_URI,
                                                                        new ObjectCallback<JoypleFriends>() {
            @Override
            public void onComplete(JoypleFriends friends, Response response) {
                callback.onResult(JoypleResult.GetSuccessResult(friends));
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        }, JoypleFriends.class));
    }

    /**
     * POSTs the target key as f_userkey; success carries no payload, only a bare success result.
     */
    public void RequestAddFriends(Activity activity, int targetUserKey, final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ADD_FRIENDS_URI);
        request.addParameter("f_userkey", targetUserKey);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        });
    }

    /**
     * Sends the target key and the new status as f_userkey and f_status; the status number is
     * passed through uninterpreted.
     */
    public void RequestUpdateFriendsStatus(Activity activity, int targetUserKey, int status, final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI);
        request.addParameter("f_userkey", targetUserKey);
        request.addParameter("f_status", status);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        });
    }

    /**
     * The nickname is sent as a request parameter, and matches come back parsed as JoypleUsers.
     */
    public void RequestSearchedUsers(Activity activity, String userNickname, final IJoypleResultCallback<JoypleUsers> callback) {
        Request request = JoypleAccountAPI.getAbstractRequest(Request.Method.GET,
                                                              JoypleSession.getActiveSession(),
                                                              JoypleAccountAPI.SEARCH_FRIENDS_URI,
                                                              new ObjectCallback<JoypleUsers>() {
            @Override
            public void onComplete(JoypleUsers users, Response response) {
                callback.onResult(JoypleResult.GetSuccessResult(users));
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        }, JoypleUsers.class);

        request.appendParam("nickname", userNickname);
        JoypleAccountAPI.requestAPI(request);
    }

    /**
     * Unlike the other calls, the reply is not mapped to a model: the raw JSONObject is handed to
     * the caller.
     */
    public void RequestInvitedUserCount(Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.INVITED_USER_COUNT);
        request.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                callback.onResult(JoypleResult.GetSuccessResult(response));
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError error = response.getAPIError();
                int errorCode = error.getErrorCode();
                String errorType = error.getErrorType();
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
            }
        });
    }

    /**
     * When no profile is stored, the guest flag is written as false instead of being left
     * untouched.
     */
    private static void saveIsGuest(Context context) {
        JoypleProfile profile = JoypleData.getInstance().getProfile();
        if (profile == null) {
            JoypleSharedPreferenceManager.setIsGuest(context, false);
            return;
        }

        // A user is a guest unless some connected service other than "guest" exists
        boolean isGuest = true;
        List<JoypleService> serviceList = profile.getServices();
        // Example: services [guest connected=1, joyple connected=0] keep isGuest true; if joyple
        // had connected=1 the loop stops there and writes false. An empty list also writes true.
        for (int i=0; i < serviceList.size(); i++) {
            JoypleService service = serviceList.get(i);
            // Only a connected flag equal to exactly 1 counts; the "guest" service never clears
            // the flag, even when connected.
            if (service.isConnected() == 1 && !service.getServiceType().equals("guest")) {
                isGuest = false;
                break;
            }
        }
        JoypleSharedPreferenceManager.setIsGuest(context, isGuest);
    }

    /**
     * Unlike saveIsGuest, a missing profile leaves the stored login email as it was.
     */
    private static void saveEmail(Context context) {
        JoypleProfile profile = JoypleData.getInstance().getProfile();
        if (profile == null) {
            return;
        }

        List<JoypleService> serviceList = profile.getServices();
        // The connected flag is not checked here; every "joyple" entry overwrites the email, so
        // with several the last one's service id is kept, and with none nothing is written.
        for (JoypleService service: serviceList) {
            if (service.getServiceType().equals("joyple")) {
                JoypleSharedPreferenceManager.setLoginEmail(context, service.getServiceId());
            }
        }
    }

    /**
     * Loaded only when GetInstance first reads INSTANCE, which defers creating the singleton until
     * then.
     */
    private static final class JoypleUserImplHolder {
        static final JoypleUserImpl INSTANCE = new JoypleUserImpl();
    }

}
