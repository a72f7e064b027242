/*
 * Static entry points that Unity calls for billing. Each one logs its arguments and forwards the
 * request to Joyple.Billing. In the asynchronous callback it replies to Unity through
 * UnitySendObject with the same callbackId, with status 1 on success and 0 on failure. Some
 * methods build the reply by hand and attach error fields only on failure. Others use
 * CreateDefaultSendObjectBuilder, which always attaches them and sets no log tag. stopService and
 * onActivityResult call JoypleBillingService directly and send nothing to Unity.
 */
package com.galvano.platform.unity.plugin;

import android.content.Intent;

import com.galvano.platform.Joyple;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(BillingPlugin.class);

    /**
     * The reply carries no data, only the status and, on failure, the error code and message,
     * under the method name "Init(callbackId)". The Activity comes from getActivity inherited from
     * UnityCommon.
     */
    public static void Init(final String callbackId) {
        JoypleLogger.v(TAG + "Init ( callbackId : %s)", callbackId);

        Joyple.Billing.Init(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("Init(callbackId)").logTag(TAG);

                if (!result.isSuccess()) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Works like Init(callbackId) but passes countryCode through to the billing init and labels
     * the reply "Init(callbackId, countryCode)".
     */
    public static void Init(final String callbackId, String countryCode) {

        JoypleLogger.v(TAG + "Init ( callbackId : %s, countryCode : %s )", callbackId, countryCode);
        Joyple.Billing.Init(getActivity(), countryCode, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("Init(callbackId, countryCode)").logTag(TAG);

                if(!result.isSuccess()) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * On failure the reply is sent and the method returns early, so getContent is never read. On
     * success the restore info's JSON becomes the reply data.
     */
    public static void RestoreItems(final String callbackId) {

        JoypleLogger.v(TAG + "RestoreItems ( callbackId : %s )", callbackId);
        Joyple.Billing.RestoreItems(getActivity(), new IJoypleResultCallback<RestoreItemInfo>() {
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("RestoreItems(callbackId)").logTag(TAG);

                if (!result.isSuccess()) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());

                    builder.build().SendUnityMessage();
                    return;
                }

                RestoreItemInfo restoreItemInfo = result.getContent();
                builder.responseData(restoreItemInfo.getInfoJson());
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * The default builder keeps the error fields even on success, and data is attached only when
     * the result succeeds. No log tag is set, so SendUnityMessage logs with an empty tag.
     */
    public static void RestoreItemsWithHistory(final String callbackId) {
        JoypleLogger.v(TAG + "RestoreItemsWithHistory ( callbackId : %s )", callbackId);

        Joyple.Billing.RestoreItemsWithHistory(getActivity(), new IJoypleResultCallback<RestoreItemInfo>() {
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreItemsWithHistory(callbackID)", result);

                if (result.isSuccess()) {
                    RestoreItemInfo restoreItemInfo = result.getContent();
                    builder.responseData(restoreItemInfo.getInfoJson());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Unlike the other restore calls, no Activity is passed to the billing layer. The reply
     * follows the same default-builder pattern as RestoreItemsWithHistory.
     */
    public static void RestoreSubscriptionItems(final String callbackId) {

        JoypleLogger.v(TAG + "RestoreSubscriptionItems ( callbackId : %s )", callbackId);

        Joyple.Billing.RestoreSubscriptionItems(new IJoypleResultCallback<RestoreItemInfo>() {
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreSubscriptionItems(callbackID)", result);

                if (result.isSuccess()) {
                    RestoreItemInfo restoreItemInfo = result.getContent();
                    builder.responseData(restoreItemInfo.getInfoJson());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * skuArray is split on commas without trimming, so "a, b" yields "a" and " b", and an empty
     * string yields one empty sku. A null skuArray throws before any billing call is made.
     */
    public static void QueryInventoryItemInfo(final String callbackId, boolean isSubscription, String skuArray) {

        JoypleLogger.v(TAG + "QueryInventoryItemInfo ( callbackId : %s, sku_array : %s )", callbackId, skuArray);
        String[] skus = skuArray.split(",");
        Joyple.Billing.QueryInventory(isSubscription, new ArrayList<>(Arrays.asList(skus)), new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(final JoypleResult<List<AItemInfo>> result) {
                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("QueryInventoryItemInfo(callbackId, skus)").logTag(TAG);

                if (!result.isSuccess()) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());

                    builder.build().SendUnityMessage();
                    return;
                }

                List<AItemInfo> itemList = result.getContent();
                // Items are stored as numbered keys next to a count rather than as a JSON array.
                // For two items the data is {count: 2, item0: …, item1: …}, and an empty list
                // gives only count 0.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("count", itemList.size());
                    int i = 0;
                    for(AItemInfo itemInfo : itemList) {
                        JSONObject itemJson = itemInfo.getItemInfo();
                        JoypleLogger.d(TAG + " item json : " + itemJson.toString());
                        jsonObject.put("item" + i, itemJson);
                        ++i;
                    }

                    builder.responseData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * On success the payment key string is put into a Map under payment_key, which
     * SendUnityMessage merges into the data object. On failure only the error fields are set.
     */
    public static void BuyItem(final String callbackId, String productId, int productPrice, String productName, String developePayload, boolean isSubscription) {

        JoypleLogger.v(TAG + "BuyItem ( callbackId : %s, productId : %s, productPrice : %d, productName : %s, devlopePayload : %s, isSubscription : %s )", callbackId, productId, productPrice, productName, developePayload, isSubscription);

        Joyple.Billing.BuyItem(getActivity(), isSubscription, productId, productPrice, productName, developePayload, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {

                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("BuyItem(callbackId, itemInfo)").logTag(TAG);

                if (result.isSuccess()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("payment_key", result.getContent());
                    builder.responseData(resultMap);
                } else {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Mirrors BuyItem for the external purchase flow and takes only product id and payload. The
     * reply's method name reads "BuyItemWithExternalPayment(callbackId, itemInfo)".
     */
    public static void BuyItemWithExternalPurchase(final String callbackId, String productId, String developePayload) {
        JoypleLogger.v(TAG + "BuyItemWithExternalPurchase ( callbackId : %s, productId : %s, devlopePayload : %s )", callbackId, productId, developePayload);
        Joyple.Billing.BuyItemWithExternalPurchase(getActivity(), productId, developePayload, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                int status = result.isSuccess() ? 1 : 0;
                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, status);
                builder.methodName("BuyItemWithExternalPayment(callbackId, itemInfo)").logTag(TAG);

                if (result.isSuccess()) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("payment_key", result.getContent());
                    builder.responseData(resultMap);
                } else {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * On success each subscription's raw data is collected into a subscriptions array inside the
     * reply data. If that throws, the data is left off and the reply still goes out with status 1
     * from the default builder.
     */
    public static void RequestSubscriptions(final String callbackId) {

        JoypleLogger.v(TAG + "ReqeusetSubscriptions ( callbackId : %s )", callbackId);

        Joyple.Billing.RequestSubscriptions(new IJoypleResultCallback<List<SubscriptionInfo>>() {
            @Override
            public void onResult(JoypleResult<List<SubscriptionInfo>> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeusetSubscriptions(callbackID)", result);

                if (result.isSuccess()) {
                    JSONObject rootObject = new JSONObject();
                    try {
                        JSONArray subscriptions = new JSONArray();
                        for (SubscriptionInfo info : result.getContent()) {
                            subscriptions.put(info.getRawData());
                        }

                        rootObject.put("subscriptions", subscriptions);
                        builder.responseData(rootObject);
                    } catch (JSONException e) {
                    }
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Stops the billing service singleton directly. No callback is involved and Unity gets no
     * reply.
     */
    public static void stopService() {
        JoypleLogger.v(TAG + "stopService()");
        JoypleBillingService.GetInstance().stopService();
    }

    /**
     * Passes the activity result unchanged to the billing service and returns that service's
     * answer to the caller.
     */
    public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return JoypleBillingService.GetInstance().handleActivityResult(requestCode, resultCode, data);
    }
}
