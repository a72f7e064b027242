package com.galvano.platform.common.policy;

import android.app.Activity;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's policies (terms, privacy, ...) on the common server: their links, the pop-up list,
 * the screens that ask the user to agree, and the user's agreements, which the server keeps per
 * device.
 */
public class JoyplePolicyManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePolicyManager.class);

    private static final class JoyplePolicyManagerHolder {
        static final JoyplePolicyManager INSTANCE = new JoyplePolicyManager();
    }

    public static JoyplePolicyManager GetInstance() {
        return JoyplePolicyManagerHolder.INSTANCE;
    }

    /**
     * The list of the last successful requestPopUpPolicyInfo, which showClickWrap shows.
     */
    private List<JoyplePolicyInfo> mPopUpPolicyInfos;

    /**
     * The links of the click-bar policies in the given language, as the server sends them
     * (e.g. "terms_url", "privacy_url").
     */
    public void requestClickBarPolicyInfo(Activity activity, String languageCode, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/policy/url")
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("lan", languageCode);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestClickBarPolicyInfo", callback));
    }

    /**
     * The policies of the pop-up in the Joyple language; the list is kept for showClickWrap.
     */
    public void requestPopUpPolicyInfo(Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/policy/info")
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestPopUpPolicyInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                List<JoyplePolicyInfo> policyInfos = new ArrayList<>();
                JSONArray policies = result.getContent().optJSONArray("policies");
                for (int i = 0; policies != null && i < policies.length(); i++) {
                    policyInfos.add(new JoyplePolicyInfo(policies.optJSONObject(i)));
                }
                mPopUpPolicyInfos = policyInfos;

                callback.onResult(JoypleResult.GetSuccessResult(policyInfos));
            }
        }));
    }

    /**
     * The click-wrap screen (a check box per policy) over the list of the last
     * requestPopUpPolicyInfo; before that list exists it answers -500 "POLICY_INFO_NULL".
     * The callback gets the policies the user agreed to once the server has them.
     */
    public void showClickWrap(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        if (ObjectUtils.isEmpty(mPopUpPolicyInfos)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "POLICY_INFO_NULL"));
            return;
        }

        showPolicyDialog(activity, mPopUpPolicyInfos, true, callback);
    }

    /**
     * Fetches the pop-up policies and shows them: with the new policy UI as the click-wrap screen,
     * otherwise as a list the user agrees to as a whole. The callback gets the policies agreed to.
     */
    public void showPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        requestPopUpPolicyInfo(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                showPolicyDialog(activity, result.getContent(), JoypleGameInfoManager.GetInstance().isEnableNewPolicyUi(), callback);
            }
        });
    }

    /**
     * Whether this device's user has agreed to the game's policies.
     */
    public void checkUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/policy/user")
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("udid", DeviceUtilsManager.GetInstance().getDeviceId());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "checkUserPolicy", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    callback.onResult(JoypleResult.GetSuccessResult(new JoypleCheckUserPolicyResult(result.getContent())));
                } else {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }

    /**
     * Records on the server that this device's user agreed to the given policies, sent by id.
     */
    public void updateUserPolicy(Activity activity, List<JoyplePolicyInfo> agreedPolicies, final IJoypleResultCallback<Void> callback) {
        List<String> policyIds = new ArrayList<>();
        for (JoyplePolicyInfo policyInfo : agreedPolicies) {
            policyIds.add(String.valueOf(policyInfo.getPolicyId()));
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/policy/user/update")
                .method(HttpMethod.POST)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("udid", DeviceUtilsManager.GetInstance().getDeviceId())
                .addParameters("policy_ids", TextUtils.join(",", policyIds));

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "updateUserPolicy", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                } else {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }

    /**
     * Shown on the UI thread, as games may call from another one. Confirming sends the agreed
     * policies with updateUserPolicy and hands them to the callback once the server has them.
     */
    private void showPolicyDialog(final Activity activity, final List<JoyplePolicyInfo> policyInfos, final boolean checkEach,
                                  final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new JoyplePolicyDialog(activity, policyInfos, checkEach, new JoyplePolicyDialog.OnAgreedListener() {
                    @Override
                    public void onAgreed(final List<JoyplePolicyInfo> agreedPolicies) {
                        updateUserPolicy(activity, agreedPolicies, new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                if (result.isSuccess()) {
                                    callback.onResult(JoypleResult.GetSuccessResult(agreedPolicies));
                                } else {
                                    callback.onResult(JoypleResult.GetFailResult(result));
                                }
                            }
                        });
                    }
                }).show();
            }
        });
    }
}
