/*
 * Sends GET requests to the branch and account servers and turns their JSON answers into results
 * for callers. Both branch entry points go through requestBranch. On success it stores the
 * answer's content in JoypleServer before calling back, so the URL getters are already filled when
 * the callback runs. requestExistGoogleUser builds its URL from the account server URL at call
 * time. It therefore needs a successful branch request first; before that, the URL is only the
 * path "/v2/google/exist".
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * Requests that fill and use {@link JoypleServer}.
 */
public class JoypleServerService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleServerService.class);

    /**
     * Asks the branch server for the service URLs of this game and version and keeps them in
     * {@link JoypleServer}.
     */
    public static void requestGlobalServerInfo(String branchUrl, int gameCode, String gameVer, final IJoypleResultCallback<Void> callback) {
        requestBranch(branchUrl, gameCode, gameVer, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A success drops the JSON content and reports an empty success. A failure is
                // passed on through GetFailResult with the branch result.
                callback.onResult(result.isSuccess() ? JoypleResult.GetSuccessResult() : JoypleResult.<JSONObject, Void>GetFailResult(result));
            }
        });
    }

    /**
     * Uses the game code and version held by JoypleGameInfoManager, and hands the caller the whole
     * JSON content instead of Void.
     */
    public static void RequestGlobalServerInfo(String branchUrl, IJoypleResultCallback<JSONObject> callback) {
        requestBranch(branchUrl, JoypleGameInfoManager.GetInstance().getGameCode(), JoypleGameInfoManager.GetInstance().getGameVer(), callback);
    }

    private static void requestBranch(String branchUrl, int gameCode, String gameVer, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(branchUrl)
                .method(HttpMethod.GET)
                .addParameters("game_code", gameCode)
                .addParameters("game_ver", gameVer);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestGlobalServerInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // Stored before the callback, so code run from the callback sees the new URLs.
                    // A failed request leaves the earlier URLs in place.
                    JoypleServer.getInstance().setServersJson(result.getContent());
                }
                callback.onResult(result);
            }
        }));
    }

    /**
     * Whether this device already belongs to an account that signed up with a Google e-mail.
     */
    public static void requestExistGoogleUser(final IJoypleResultCallback<Boolean> callback) {
        // The udid parameter is the device id kept in the common preferences.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getAccountServerUrl() + "/v2/google/exist")
                .method(HttpMethod.GET)
                .addParameters("udid", DeviceUtilsManager.GetInstance().getDeviceId());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestExistGoogleUser", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // A missing or non-boolean "exist" field reads as false.
                    callback.onResult(JoypleResult.GetSuccessResult(result.getContent().optBoolean("exist")));
                } else {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }
}
