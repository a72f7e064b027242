/*
 * Gives the SDK's services static entry points, grouped in nested classes by service; each method
 * fetches its service's shared instance on every call and passes its arguments on unchanged,
 * holding no state of its own. Methods with a return value return the service's answer directly,
 * while the others report back, where they take one, through an IJoypleResultCallback. UnityHost
 * can reach only those members whose parameters are all text, numbers or booleans, naming the
 * nested class in binary form such as com.galvano.platform.Joyple$IAA.
 */
package com.galvano.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.idp.facebook.JoypleFacebookService;
import com.galvano.platform.googlepc.GoogleInputGroup;
import com.galvano.platform.googlepc.JoypleGooglePCService;
import com.galvano.platform.iaa.EAdNetworkType;
import com.galvano.platform.iaa.JoypleIAAService;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.user.JoypleUserImpl;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * The SDK's static entry points, one nested class per service; each member hands the call to its
 * service.
 */
public class Joyple {

    /**
     * Both calls go to JoypleGooglePCService with the activity passed through; IsGooglePC returns
     * its boolean directly rather than through a callback.
     */
    public static class GooglePC {

        public static boolean IsGooglePC(Activity activity) {
            return JoypleGooglePCService.GetInstance().isGooglePC(activity);
        }

        public static void SetInputKeyMapping(Activity activity, List<GoogleInputGroup> keyGroups) {
            JoypleGooglePCService.GetInstance().setInputKeyMapping(activity, keyGroups);
        }
    }

    /**
     * RequestProfile answers through its callback, while GetLocalUser returns whatever
     * JoypleUserImpl gives at the moment of the call, with no request made here.
     */
    public static class User {

        public static void RequestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
            JoypleUserImpl.GetInstance().RequestProfile(activity, callback);
        }

