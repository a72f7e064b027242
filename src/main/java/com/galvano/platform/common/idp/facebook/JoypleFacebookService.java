/*
 * Holds one lazily loaded Facebook helper and routes every Facebook call through it. Callback
 * methods (login, autoLogin, Graph requests, dialogs and uploads) call init and reach the helper
 * only from init's callback, reporting init failures to the caller. Logging, activation and
 * permission calls use checkFacebookInit(activity) to attempt init silently. expires,
 * onActivityResult and the getters only check whether a helper is set. _facebookHelper is the only
 * shared state: init sets it before the helper's own init finishes and clears it on any failure.
 */
package com.galvano.platform.common.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

/**
 * Wraps a Facebook helper that is found by reflection, so the SDK runs without the Facebook module
 * present. Calls that reach the helper initialise it first, as login does; if init fails they do
 * nothing, and the getters return "" until init succeeds.
 */
public class JoypleFacebookService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookService.class);

    /**
     * Loaded with Class.forName. The class needs a public no-argument constructor and must
     * implement IFacebookHelper, or getFacebookHelper throws.
     */
    private static final String FACEBOOK_HELPER_PATH = "com.galvano.platform.idp.facebook.FacebookImpl";

    /**
     * Null until init loads a helper, and null again after a failed init. It is non-null from the
     * moment loading succeeds, even while the helper's own init is still running.
     */
    private IFacebookHelper _facebookHelper;

    private static final class JoypleFacebookHolder
    {
        public static final JoypleFacebookService instance = new JoypleFacebookService();
    }

    public static JoypleFacebookService getInstance()
    {
        return JoypleFacebookHolder.instance;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private JoypleFacebookService(){

    }

    public void init(final Activity activity, final IJoypleResultCallback<Void> callback){
        // Any set helper counts as ready, so repeat calls report success at once without running
        // the helper's init again.
        if(checkFacebookInit()){
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try{
            // Assigned before the helper's init runs, which is why a pending init already counts
            // as set.
            _facebookHelper = getFacebookHelper();
            _facebookHelper.init(activity, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    if(!result.isSuccess()){
                        // Cleared so the next call loads and initialises a fresh helper; the
                        // helper's failure result is passed on unchanged.
                        _facebookHelper = null;
                        callback.onResult(result);
                        return;
                    }

                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        }catch (Exception ex){
            // Reached when reflection fails (class absent, no public no-argument constructor,
            // wrong type) or when the helper's init throws synchronously. All of these cases are
            // reported as -515.
            _facebookHelper = null;

            JoypleLogger.d(TAG + "Not Found JoypleFacebook.jar!");
            callback.onResult(JoypleResult.GetFailResult(-515, "Not Found JoypleFacebook.jar!"));
        }
    }

    public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback){
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }

                // Runs only after init succeeded, and the caller's callback goes straight to the
                // helper.
                _facebookHelper.autoLogin(activity, callback);
            }
        });
    }

    public void login(final Activity activity, final IJoypleResultCallback<Void> callback){
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }

                _facebookHelper.login(activity, callback);
            }
        });
    }

    /**
     * Does not trigger init, so with no helper set the call does nothing.
     */
    public void expires(){
        if(checkFacebookInit()){
           _facebookHelper.expires();
        }
    }

    /**
     * Forwarded only to an existing helper; activity results that arrive while no helper is set
     * are dropped.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if(checkFacebookInit()){
            _facebookHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public String getfacebookUserID()
    {
        return checkFacebookInit() ? _facebookHelper.getfacebookUserID() : "";
    }


    public String getFacebookAccessToken()
    {
        return checkFacebookInit() ? _facebookHelper.getFacebookAccessToken() : "";
    }

    public String getFacebookEmail(){
        return checkFacebookInit() ? _facebookHelper.getFacebookEmail() : "";    }


    public void setIsDebugEnabled(boolean isDebug)
    {
       if(checkFacebookInit(null)){
           _facebookHelper.setIsDebugEnabled(isDebug);
       }
    }

    public void activateApp(final Activity activity, final String appId)
    {
        if(checkFacebookInit(activity)){
            _facebookHelper.activateApp(activity, appId);
        }
    }

    /**
     * The public overloads fill absent values with null, and the private overload below does the
     * work.
     */
    public void logEventWithType(final Activity activity, final String eventName)
    {
        logEventWithType(activity, eventName, null, null);
    }

    public void logEventWithType(final Activity activity, final String eventName, double valueToSum)
    {
        // Double.valueOf makes the argument a Double, which matches the private overload without
        // unboxing. Overload resolution therefore picks that overload rather than this method
        // calling itself.
        logEventWithType(activity, eventName, Double.valueOf(valueToSum), null);
    }

    public void logEventWithType(final Activity activity, final String eventName, Bundle parameters)
    {
        logEventWithType(activity, eventName, null, parameters);
    }

    public void logEventWithType(final Activity activity, final String eventName, double valueToSum, Bundle parameters)
    {
        logEventWithType(activity, eventName, Double.valueOf(valueToSum), parameters);
    }

    private void logEventWithType(final Activity activity, final String eventName, Double valueToSum, Bundle parameters)
    {
        // Init is attempted first. If no helper is set afterwards, the event is dropped with no
        // error reported.
        if(checkFacebookInit(activity)){
            _facebookHelper.logEventWithType(activity, eventName, valueToSum, parameters);
        }
    }

    public void logPurchaseWithType(final Activity activity, BigDecimal purchaseAmount, Currency currency)
    {
        logPurchaseWithType(activity, purchaseAmount, currency, null);
    }

    public void logPurchaseWithType(final Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters)
    {
        if(checkFacebookInit(activity)){
            _facebookHelper.logPurchaseWithType(activity, purchaseAmount, currency, parameters);
        }
    }

    public void addPermissions(final Activity activity, ArrayList<String> permissions)
    {
        if(checkFacebookInit(activity)){
            _facebookHelper.addPermissions(activity, permissions);
        }
    }

    public void executeGraphRequest(final Activity activity, final String graphPath, final IJoypleResultCallback<JSONObject> callback){
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(!result.isSuccess()){
                    // The init failure is re-typed from Void to JSONObject so it fits the Graph
                    // callback.
                    callback.onResult(JoypleResult.<Void, JSONObject>GetFailResult(result));
                    return;
                }

                _facebookHelper.executeGraphRequest(activity, graphPath, callback);
            }
        });
    }

    public void openFriendFinderDialog(final Activity activity, final IJoypleResultCallback<Void> callback){
        // The lambda reads _facebookHelper when init reports success, not when this method runs.
        callAfterInit(activity, callback, () -> _facebookHelper.openFriendFinderDialog(activity, callback));
    }

    public void uploadImageToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback){
        callAfterInit(activity, callback, () -> _facebookHelper.uploadImageToMediaLibrary(activity, callback));
    }

    public void uploadVideoToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback){
        callAfterInit(activity, callback, () -> _facebookHelper.uploadVideoToMediaLibrary(activity, callback));
    }

    /**
     * Makes the call once init succeeds, as login does; a failed init result goes to the callback
     * unchanged.
     */
    private void callAfterInit(final Activity activity, final IJoypleResultCallback<Void> callback, final Runnable call){
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }

                call.run();
            }
        });
    }

    /**
     * Initialises the helper on first use, as login does. A helper whose init is still pending
     * already counts as set; a failed init leaves it unset, and the call is dropped.
     */
    private boolean checkFacebookInit(final Activity activity){
        // The empty callback discards init's result. Success is judged only by whether the field
        // is set once init returns.
        init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
            }
        });

        return checkFacebookInit();
    }

    private boolean checkFacebookInit(){
        if(_facebookHelper == null){
            return false;
        }

        return true;
    }


    /**
     * Reflection and ClassCastException failures propagate from here, and init catches every one
     * of them.
     */
    private IFacebookHelper getFacebookHelper() throws Exception{
        Class<?> clazz = Class.forName(FACEBOOK_HELPER_PATH);
        Constructor<?> cons = clazz.getConstructor();

        return (IFacebookHelper) cons.newInstance();
    }
}
