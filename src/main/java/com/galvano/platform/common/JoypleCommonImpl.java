/*
 * Exposes the common SDK features as one facade with no instance fields: almost every method
 * forwards to a manager singleton (game info, policy, notice, maintenance, server, web view,
 * device utilities) or to the account core. Initialize rejects an empty client secret, sets the
 * log level, then initialises the log, game-info, device, language and loading managers in that
 * order. Two calls add work of their own. RequestJoypleServiceUrl follows a successful server-info
 * lookup with crypt-info and nation requests. CheckUserPolicy copies the required-policy agreement
 * into the account EULA flag before passing the result on.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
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

import java.util.List;

import org.json.JSONObject;

public class JoypleCommonImpl {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleCommonImpl.class);

    /**
     * The JVM builds INSTANCE the first time GetInstance touches this holder, so the facade is
     * created lazily and only once, with no explicit locking.
     */
    private static final class CommonImplHolder
    {
        static final JoypleCommonImpl INSTANCE = new JoypleCommonImpl();
    }

    public static JoypleCommonImpl GetInstance()
    {
        return CommonImplHolder.INSTANCE;
    }

    /**
     * Sets up the SDK from the game's secret, game code, market and log level; the steps run
     * strictly in the order written.
     */
    public void Initialize(final Activity activity, final String clientSecret, final int gameCode, final Market market, final LogLevel logLevel){
        Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.19.1");

        // Checked before anything else, so an empty secret throws before any manager is
        // initialised.
        if(ObjectUtils.isEmpty(clientSecret)){
            throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
        }

        // Set first, so any logging through JoypleLogger during the steps below already uses this
        // level.
        JoypleLogger.setLogLevel(logLevel);

        JoypleLogManager.getInstance().initialize(activity);

        // GetClientSecret, GetGameCode and GetMarket below read from this same manager.
        JoypleGameInfoManager.GetInstance().Initialize(activity, clientSecret, gameCode, market);

        DeviceUtilsManager.getInstance().initialize(activity);
        LanguageDataAdapter.getInstance().initialize();
        JoypleLoadingManager.getInstance().initialize(activity);

        // TAG is joined onto the format string, so the two %s placeholders take the log level and
        // the app key hash.
        JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", logLevel, ApplicationUtils.getKeyHash(activity));
    }

    public void SetLogLevel(final LogLevel logLevel){
        JoypleLogger.setLogLevel(logLevel);
    }

    public void SetAuthProviders(final IIdpAuthInfo... idpAuthInfos){
        Joyple.getInstance().registerAuthProviders(idpAuthInfos);
    }

    /**
     * Each call registers one more wrapper with JoypleStatusManager, and nothing in this class
     * removes it. Every status the manager reports reaches the callback as a success result
     * carrying that status.
     */
    public void SetNativeEventReceiver(final JoypleResultCallback<JoypleStatusManager.Status> callback){
        JoypleStatusManager.getInstance().addStatusCallback(new JoypleStatusManager.StatusCallback() {
            @Override
            public void notityStatus(JoypleStatusManager.Status status) {
                callback.onResult(JoypleResult.getSuccessResult(status));
            }
        });
    }

    /**
     * Fetches the global server info for a branch URL and, on success, starts follow-up lookups
     * before reporting back.
     */
    public void RequestJoypleServiceUrl(final String branchUrl, final JoypleResultCallback<JSONObject> callback){
        // With an empty branch URL, no request is sent and a non-null callback gets fail code -500
        // with "BRANCH_URL_NULL".
        if(ObjectUtils.isEmpty(branchUrl)){
            if(callback != null){ callback.onResult(JoypleResult.getFailResult(-500, "BRANCH_URL_NULL")); }
            return;
        }

        JoypleServerService.requestGlobalServerInfo(branchUrl, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // The crypt-info and IP-to-nation requests start only after a successful lookup
                // and before the caller's callback runs. Their null callbacks mean their outcomes
                // are not reported here.
                if (result.isSuccess()){
                    JoypleGameInfoManager.GetInstance().RequestCrytInfo(null);
                    JoypleGameInfoManager.GetInstance().RequestIpToNation(null);
                }

                // Success and failure both reach the caller unchanged, and a null callback is
                // allowed.
                if(callback != null){ callback.onResult(result); }
            }
        });

    }

    /**
     * Each URL getter reads JoypleServer's current value. In this class, RequestJoypleServiceUrl
     * is the only method that requests server info.
     */
    public String GetAccountServiceURL(){
        return JoypleServer.getInstance().getAccountServerUrl();
    }

    public String GetConentsServiceURL(){
        return JoypleServer.getInstance().getContentServerUrl();
    }

    public String GetBillingServiceURL(){
        return JoypleServer.getInstance().getBillServerUrl();
    }

    public String GetSystemServiceURL(){
        return JoypleServer.getInstance().getCommonServerUrl();
    }

    public String GetMessageServiceURL(){
        return JoypleServer.getInstance().getPushServerUrl();
    }

    public void RequestMaintenanceInfo(final Context context, final JoypleResultCallback<MaintenanceInfo> callback){
        MaintenanceManager.getInstance().requestMaintenanceInfo(context, callback);
    }

    public MaintenanceInfo GetMaintenanceInfo(){
        return MaintenanceManager.getInstance().getMaintenanceInfo();
    }

    /**
     * Delegates to MaintenanceManager's dialog with the caller's activity and callback.
     */
    public void ShowMaintenanceInfoByUi(final Activity activity, final JoypleResultCallback<Void> callback){
        MaintenanceManager.getInstance().showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * Forwards to the game-info manager's SetIgnoreEula, which holds the flag.
     */
    public void SetIgnoreEura(boolean isIgnoreEura){
        JoypleGameInfoManager.GetInstance().SetIgnoreEula(isIgnoreEura);
    }

    public void SetNewPolicyUi(boolean isNewPolicyUi){
        JoypleGameInfoManager.GetInstance().SetNewPolicyUi(isNewPolicyUi);
    }

    public boolean IsEnableNewPolicyUi(){
        return JoypleGameInfoManager.GetInstance().IsEnableNewPolicyUi();
    }

    /**
     * RequestPolicyUrl maps to the policy manager's click-bar request and RequestPolicyInfo to its
     * pop-up request.
     */
    public void RequestPolicyUrl(final Activity activity, final String policyType, final JoypleResultCallback<JSONObject> callback){
        JoyplePolicyManager.GetInstance().RequestClickBarPolicyInfo(activity, policyType, callback);
    }

    public void RequestPolicyInfo(final Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>> callback){
        JoyplePolicyManager.GetInstance().RequestPopUpPolicyInfo(activity, callback);
    }

    public void ShowPolicyUI(final Activity activity, final JoypleResultCallback<List<JoyplePolicyInfo>> callback){
        JoyplePolicyManager.GetInstance().ShowPolicyUI(activity, callback);
    }

    /**
     * Checks the user's policy agreements and updates the account's EULA state from the answer.
     */
    public void CheckUserPolicy(final Activity activity, final JoypleResultCallback<JoypleCheckUserPolicyResult> callback){
        JoyplePolicyManager.GetInstance().CheckUserPolicy(activity, new JoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(final JoypleResult<JoypleCheckUserPolicyResult> result) {
                // On success the EULA flag takes the value of isAgreedRequirePolicy, so it can be
                // set false as well as true. On failure the flag is left as it was.
                if(result.isSuccess()){
                    final boolean isRequire = result.getContent().isAgreedRequirePolicy();
                    Joyple.getInstance().setAllowedEULA(isRequire);
                }

                // The original result, success or failure, is forwarded after the flag update.
                callback.onResult(result);
            }
        });
    }

    public void UpdateUserPolicy(final Activity activity, final List<JoyplePolicyInfo> infos, final JoypleResultCallback<Void> callback){
        JoyplePolicyManager.GetInstance().UpdateUserPolicy(activity, infos, callback);
    }

    public void CheckExistGoogleUser(final JoypleResultCallback<Boolean> callback){
        JoypleServerService.requestExistGoogleUser(callback);
    }

    public void RequestNoticeInfos(final Activity activity, final JoypleResultCallback<JoypleNoticeInfos> callback){
        JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
    }

    /**
     * Category id and csp code pass through unchanged to the notice manager.
     */
    public void RequestNoticeInfosWithUserData(final Activity activity, final int categoryId, final int cspCode, final JoypleResultCallback<JoypleNoticeInfos> callback){
        JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, categoryId, cspCode, callback);
    }

    public void ShowWebview(final Activity activity, final boolean isCloseButton, final String url, final JoypleResultCallback<JoypleWebViewInfo> callback){
        JoypleWebViewManager.getInstance().showWebView(activity, isCloseButton, url, "", callback);
    }

    /**
     * Language, secret, game code, market and the build flags below are all stored in
     * JoypleGameInfoManager, not in this facade.
     */
    public void SetJoypleLanguage(final String language){
        JoypleGameInfoManager.GetInstance().SetJoypleLanguage(language);
    }

    public String GetJoypleLanguage(){
        return JoypleGameInfoManager.GetInstance().GetJoypleLanguage();
    }

    public String GetClientSecret(){
        return JoypleGameInfoManager.GetInstance().GetClientSecret();
    }

    public int GetGameCode(){
        return JoypleGameInfoManager.GetInstance().GetGameCode();
    }

    public Market GetMarket(){
        return JoypleGameInfoManager.GetInstance().GetMarket();
    }

    public void SetOneStoreIapReleaseMode(boolean enable){
        JoypleGameInfoManager.GetInstance().SetOneStoreIapRelease(enable);
    }

    public boolean IsOneStoreIapReleaseMode(){
        return JoypleGameInfoManager.GetInstance().IsOneStoreIapRelease();
    }

    public void SetChinaBuild(boolean isChinaBuild){
        JoypleGameInfoManager.GetInstance().SetChinaBuild(isChinaBuild);
    }

    public boolean IsChinaBuild(){
        return JoypleGameInfoManager.GetInstance().IsChinaBuild();
    }

    public void SetUseChineseRealNameDuplicate(boolean useDuplicate){
        JoypleGameInfoManager.GetInstance().SetUseChineseRealNameDuplicate(useDuplicate);
    }

    /**
     * The device getters call DeviceUtilsManager statically rather than through its getInstance,
     * and the model comes from a static field.
     */
    public String GetDeviceMcc(final Context context){ return DeviceUtilsManager.getMcc(context); }

    public String GetDeviceLanguage(final Context context){
        return DeviceUtilsManager.getDeviceLanguage(context);
    }

    public String GetDeviceId(final Context context){
        return DeviceUtilsManager.getJoypleDeviceId(context);
    }

    public String GetDeviceModel(){
        return DeviceUtilsManager.DEVICE_MODEL;
    }


}
