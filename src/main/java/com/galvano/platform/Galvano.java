/*
 * Front door for the SDK: a lazily created singleton plus static helpers that set up shared game
 * state, fetch server settings and pass calls on to the notice, policy, maintenance and webview
 * managers. configureWithGlobalGameInfo has to run first, because it stores the application
 * context and the game info (game code, client secret, language) that later requests read.
 * requestGlobalServerInfo then loads the server list. On success it chains a key-info request and
 * an IP-to-country lookup, whose responses set encryption keys, webview orientation, log level and
 * the country that isKorea checks. Results reach callers asynchronously, through
 * GalvanoEventReceiver events or IJoypleResultCallback results.
 */
package com.galvano.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.CryptUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Galvano {
    public static final String JOYPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.common.webview.JoypleWebViewActivity";
    public static final String JOYPLE_WEBVIEW_TITLE_PARAM_KEY = "joyple_webview_title";
    public static final String JOYPLE_WEBVIEW_URL_PARAM_KEY = "joyple_webview_url";
    public static final String JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY = "fjoyple_webview_enable_loading_bar";

    private static final String TAG = "[Galvano] ";

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM runs class
     * initialization once, so only one instance exists even if threads race.
     */
    private static class GalvanoHolder {
        public static final Galvano INSTANCE = new Galvano();
    }

    private boolean _isOneStoreIapReleaseMode = true;

    /**
     * Starts empty. configureWithGlobalGameInfo replaces it with the device language only while it
     * is still empty, so a language set before configuring is kept.
     */
    private String _joypleLanguage = "";

    private boolean _isChina = false;

    // 카카오 플레이어 아이디
    private String _kakaoPlayerId = "";

    public static Galvano getInstance() {
        return GalvanoHolder.INSTANCE;
    }

    /**
     * The context is stored first so the initializers after it can use it. GameInfoManager and the
     * shared game-info store receive the same code, market and secret. The language fallback runs
     * after the language table is initialized, and the log collection manager starts last.
     */
    public static void configureWithGlobalGameInfo(Context context, String clientSecret, int gameCode, GameInfoManager.Market market, LogLevel logLevel) {
        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.15.0");
        setLogLevel(logLevel);

        Galvano.getInstance().initializeContext(context);

        GameInfoManager.getInstance().initialize(gameCode, market, clientSecret, context);
        // The managers Galvano shares with the current SDK read the game from its store.
        JoypleGameInfoManager.GetInstance().initialize(context, clientSecret, gameCode, market);

        DeviceUtilsManager.GetInstance().initialize(context);

        LanguageDataAdapter.GetInstance().initialize();

        // A non-empty language set earlier through setJoypleLanguage wins; only an empty value is
        // filled from the device.
        if (TextUtils.isEmpty(Galvano.getInstance().getJoypleLanguage())) {
            Galvano.getInstance().setJoypleLanguage(DeviceUtilsManager.getDeviceLanguage(context));
        }

        JoypleLogManager.GetInstance().initialize(context);
    }

    /**
     * Turns the internal result into receiver events: the server-list JSON with
     * GLOBAL_ACCESS_BRANCH on success, or the error code and message on failure. receiver must be
     * non-null, since both outcomes call it.
     */
    public static void requestGlobalServerInfo(final String branchUrl, final GalvanoEventReceiver receiver) {
        IJoypleResultCallback<Void> resultCallback = new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess()) {
                    receiver.onSuccessEvent(GalvanoEvent.GLOBAL_ACCESS_BRANCH, JoypleServer.getInstance().getServersJson());
                } else {
                    receiver.onFailedEvent(GalvanoEvent.GLOBAL_ACCESS_BRANCH_FAILED, result.getErrorCode(), result.getErrorMessage());
                }
            }
        };

        requestGlobalServerInfo(branchUrl, resultCallback);
    }

    /**
     * An empty branch URL fails at once with -500 and BRANCH_URL_NULL, and no network call is
     * made.
     */
    private static void requestGlobalServerInfo(String branchUrl, final IJoypleResultCallback<Void> resultCallback) {
        if (ObjectUtils.isEmpty(branchUrl))
        {
            resultCallback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        // On success two follow-up requests start before the caller's callback runs: key info
        // (only when a client secret is configured) and the country lookup. Neither is awaited, so
        // the callback can run before they finish. On failure the callback gets the failed result
        // and nothing else is started.
        JoypleServerService.requestGlobalServerInfo(branchUrl, GameInfoManager.getInstance().getGameCode(), GameInfoManager.getInstance().getGameVer(),
                new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (result.isSuccess()) {
                            String clientSecret = Galvano.getClientSecret();
                            if(!ObjectUtils.isEmpty(clientSecret)) {
                                // A null receiver is passed because this chained call reports to
                                // no one; requestKeyInfo checks for null before each event.
                                Galvano.requestKeyInfo(clientSecret, null);
                            }
                            Galvano.requestIpToNation();
                        }
                        resultCallback.onResult(result);
                    }
                });
    }

    /**
     * Looks up the country for the device's local IP address and stores the returned code in
     * mCountry for isKorea. A failed request leaves mCountry as it was.
     */
    private static void requestIpToNation() {
        String url = "https://gbranch.platform.example/code/country";

        AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("ip", DeviceUtilsManager.GetInstance().getLocalIpAddress());

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestIpToNation", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // optString gives an empty string when "code" is missing, which makes isKorea
                    // fall back to the MCC check alone.
                    Galvano.getInstance().mCountry = result.getContent().optString("code");
                }
            }
        }));
    }

    /**
     * Posts the client key to the common server's /key/info path. On success it copies the
     * response into global settings: the two webview orientations, the notice popup style, the
     * collection log level, and CryptUtil's IV, key and encryption type. receiver may be null, as
     * when requestGlobalServerInfo chains this call.
     */
    public static void requestKeyInfo(final String clientKey, final GalvanoEventReceiver receiver) {
        JoypleLogger.d(TAG + "Request to requestKeyInfo");

        String url = JoypleServer.getInstance().getCommonServerUrl() + "/key/info";

        AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                .method(HttpMethod.POST)
                .addParameters("c", clientKey);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestKeyInfo",
                new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // On failure no setting is touched, so the previous crypto keys and UI
                        // choices stay in effect.
                        if (!result.isSuccess()) {
                            if(receiver != null){
                                receiver.onFailedEvent(GalvanoEvent.KEY_INFO_FAILED, result.getErrorCode(), result.getErrorMessage());
                            }
                            return;
                        }

                        String ivKey = result.getContent().optString("i");
                        String gKey = result.getContent().optString("k");
                        // optInt yields 0 for a missing field, so an absent t, rotation or notice
                        // flag becomes 0, while aos_log_level defaults to 1. For example, a
                        // response with only i and k gives type 0, notice UI off and log level 1.
                        int type = result.getContent().optInt("t");

                        int webviewRotation = result.getContent().optInt("webview_rotation");
                        int helpdeskWebviewRotation =  result.getContent().optInt("helpdesk_webview_rotation");
                        int joypleNoticeUi = result.getContent().optInt("joyple_notice_ui");
                        int logLevel = result.getContent().optInt("aos_log_level", 1);

                        GalvanoConfig.setWebviewOrientation(JoypleScreenOrientation.findByJoypleScreenValue(webviewRotation));
                        GalvanoConfig.setHelpdeskWebviewOrientation(JoypleScreenOrientation.findByJoypleScreenValue(helpdeskWebviewRotation));
                        // Any nonzero joyple_notice_ui turns the popup UI on, so 2 acts the same
                        // as 1.
                        MaintenanceManager.GetInstance().setUseJoyplePopUpUI(joypleNoticeUi != 0);
                        JoypleLogManager.GetInstance().startWithLogLevel(logLevel);

                        // The crypto settings are written before the success event, so a receiver
                        // can rely on them as soon as it is notified.
                        CryptUtil.setIvkey(ivKey);
                        CryptUtil.useEncryptType(type);
                        CryptUtil.gKey = gKey;

                        if (receiver != null) {
                            receiver.onSuccessEvent(GalvanoEvent.KEY_INFO_SUCCESS, result.getContent());
                        }
                    }
                }));
    }

    /**
     * Builds the query by hand from the game code and the current language, for example
     * gcode=123&lan=ko. receiver must be non-null, because both outcomes call it.
     */
    public static void getCommunityUrl(final GalvanoEventReceiver receiver) {
        String url = JoypleServer.getInstance().getCommonServerUrl() +
                "/community/url?gcode=" + getGameCode() + "&lan=" + Galvano.getInstance().getJoypleLanguage();

        AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "getCommunityUrl",
                new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            receiver.onFailedEvent(GalvanoEvent.GET_COMMUNITY_URL_FAILED, result.getErrorCode(), result.getErrorMessage());
                            return;
                        }

                        receiver.onSuccessEvent(GalvanoEvent.GET_COMMUNITY_URL, result.getContent());
                    }
                }));
    }

    /**
     * Defaults to showing the loading bar and an empty title.
     */
    public static void showWebview(Activity activity, String url, IJoypleResultCallback<JoypleWebViewInfo> resultCallback) {
        showWebview(activity, true, url, "", resultCallback);
    }

    /**
     * Same as the full overload, with an empty title.
     */
    public static void showWebview(Activity activity, boolean enableLoadingBar, String url, IJoypleResultCallback<JoypleWebViewInfo> resultCallback) {
        showWebview(activity, enableLoadingBar, url, "", resultCallback);
    }

    /**
     * The wrapper lets resultCallback be null: the webview still opens and its result is dropped.
     */
    public static void showWebview(Activity activity, boolean enableLoadingBar, String url, String title, final IJoypleResultCallback<JoypleWebViewInfo> resultCallback) {
        JoypleWebViewManager.GetInstance().showWebView(activity, enableLoadingBar, url, title, new IJoypleResultCallback<JoypleWebViewInfo>() {
            @Override
            public void onResult(JoypleResult<JoypleWebViewInfo> result) {
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Application context, set once by initializeContext. It is volatile so a value written on one
     * thread is seen by others. It stays null until configureWithGlobalGameInfo has run.
     */
    public static volatile Context sContext = null;

    public static Context getStaticContext() {
        return sContext;
    }

    /**
     * Hands sContext to the logger, so the context it receives depends on whether a context has
     * been stored yet.
     */
    public static void setLogLevel(LogLevel logLevel) {
        JoypleLogger.SetLogLevel(sContext, logLevel);
    }

    public static String getClientSecret() {
        return GameInfoManager.getInstance().getClientSecret();
    }

    public static int getGameCode() {
        return GameInfoManager.getInstance().getGameCode();
    }

    /**
     * Returns the market's own value (ONESTORE gives 2), not the code that
     * Market.getMarketCode(false) produces.
     */
    public static int getMarketCode() {
        return GameInfoManager.getInstance().getMarketCode();
    }

    public static GameInfoManager.Market getMarket() {
        return GameInfoManager.getInstance().getMarket();
    }

    public static boolean getMarketConsumable() {
        return GameInfoManager.getInstance().getMarketConsumable();
    }

    /**
     * Defaults to true until the host changes it here.
     */
    public void setIsOneStoreIapReleaseMode(boolean isReleaseMode) {
        _isOneStoreIapReleaseMode = isReleaseMode;
    }

    public void setChinaBuild(boolean isChina) {
        _isChina = isChina;
    }

    public boolean isChinaBuild() {
        return _isChina;
    }

    public boolean isOneStoreIapReleaseMode() {
        return _isOneStoreIapReleaseMode;
    }

    public void setJoypleLanguage(String language) {
        _joypleLanguage = language;
    }

    public String getJoypleLanguage() {
        return _joypleLanguage;
    }

    public void setKakaoPlayerId(String kakaoPlayerId) {
        _kakaoPlayerId = kakaoPlayerId;
    }

    public String getKakaoPlayerId() {return _kakaoPlayerId;}

    /**
     * Writes straight to the shared game-info store that the policy flow reads, not to a field of
     * this class.
     */
    public void setNewPolicyUI(boolean useNewPolicyUi) {
        JoypleGameInfoManager.GetInstance().setNewPolicyUi(useNewPolicyUi);
    }

    // IP 기반으로 조회한 국가 코드
    private String mCountry = "";

    /**
     * True when the device's MCC is 450, or when the IP lookup returned kr in any letter case.
     * Until the lookup completes mCountry is empty, so only the MCC check can make it true.
     */
    public boolean isKorea() {
        if (DeviceUtilsManager.GetInstance().getMcc().equals("450")){
            return true;
        }
        return mCountry.toLowerCase().equals("kr");
    }

    /**
     * Only the first non-null context is stored; later calls leave sContext as it is. The
     * application context is preferred so that a short-lived Activity is not held, with the given
     * context as fallback when none is returned.
     */
    private void initializeContext(Context context) {
        JoypleLogger.d(TAG + "applicationContext start");

        if (context != null && sContext == null) {
            Context c = context.getApplicationContext();
            if (c != null) {
                JoypleLogger.d(TAG + "applicationContext not null");
            } else {
                JoypleLogger.d(TAG + "applicationContext is null");
            }

            sContext = (c != null) ? c : context;
        }
    }

    public void requestMaintenanceInfo(Context context, IJoypleResultCallback<MaintenanceInfo> resultCallback){
        MaintenanceManager.GetInstance().requestMaintenanceInfo(context, resultCallback);
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return MaintenanceManager.GetInstance().getMaintenanceInfo();
    }

    /**
     * A null activity fails at once with -500 and ACTIVTY_IS_NULL instead of opening the dialog,
     * and resultCallback must be non-null for that. The true argument is passed through to the
     * dialog unchanged.
     */
    public void showMaintenanceInfoByUI(Activity activity, final IJoypleResultCallback<Void> resultCallback){
        if (activity == null) {
            resultCallback.onResult(JoypleResult.GetFailResult(-500, "ACTIVTY_IS_NULL"));
        } else {
            MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, true, resultCallback);
        }
    }

    /**
     * Static, unlike the other policy calls. It asks for the policy info of one named agreement.
     */
    public static void getPolicyURL(Activity activity, String agreedPolicyName, IJoypleResultCallback<JSONObject> resultCallback) {
        JoyplePolicyManager.GetInstance().requestClickBarPolicyInfo(activity, agreedPolicyName, resultCallback);
    }

    public void requestPolicyInfo(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> resultCallback){
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, resultCallback);
    }

    public void showPolicyUI(Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showPolicyUI(activity, callback);
    }

    /**
     * On success, records in the account core whether the required policies were agreed, then
     * passes the result on. Failures are passed on unchanged. callback must be non-null.
     */
    public void checkUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        JoyplePolicyManager.GetInstance().checkUserPolicy(activity, new IJoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                if (result.isSuccess()) {
                    boolean allowedEULA = result.getContent().isAgreedRequirePolicy();
                    Joyple.GetInstance().setAllowedEULA(allowedEULA);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Wraps the single policy in a one-element list and delegates to the list overload.
     */
    public void updateUserPolicy(Activity activity, JoyplePolicyInfo agreedPolicyInfo, final IJoypleResultCallback<Void> callback) {
        List<JoyplePolicyInfo> agreedPolicies = new ArrayList<>();
        agreedPolicies.add(agreedPolicyInfo);

        updateUserPolicy(activity, agreedPolicies, callback);
    }

    public void updateUserPolicy(Activity activity, List<JoyplePolicyInfo> agreedPolicies, final IJoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().updateUserPolicy(activity, agreedPolicies, callback);
    }

    public void checkExistGoogleUser(IJoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void requestNoticeInfos(Activity activity, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    public void requestNoticeInfosWithUserData(Activity activity, int pageIndex, int pageSize, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, pageIndex, pageSize, callback);
    }
}
