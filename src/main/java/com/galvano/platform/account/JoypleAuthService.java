/*
 * Signs users up or in by email and ends or deletes their accounts, each through a
 * JoypleAppRequest whose response handler updates the stored login state before answering the
 * caller. A successful login stores the user key and both tokens in TokenManager, the profile in
 * JoypleData and the email in shared preferences; logout clears tokens and profile on any answer,
 * withdrawal only on success. Failures are passed on through JoypleAccountAPI.resultTo.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.text.TextUtils;

import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email sign-up and login, logout, withdrawal and the customer-service page. A login keeps the
 * user key and tokens (TokenManager), the profile (JoypleData) and the login email; logout and
 * withdrawal forget them. Callbacks are answered on the main thread.
 */
public class JoypleAuthService {

    /**
     * The holder class is initialized on the first GetInstance call, so the single instance is
     * created lazily and, by the language's class-initialization rules, only once even across
     * threads.
     */
    private static final class JoypleAuthServiceHolder {
        static final JoypleAuthService INSTANCE = new JoypleAuthService();
    }

    public static JoypleAuthService GetInstance() {
        return JoypleAuthServiceHolder.INSTANCE;
    }

    public boolean isLoggedIn() {
        // Only the access token is checked: a user key or profile left without a token counts as
        // logged out, and null or "" both mean no login.
        return !TextUtils.isEmpty(TokenManager.getInstance().getAccessToken());
    }

    /**
     * Fails with -100 for an unknown email, -101 for a wrong password.
     */
    public void loginWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        login(activity, JoypleAccountAPI.LOGIN_URI, email, password, callback);
    }

    /**
     * Creates the email account and logs it in; fails with -113 for an email already taken.
     */
    public void loginWithJoin(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        // UnityHost.Login relies on the -113 failure here to retry the same email and password
        // with loginWithEmail.
        login(activity, JoypleAccountAPI.JOIN_URI, email, password, callback);
    }

    /**
     * Join and login share this path and differ only in the URI; both post the email and password
     * as parameters.
     */
    private void login(final Activity activity, String uri, final String email, String password, final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(uri);
        request.addParameter("email", email);
        request.addParameter("password", password);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                // The profile and the three token fields are all read before anything is stored,
                // so an answer missing any of them throws JSONException and leaves the previous
                // login state as it was.
                JoypleProfile profile = new JoypleProfile(response.getJSONObject("profile"));
                TokenManager.getInstance().setTokens(response.getString("userkey"),
                        response.getString("access_token"), response.getString("refresh_token"));
                JoypleData.getInstance().setProfile(profile);
                // The callback runs last, so when it hears success the tokens, profile and email
                // are already saved.
                JoypleSharedPreferenceManager.setLoginEmail(activity, email);
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAccountAPI.resultTo(callback).onError(response);
            }
        });
    }

    /**
     * The login is forgotten whatever the server answers.
     */
    public void logout(Activity activity, final IJoypleResultCallback<Void> callback) {
        // forgetLoginThen clears the state on error as well, so a failed logout request still
        // drops the tokens and profile locally.
        new JoypleAppRequest(JoypleAccountAPI.LOGOUT_URI).post(forgetLoginThen(callback));
    }

    /**
     * Deletes the account; the login is forgotten once the server agrees.
     */
    public void withdraw(Activity activity, final IJoypleResultCallback<Void> callback) {
        // Unlike logout, a failed withdrawal keeps the tokens and profile, so the user stays
        // logged in.
        new JoypleAppRequest(JoypleAccountAPI.WITHDRAW_URI).post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) {
                forget();
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleAccountAPI.resultTo(callback).onError(response);
            }
        });
    }

    private JoypleAppResponse forgetLoginThen(final IJoypleResultCallback<Void> callback) {
        return new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) {
                forget();
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                forget();
                JoypleAccountAPI.resultTo(callback).onError(response);
            }
        };
    }

    private void forget() {
        TokenManager.getInstance().clear();
        JoypleData.getInstance().setProfile(null);
    }

    /**
     * Opens the customer-service page the account server names for the game's character, in the
     * SDK's web view; success when the page is closed.
     */
    public void showCustomerServiceByUI(final Activity activity, String characterId, String characterName, String serverId,
                                        final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.CUSTOMER_SERVICE_URI);
        request.addParameter("character_id", characterId);
        request.addParameter("character_name", characterName);
        request.addParameter("server_id", serverId);
        // Sent as a GET with the character id, name and server id as parameters; a missing "url"
        // in the answer throws JSONException before any web view is opened.
        request.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                String title = LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support");
                // The web view's own result is not looked at: the caller hears success once the
                // view reports back, whatever that result holds.
                JoypleWebViewManager.GetInstance().showWebView(activity, true, response.getString("url"), title, new IJoypleResultCallback<JoypleWebViewInfo>() {
                    @Override
                    public void onResult(JoypleResult<JoypleWebViewInfo> result) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            }

            @Override
            public void onError(Response response) {
                JoypleAccountAPI.resultTo(callback).onError(response);
            }
        });
    }
}