        public static JoypleUser GetLocalUser() {
            return JoypleUserImpl.GetInstance().GetLocalUser();
        }
    }


    /**
     * Unlike the other groups, this one reaches its service through getInstance();
     * SetIsDebugEnabled is the only member here UnityHost can invoke, since its one parameter is a
     * boolean and every other member needs an Activity.
     */
    public static class Facebook {

        public static void SetIsDebugEnabled(boolean isDebug) {
            JoypleFacebookService.getInstance().setIsDebugEnabled(isDebug);
        }

        public static void ActivateApp(Activity activity, String appId) {
            JoypleFacebookService.getInstance().activateApp(activity, appId);
        }

        /**
         * The amount stays a BigDecimal and the currency a java.util.Currency all the way to the
         * service, so no rounding or currency-code parsing happens at this level.
         */
        public static void LogPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
            JoypleFacebookService.getInstance().logPurchaseWithType(activity, purchaseAmount, currency, parameters);
        }

        /**
         * Two overloads share this name: this one sends no value, the next adds valueToSum; Java
         * picks between them by the argument list at compile time.
         */
        public static void LogEventWithType(Activity activity, String eventName, Bundle parameters) {
            JoypleFacebookService.getInstance().logEventWithType(activity, eventName, parameters);
        }

        public static void LogEventWithType(Activity activity, String eventName, double valueToSum, Bundle parameters) {
            JoypleFacebookService.getInstance().logEventWithType(activity, eventName, valueToSum, parameters);
        }

        /**
         * Takes an ArrayList rather than a List, so callers holding another List type must copy it
         * into an ArrayList first.
         */
        public static void AddPermissions(Activity activity, ArrayList<String> permissions) {
            JoypleFacebookService.getInstance().addPermissions(activity, permissions);
        }

        public static void ExecuteGraphRequest(Activity activity, String graphPath, IJoypleResultCallback<JSONObject> callback) {
            JoypleFacebookService.getInstance().executeGraphRequest(activity, graphPath, callback);
        }

        public static void OpenFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleFacebookService.getInstance().openFriendFinderDialog(activity, callback);
        }

        public static void UploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleFacebookService.getInstance().uploadImageToMediaLibrary(activity, callback);
        }

        public static void UploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleFacebookService.getInstance().uploadVideoToMediaLibrary(activity, callback);
        }
    }

    /**
     * Each Billing member forwards to JoypleBillingService; none of them checks here that Init has
     * run first.
     */
    public static class Billing {

        public static void Init(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleBillingService.GetInstance().init(activity, callback);
        }

        /**
         * Same as the two-argument Init but also passes a country code, left as given, to the
         * service.
         */
        public static void Init(Activity activity, String countryCode, IJoypleResultCallback<Void> callback) {
            JoypleBillingService.GetInstance().init(activity, countryCode, callback);
        }

        /**
         * isSubscription and the product ids go through as given; the callback receives a list of
         * AItemInfo.
         */
        public static void QueryInventory(boolean isSubscription, List<String> productIds,
                                          IJoypleResultCallback<List<AItemInfo>> callback) {
            JoypleBillingService.GetInstance().queryInventory(isSubscription, productIds, callback);
        }

        /**
         * productPrice is an int and developePayload a free string, both passed on unchanged with
         * the chosen product id; the callback's String result comes from the service.
         */
        public static void BuyItem(Activity activity, boolean isSubscription, String productId, int productPrice, String productName,
                                   String developePayload, IJoypleResultCallback<String> callback) {
            JoypleBillingService.GetInstance().buyItem(activity, isSubscription, productId, productPrice, productName, developePayload, callback);
        }

        public static void BuyItemWithExternalPurchase(Activity activity, String productId, String developePayload,
                                                       IJoypleResultCallback<String> callback) {
            JoypleBillingService.GetInstance().buyItemWithExternalPurchase(activity, productId, developePayload, callback);
        }

        public static void RestoreItems(Activity activity, IJoypleResultCallback<RestoreItemInfo> callback) {
            JoypleBillingService.GetInstance().restoreItems(activity, callback);
        }

        public static void RestoreItemsWithHistory(Activity activity, IJoypleResultCallback<RestoreItemInfo> callback) {
            JoypleBillingService.GetInstance().restoreItemsWithHistory(activity, callback);
        }

        public static void RestoreSubscriptionItems(IJoypleResultCallback<RestoreItemInfo> callback) {
            JoypleBillingService.GetInstance().restoreSubscriptionItems(callback);
        }

        public static void RequestSubscriptions(IJoypleResultCallback<List<SubscriptionInfo>> callback) {
            JoypleBillingService.GetInstance().requestSubscriptions(callback);
        }
    }

    /**
     * SetVolume(float) and SetTestMode(boolean) are the members here whose parameters UnityHost
     * can convert, so a calls-file line such as "com.galvano.platform.Joyple$IAA SetVolume 0.5"
     * reaches SetVolume with 0.5f and prints "= void".
     */
    public static class IAA {

        public static void Init(Activity activity, EAdNetworkType adNetworkType, IJoypleResultCallback<Void> callback) {
            JoypleIAAService.GetInstance().init(activity, adNetworkType, callback);
        }

        public static void SetVolume(float volume) {
            JoypleIAAService.GetInstance().setVolume(volume);
        }

        public static void SetTestMode(boolean isTestMode) {
            JoypleIAAService.GetInstance().setTestMode(isTestMode);
        }

        /**
         * The loaded ad comes back as a JoypleRewardedAd in the callback, not as a return value.
         */
        public static void LoadRewardedAd(Activity activity, String unitId, IJoypleResultCallback<JoypleRewardedAd> callback) {
            JoypleIAAService.GetInstance().loadRewardedAd(activity, unitId, callback);
        }
    }

    /**
     * Four members take a Context instead of an Activity (icon style and the three local-push
     * calls); of the rest, some take an Activity and some neither.
     */
    public static class Message {

        public static void SetFcmSenderId(Activity activity, String senderId) {
            JoypleMessageService.GetInstance().SetFcmSenderId(activity, senderId);
        }

        public static void SetNotificationIconStyle(Context context, String smallIconName, String largeIconName) {
            JoypleMessageService.GetInstance().SetNotificationIconStyle(context, smallIconName, largeIconName);
        }

        public static RegistrationID GetRegistrationID() {
            return JoypleMessageService.GetInstance().GetRegistrationID();
        }

        /**
         * Two overloads: this one sends no token of its own, the next passes an explicit pushToken
         * alongside the user key.
         */
        public static void RequestRegisterPushToken(Activity activity, String userKey, IJoypleResultCallback<Void> callback) {
            JoypleMessageService.GetInstance().RequestRegisterPushToken(activity, userKey, callback);
        }

        public static void RequestRegisterPushToken(Activity activity, String userKey, String pushToken, IJoypleResultCallback<Void> callback) {
            JoypleMessageService.GetInstance().RequestRegisterPushToken(activity, userKey, pushToken, callback);
        }

        public static void RequestUpdatePushStatus(PushStatus status, IJoypleResultCallback<Void> callback) {
            JoypleMessageService.GetInstance().RequestUpdatePushStatus(status, callback);
        }

        public static void RequestPushStatus(IJoypleResultCallback<PushStatus> callback) {
            JoypleMessageService.GetInstance().RequestPushStatus(callback);
        }

        /**
         * userKeyList is one String, handed over as it is; how it is split into keys is up to the
         * service.
         */
        public static void RequestSendMessage(String userKeyList, String title, String body, IJoypleResultCallback<Void> callback) {
            JoypleMessageService.GetInstance().RequestSendMessage(userKeyList, title, body, callback);
        }

        public static void UpdateAdPushStatus(Activity activity, boolean isShowToast, PushStatus status, IJoypleResultCallback<AdPushInfo> callback) {
            JoypleMessageService.GetInstance().UpdateAdPushStatus(activity, isShowToast, status, callback);
        }

        /**
         * The event id, the delay and the alwaysIsShown flag go through unchanged; CancelLocalPush
         * takes an int event id of the same kind.
         */
        public static void SendLocalPush(Context context, int localPushEventId, boolean alwaysIsShown, long delaySec, String title, String body) {
            JoypleMessageService.GetInstance().SendLocalPush(context, localPushEventId, alwaysIsShown, delaySec, title, body);
        }

        public static void CancelLocalPush(Context context, int localPushEventId) {
            JoypleMessageService.GetInstance().CancelLocalPush(context, localPushEventId);
        }

        public static void CancelAlllocalPush(Context context) {
            JoypleMessageService.GetInstance().CancelAlllocalPush(context);
        }
    }
}
