package com.galvano.platform.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JoypleCommonService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleCommonService.class);

    /**
     * The holder class defers creating the instance until GetInstance first runs, and JVM class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class JoypleCommonServiceHolder {
        static final JoypleCommonService INSTANCE = new JoypleCommonService();
    }

    /**
     * @return {@link JoypleCommonService}
     */
    public static JoypleCommonService GetInstance() {
        return JoypleCommonServiceHolder.INSTANCE;
    }

    /**
     * Common SDK 를 초기화함
     *
     * @param activity     AOS Activity {@link android.app.Activity}
     * @param clientSecret GamaDa Client Secret Key
     * @param gameCode     게임 코드
     * @param market       빌드 타겟 마켓
     * @param logLevel     Logging Level {@link LogLevel}
     */
    public void initialize(Activity activity, String clientSecret, int gameCode, Market market,
	                       LogLevel logLevel) {

        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.32.0");

        // An empty client secret throws here, before any manager below is initialized, so a
        // rejected call leaves no partially initialized state.
        if(ObjectUtils.isEmpty(clientSecret)) {
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Examplecorp SDK client secret.");
        }

        // 조이플 로거의 최상위 설정
        JoypleLogger.SetLogLevel(activity, logLevel);
        // The log level is applied first, so the managers initialized after it already run under
        // the chosen level.
        JoypleLogManager.GetInstance().initialize(activity);
        // The client secret, game code and market stored here are what getClientSecret,
        // getGameCode and getMarket return later, so those getters reflect this call only after
        // initialize has run.
        JoypleGameInfoManager.GetInstance().initialize(activity, clientSecret, gameCode, market);
        DeviceUtilsManager.GetInstance().initialize(activity);
        LanguageDataAdapter.GetInstance().initialize();
        JoypleLoadingManager.GetInstance().initialize(activity); // 로딩 메니저 초기화 등록

        JoypleLogger.i( TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s",
                        logLevel, ApplicationUtils.getKeyHash(activity));
    }

    /***
     * 설정되어진 로그 레벨 값을 셋팅한다.
     *
     * @param context 애플리케이션 context
     * @param logLevel 설정할 로그레벨
     */
    public void setLogLevel(Context context, LogLevel logLevel) {
        JoypleLogger.SetLogLevel(context, logLevel);
    }

    public void setAuthProviders(IIdpAuthInfo... authProviders) {
        JoypleGameInfoManager.GetInstance().registerAuthProviders(authProviders);
    }

    /**
     * SDK 상태 변경 이벤트를 callback 으로 전달받도록 등록함
     *
     * @param callback
     */
    public void setNativeEventReceiver(IJoypleResultCallback<JoypleStatusManager.Status> callback) {
        // Each call registers another wrapper and removes none, so calling it twice delivers every
        // status change twice; a null callback fails only when a status is delivered, not here.
        JoypleStatusManager.GetInstance().addStatusCallback(new JoypleStatusManager.IStatusCallback() {
            @Override
            public void notityStatus(JoypleStatusManager.Status status) {
                callback.onResult(JoypleResult.GetSuccessResult(status));
            }
        });
    }

    /**
     * 조이플 BRANCH 서버에서 부터 서비스 별 서버주소를 요청 및 설정 등록함
     * 각 분류 별 조이플 서비스 SDK 가 Init 되기 전 호출 요구됨
     *
     * @param branchUrl Joyple Branch URL
     * @param callback  {@link IJoypleResultCallback}
     */
    public void requestJoypleServiceUrl(String branchUrl, final IJoypleResultCallback<JSONObject> callback) {
        // An empty branch URL is reported through the callback with code -500 and
        // "BRANCH_URL_NULL" on the caller's thread, and no request is sent.
        if(ObjectUtils.isEmpty(branchUrl)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_URL_NULL"));
            return;
        }

        JoypleServerService.RequestGlobalServerInfo(branchUrl, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A failed lookup is passed to the caller unchanged, and the follow-up requests
                // below are skipped.
                if(!result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    // These two steps run only after the server info has been fetched
                    // successfully; the caller's callback fires right after they are started, not
                    // after they finish, and passing null means the crypt request's outcome is not
                    // reported here.
                    JoypleGameInfoManager.GetInstance().requestCrytInfo(null);
                    JoypleGameInfoManager.GetInstance().settingCountryCode();

                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Account 서버 URL 가져옴
     *
     * @return
     */
    public String getAccountServiceURL() {
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    /**
     * Contents 서버 URL 가져옴
     *
     * @return
     */
    public String getConentsServiceURL() {
        return JoypleServer.getInstance().getContentServerUrl();
    }

    /**
     * Billing 서버 URL 가져옴
     *
     * @return
     */
    public String getBillingServiceURL() {
        return JoypleServer.getInstance().getBillServerUrl();
    }

    /**
     * System 서버 URL 가져옴
     *
     * @return
     */
    public String getSystemServiceURL() {
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    /**
     * Message 서버 URL 가져옴
     *
     * @return
     */
    public String getMessageServiceURL() {
        return JoypleServer.getInstance().getPushServerUrl();
    }

    /**
     * 게임 점검 정보 요청
     *
     * @param context
     */
    public void requestMaintenanceInfo(Context context, final IJoypleResultCallback<MaintenanceInfo> callback) {
        MaintenanceManager.GetInstance().requestMaintenanceInfo(context, callback);
    }

    /**
     * 현재 SDK 가 보관하고 있는 게임 점검 정보 반환
     *
     * @return
     */
    public MaintenanceInfo getMaintenanceInfo() {
        return MaintenanceManager.GetInstance().getMaintenanceInfo();
    }

    /**
     * 현재 SDK 가 보관하고 있는 게임 점검 정보에 기반한 UI 를 출력
     *
     * @param activity
     * @param callback
     */
    public void showMaintenanceInfoByUi(Activity activity, final IJoypleResultCallback<Void> callback) {
        MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     EULA 재동의를 받지 않도록 설정함
     @param ignoreEula true 일경우 EULA 받지 않음.
     */
    public void setIgnoreEura(boolean ignoreEula) {
        JoypleGameInfoManager.GetInstance().setIgnoreEula(ignoreEula);
    }

    /**
     * newPolicy 설정
     *
     * @param useNewPolicyUi
     */
    public void setNewPolicyUi(boolean useNewPolicyUi) {
        JoypleGameInfoManager.GetInstance().setNewPolicyUi(useNewPolicyUi);
    }

    /**
     * newPolicy 사용여부 return
     *
     * @return boolean
     */
    public boolean isEnableNewPolicyUi() {
        return JoypleGameInfoManager.GetInstance().isEnableNewPolicyUi();
    }

    /**
     * 현재 클릭바 타입 정책 URL 정보 요청
     *
     * @param activity
     * @param languageCode
     * @param callback
     */
    public void requestPolicyUrl(Activity activity, String languageCode, final IJoypleResultCallback<JSONObject> callback) {
        JoyplePolicyManager.GetInstance().requestClickBarPolicyInfo(activity, languageCode, callback);
    }

    /**
     * 현재 팝업 타입 정책 URL 정보 요청
     *
     * @param activity
     * @param callback
     */
    public void requestPolicyInfo(Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, callback);
    }

    /**
     * 정책 클릭랩(체크박스) UI를 노출
     * {@link JoypleCommonService#requestPolicyInfo} 이후에 사용(API에서 수신한 정책 사용시)
     *
     * @param activity
     * @param callback
     */
    public void showClickWrap(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showClickWrap(activity, callback);
    }

    /**
     * 현재 팝업 타입 정책 UI를 노출
     *
     * @param activity
     * @param callback
     */
    public void showPolicyUI(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        JoyplePolicyManager.GetInstance().showPolicyUI(activity, callback);
    }

    /**
     * 유저가 동의한 서비스 약관을 체크하고, 필수 약관 동의 여부를 저장한다.
     *
     * @param activity
     * @param callback
     */
    public void checkUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        JoyplePolicyManager.GetInstance().checkUserPolicy(activity, new IJoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                // The agreement flag is persisted only on success and before the caller is
                // notified, so the callback can already read the stored value; failures leave the
                // previous stored value untouched.
                if (result.isSuccess()) {
                    boolean isRequirePolicyAgreement = result.getContent().isAgreedRequirePolicy();
                    JoypleSharedPreferenceManager.setAgreementStatus(activity, isRequirePolicyAgreement);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * 유저가 동의한 서비스 약관을 서버에 업데이트한다.
     *
     * @param activity
     * @param policyIdList
     * @param callback
     */
    public void updateUserPolicy(Activity activity, List<JoyplePolicyInfo> policyIdList, final IJoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().updateUserPolicy(activity, policyIdList, callback);
    }

    /**
     * 유저가 구글 이메일 가입한 고객인지 체크
     *
     * @param callback
     */
    public void checkExistGoogleUser(final IJoypleResultCallback<Boolean> callback) {
        JoypleServerService.requestExistGoogleUser(callback);
    }

    /**
     * 게임사에서 설정한 조이플 공지사항 목록 URL 을 요청 및 응답처리
     *
     * @param activity
     * @param callback
     */
    public void requestNoticeInfos(Activity activity, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    /*
     * 게임사에서 설정한 조이플 유저정보 기반 공지사항 목록 URL 요청 및 응답처리
     *
     * @param activity
     * @param pageNumber
     * @param pageSize
     * @param callback
     */
    public void requestNoticeInfosWithUserData(Activity activity, int pageNumber, int pageSize, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, pageNumber, pageSize, callback);
    }

    /**
     * 조이플 WebView 를 노출
     *
     * @param activity
     * @param enableLoadingBar
     * @param webViewUrl
     * @param callback
     */
    public void showWebview(Activity activity, boolean enableLoadingBar, String webViewUrl, final IJoypleResultCallback<JoypleWebViewInfo> callback) {
        // The fourth argument to showWebView is always an empty string from this entry point.
        JoypleWebViewManager.GetInstance().showWebView(activity, enableLoadingBar, webViewUrl, "", callback);
    }

    /**
     * IP 로부터 해당 유저의 Country (Locale안의 Country) 정보를 알 수 있는 서버 API
     *
     * @param callback
     */
    public void requestCountryCode(final IJoypleResultCallback<String> callback) {
        // This fixed URL is used directly, so it does not depend on requestJoypleServiceUrl having
        // run.
        final String url = "https://gbranch.platform.example/code/country";
        AbstractRequest.Builder builder = new AbstractRequest.Builder(url).method(HttpMethod.GET);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestIpToNation", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A null callback is allowed.
                if (result.isSuccess()) {
                    JSONObject json = result.getContent();
                    // optString returns an empty string when "code" is missing, so success can
                    // carry an empty country code.
                    String code = json.optString("code");
                    if (callback != null) {
                        callback.onResult(JoypleResult.GetSuccessResult(code));
                    }
                } else if (callback != null) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }

    /**
     * 조이플 Locale 을 설정함
     *
     * @param language
     */
    public void setJoypleLanguage(String language) {
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
    }

    /**
     * 현재 조이플에 등록된 Locale 을 동기로 리턴함
     *
     * @return
     */
    public String getJoypleLanguage() {
        return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    /**
     * VTCEnabled 설정값
     *
     * @param bVTCEnabled
     */
    public void setVTCEnabled(boolean bVTCEnabled) {
        JoypleGameInfoManager.GetInstance().setVTCEnabled(bVTCEnabled);
    }

    /**
     * VTCEnabled 설정값
     *
     * @return
     */
    public boolean getVTCEnabled() {
        return JoypleGameInfoManager.GetInstance().getVTCEnabled();
    }

    /**
     * 설정된 Client Secret 값
     */
    public String getClientSecret() {
        return JoypleGameInfoManager.GetInstance().getClientSecret();
    }

    /**
     * 설정된 게임 코드
     *
     * @return
     */
    public int getGameCode() {
        return JoypleGameInfoManager.GetInstance().getGameCode();
    }
    /**
     * 현재 배포되어진 스토어 명
     *
     * @return
     */
    public Market getMarket() {
        return JoypleGameInfoManager.GetInstance().getMarket();
    }

    /**
     * 원스토어 IAP 릴리즈 모드 설정
     *
     * @param enable
     */
    public void setOneStoreIapReleaseMode(boolean enable) {
        JoypleGameInfoManager.GetInstance().setOneStoreIapRelease(enable);
    }

    /**
     * 원스토어 IAP 릴리즈 모드 여부
     *
     */
    public boolean isOneStoreIapReleaseMode() {
        return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease();
    }

    /**
     * 중국 빌드 여부 설정
     *
     * @param chinaBuild
     */
    public void setChinaBuild(boolean chinaBuild) {
        JoypleGameInfoManager.GetInstance().setChinaBuild(chinaBuild);
    }

    public boolean isChinaBuild() {
        return JoypleGameInfoManager.GetInstance().isChinaBuild();
    }

    /**
     * 중국 실명 확인 중복 체크 사용 여부 설정
     *
     * @param useDuplicateCheck
     */
    public void setUseChineseRealNameDuplicate(boolean useDuplicateCheck) {
        JoypleGameInfoManager.GetInstance().setUseChineseRealNameDuplicate(useDuplicateCheck);
    }

    /**
     * 로그인 창에 Guest 계정을 추가하는 설정
     *
     * @param activeGuestType true/false
     */
    public void setActiveGuestTypeInLoginUI(boolean activeGuestType) {
        JoypleGameInfoManager.GetInstance().setActiveGuestTypeInLoginUI(activeGuestType);
    }

    public String getDeviceMcc(Context context) {
        return DeviceUtilsManager.getMcc(context);
    }

    public String getDeviceLanguage(Context context) {
        return DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String getDeviceId(Context context) {
        return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    public String getDeviceModel() {
        return DeviceUtilsManager.DEVICE_MODEL;
    }

    /**
     * Share able UI 출력
     *
     * @param activity
     * @param shareMessage
     * @param callback
     */
    public void showShareUI(Activity activity, String shareMessage, IJoypleResultCallback<Void> callback) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setType("text/plain");
        // The chooser is created with an empty title.
        Intent chooser = Intent.createChooser(intent, "");

        JoypleProxyActivity.RunJoypleActivity(activity, chooser, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Success is reported whenever the proxy activity returns, whatever resultCode and
                // data hold, so it means only that the chooser closed.
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    public void CopyText(final Activity activity, String shareMessage, IJoypleResultCallback<Void> callback) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The message is used both as the clip label and as the clip text.
        ClipData clip = ClipData.newPlainText(shareMessage, shareMessage);
        clipboard.setPrimaryClip(clip);

        // Success is reported synchronously right after the clip is set; callback must not be
        // null.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * The result is only logged here; there is no callback for the caller to observe.
     */
    public void collectThirdPartyInfo(Activity activity, String authToken) {
        String accessToken = TokenManager.getInstance().getAccessToken();
        // Without a Joyple access token, meaning no Joyple login, the call logs at debug level and
        // returns without sending any request.
        if (TextUtils.isEmpty(accessToken)) {
            JoypleLogger.d("%s collectThirdPartyInfo fail : Not Joyple Login", TAG);
            return;
        }

        // The URL is built from whatever account server address is configured at call time, with
        // this path appended.
        String serverUrl = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/collect";
        // auth_type is always 8 here, and authToken is sent as given.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(serverUrl).method(HttpMethod.POST)
                .addHeaders(getAuthorizationHeaders())
                .addParameters("auth_type", 8)
                .addParameters("auth_token", authToken);
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "collectThirdPartyInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d("%s collectThirdPartyInfo fail : [ %d, %s]", TAG, result.getErrorCode(), result.getErrorMessage());
                } else {
                    JoypleLogger.d("collectThirdPartyInfo success!!");
                }
            }
        }));

    }

    private Map<String, String> getAuthorizationHeaders() {
        // The values are passed in this order: client secret, access token, refresh token, and an
        // empty string last. Headers are rebuilt on every call, so they always carry the current
        // tokens.
        String authorization = Request.createAuthorizationHeaderValues(new String[]{ //
                JoypleGameInfoManager.GetInstance().getClientSecret(), //
                TokenManager.getInstance().getAccessToken(), //
                TokenManager.getInstance().getRefreshToken(), ""});

        // Device-Info is sent alongside Authorization with each request built from these headers.
        String deviceInfo = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Device-Info", deviceInfo);

        return headers;
    }
}
