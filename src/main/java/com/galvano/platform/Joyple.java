package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.googlepc.GoogleInputGroup;
import com.galvano.platform.googlepc.JoypleGooglePCService;

import java.util.List;

/**
 * The SDK's static entry points, one nested class per service; each member hands the call to its
 * service.
 */
public class Joyple {

    public static class GooglePC {

        public static boolean IsGooglePC(Activity activity) {
            return JoypleGooglePCService.GetInstance().isGooglePC(activity);
        }

        public static void SetInputKeyMapping(Activity activity, List<GoogleInputGroup> keyGroups) {
            JoypleGooglePCService.GetInstance().setInputKeyMapping(activity, keyGroups);
        }
    }

    public static class User {

        public static void RequestProfile(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.account.model.JoypleProfile> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestProfile(activity, callback);
        }

        public static void RequestProfileUserInfoServices(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.account.model.JoypleProfile> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestProfileUserInfoServices(activity, callback);
        }

        public static com.galvano.platform.account.model.JoypleProfile GetProfile() {
            return com.galvano.platform.user.JoypleUserImpl.GetInstance().GetProfile();
        }

        public static com.galvano.platform.account.model.JoypleUser GetLocalUser() {
            return com.galvano.platform.user.JoypleUserImpl.GetInstance().GetLocalUser();
        }

        public static void RequestFriends(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.account.model.JoypleFriends> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestFriends(activity, callback);
        }

        public static void RequestAddFriends(Activity activity, int targetUserKey, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestAddFriends(activity, targetUserKey, callback);
        }

        public static void RequestUpdateFriendsStatus(Activity activity, int targetUserKey, int status, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestUpdateFriendsStatus(activity, targetUserKey, status, callback);
        }

        public static void RequestSearchedUsers(Activity activity, String nickname, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.account.model.JoypleUsers> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestSearchedUsers(activity, nickname, callback);
        }

        public static void RequestInvitedUserCount(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<org.json.JSONObject> callback) {
            com.galvano.platform.user.JoypleUserImpl.GetInstance().RequestInvitedUserCount(activity, callback);
        }
    }


    public static class Facebook {

        public static void SetIsDebugEnabled(boolean isDebug) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().setIsDebugEnabled(isDebug);
        }

        public static void ActivateApp(Activity activity, String appId) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().activateApp(activity, appId);
        }

        public static void LogPurchaseWithType(Activity activity, java.math.BigDecimal purchaseAmount, java.util.Currency currency, android.os.Bundle parameters) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().logPurchaseWithType(activity, purchaseAmount, currency, parameters);
        }

        public static void LogEventWithType(Activity activity, String eventName, android.os.Bundle parameters) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().logEventWithType(activity, eventName, parameters);
        }

        public static void LogEventWithType(Activity activity, String eventName, double valueToSum, android.os.Bundle parameters) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().logEventWithType(activity, eventName, valueToSum, parameters);
        }

        public static void AddPermissions(Activity activity, java.util.ArrayList<String> permissions) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().addPermissions(activity, permissions);
        }

        public static void ExecuteGraphRequest(Activity activity, String graphPath, com.galvano.platform.common.core.IJoypleResultCallback<org.json.JSONObject> callback) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().executeGraphRequest(activity, graphPath, callback);
        }

        public static void OpenFriendFinderDialog(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().openFriendFinderDialog(activity, callback);
        }

        public static void UploadImageToMediaLibrary(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().uploadImageToMediaLibrary(activity, callback);
        }

        public static void UploadVideoToMediaLibrary(Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.common.idp.facebook.JoypleFacebookService.getInstance().uploadVideoToMediaLibrary(activity, callback);
        }
    }

    public static class Billing {

        public static void Init(android.app.Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().init(activity, callback);
        }

        public static void Init(android.app.Activity activity, String countryCode, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().init(activity, countryCode, callback);
        }

        public static void QueryInventory(boolean isSubscription, java.util.List<String> productIds,
                                          com.galvano.platform.common.core.IJoypleResultCallback<java.util.List<com.galvano.platform.billing.model.item.info.AItemInfo>> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().queryInventory(isSubscription, productIds, callback);
        }

        public static void BuyItem(android.app.Activity activity, boolean isSubscription, String productId, int productPrice, String productName,
                                   String developePayload, com.galvano.platform.common.core.IJoypleResultCallback<String> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().buyItem(activity, isSubscription, productId, productPrice, productName, developePayload, callback);
        }

        public static void BuyItemWithExternalPurchase(android.app.Activity activity, String productId, String developePayload,
                                                       com.galvano.platform.common.core.IJoypleResultCallback<String> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().buyItemWithExternalPurchase(activity, productId, developePayload, callback);
        }

        public static void RestoreItems(android.app.Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.billing.model.RestoreItemInfo> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().restoreItems(activity, callback);
        }

        public static void RestoreItemsWithHistory(android.app.Activity activity, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.billing.model.RestoreItemInfo> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().restoreItemsWithHistory(activity, callback);
        }

        public static void RestoreSubscriptionItems(com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.billing.model.RestoreItemInfo> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().restoreSubscriptionItems(callback);
        }

        public static void RequestSubscriptions(com.galvano.platform.common.core.IJoypleResultCallback<java.util.List<com.galvano.platform.billing.model.SubscriptionInfo>> callback) {
            com.galvano.platform.billing.JoypleBillingService.GetInstance().requestSubscriptions(callback);
        }
    }

    public static class IAA {

        public static void Init(Activity activity, com.galvano.platform.iaa.EAdNetworkType adNetworkType, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.iaa.JoypleIAAService.GetInstance().init(activity, adNetworkType, callback);
        }

        public static void SetVolume(float volume) {
            com.galvano.platform.iaa.JoypleIAAService.GetInstance().setVolume(volume);
        }

        public static void SetTestMode(boolean isTestMode) {
            com.galvano.platform.iaa.JoypleIAAService.GetInstance().setTestMode(isTestMode);
        }

        public static void LoadRewardedAd(Activity activity, String unitId, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.iaa.JoypleRewardedAd> callback) {
            com.galvano.platform.iaa.JoypleIAAService.GetInstance().loadRewardedAd(activity, unitId, callback);
        }
    }

    public static class Message {

        public static void SetFcmSenderId(Activity activity, String senderId) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().SetFcmSenderId(activity, senderId);
        }

        public static void SetNotificationIconStyle(android.content.Context context, String smallIconName, String largeIconName) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().SetNotificationIconStyle(context, smallIconName, largeIconName);
        }

        public static com.galvano.platform.message.model.RegistrationID GetRegistrationID() {
            return com.galvano.platform.message.JoypleMessageService.GetInstance().GetRegistrationID();
        }

        public static void RequestRegisterPushToken(Activity activity, String userKey, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().RequestRegisterPushToken(activity, userKey, callback);
        }

        public static void RequestRegisterPushToken(Activity activity, String userKey, String pushToken, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().RequestRegisterPushToken(activity, userKey, pushToken, callback);
        }

        public static void RequestUpdatePushStatus(com.galvano.platform.message.model.PushStatus status, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().RequestUpdatePushStatus(status, callback);
        }

        public static void RequestPushStatus(com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.message.model.PushStatus> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().RequestPushStatus(callback);
        }

        public static void RequestSendMessage(String userKeyList, String title, String body, com.galvano.platform.common.core.IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().RequestSendMessage(userKeyList, title, body, callback);
        }

        public static void UpdateAdPushStatus(Activity activity, boolean isShowToast, com.galvano.platform.message.model.PushStatus status, com.galvano.platform.common.core.IJoypleResultCallback<com.galvano.platform.message.model.AdPushInfo> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().UpdateAdPushStatus(activity, isShowToast, status, callback);
        }

        public static void SendLocalPush(android.content.Context context, int localPushEventId, boolean alwaysIsShown, long delaySec, String title, String body) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().SendLocalPush(context, localPushEventId, alwaysIsShown, delaySec, title, body);
        }

        public static void CancelLocalPush(android.content.Context context, int localPushEventId) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().CancelLocalPush(context, localPushEventId);
        }

        public static void CancelAlllocalPush(android.content.Context context) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().CancelAlllocalPush(context);
        }
    }
}
