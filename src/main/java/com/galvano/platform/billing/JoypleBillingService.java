/*
 * Runs the store side of billing for the logged-in user and joins it with the bill server through
 * JoypleIabAPI. init must succeed first: it fetches the market info, builds the store service with
 * BillingUtils and keeps it in mService only once it has started, and every later call tests
 * mService, mostly through checkBilling. A purchase goes from payment key request to store
 * purchase, then a local save of payment key and order id, then saveReceipt, which saves the
 * receipt and consumes the purchase. Each restore method ends in restoreCallback, which wraps the
 * bill server's answer in a RestoreItemInfo.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing of the current SDK, behind Joyple.Billing: the market's store service, started by init,
 * and the purchase flows that join it with the bill server (payment key, receipt, restore).
 */
public class JoypleBillingService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingService.class);

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first GetInstance call, with no explicit
     * locking.
     */
    private static final class JoypleBillingServiceHolder {
        static final JoypleBillingService INSTANCE = new JoypleBillingService();
    }

    public static JoypleBillingService GetInstance() {
        return JoypleBillingServiceHolder.INSTANCE;
    }

    /**
     * Set by init only after the store service has started and cleared by stopService; while null,
     * billing calls fail.
     */
    private IIabService mService;

    /**
     * Asks the bill server for the market's info, then builds and starts the market's store service.
     */
    public void init(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleIabAPI.requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A failure at any of the three steps reaches the callback retyped by
                // GetFailResult, and the later steps are skipped.
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // The market info JSON from the bill server decides which store service is built;
                // nothing is kept if building fails.
                JoypleResult<IIabService> serviceResult = BillingUtils.CreateIabServe(activity, result.getContent());
                if (!serviceResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(serviceResult));
                    return;
                }

                final IIabService service = serviceResult.getContent();
                service.startIabService(new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> startResult) {
                        if (startResult.isSuccess()) {
                            // Assigned only on success, so a failed start leaves mService as it
                            // was; the caller hears startResult either way.
                            mService = service;
                        }
                        callback.onResult(startResult);
                    }
                });
            }
        });
    }

    /**
     * The country code is not used by the store services.
     */
    public void init(Activity activity, String countryCode, IJoypleResultCallback<Void> callback) {
        // Delegates unchanged; countryCode is dropped.
        init(activity, callback);
    }

    public void queryInventory(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        // Unlike checkBilling this only tests mService; the failure is built from the same check
        // run with null.
        if (mService == null) {
            callback.onResult(JoypleResult.GetFailResult(BillingUtils.CheckDefaultBilling(null)));
            return;
        }
        // The callback goes to the store service as is, so its result is not changed here.
        mService.requestItemDetails(isSubscription, productIds, callback);
    }

    /**
     * Payment key from the bill server, the store's purchase flow, then the receipt saved and the
     * purchase consumed; the callback gets the payment key.
     */
    public void buyItem(final Activity activity, boolean isSubscription, String productId, int productPrice, String productName,
                        String developePayload, final IJoypleResultCallback<String> callback) {
        if (!checkBilling(callback)) {
            return;
        }

        // Captured so every callback of this flow uses the service it started with, even if
        // stopService or init changes mService meanwhile.
        final IIabService service = mService;
        // isSubscription picks "subs" or "inapp"; "subs" is the value ARequestItem.isSubscription
        // tests for.
        final ARequestItem requestItem = ARequestItem.createInAppItem(Profile.getLoginUserKey(), isSubscription ? "subs" : "inapp",
                productId, productPrice, productName, developePayload);

        // The bill server issues the payment key here; a failure ends the flow before the store's
        // purchase flow opens.
        JoypleIabAPI.requestPaymentIabToken(requestItem, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> tokenResult) {
                if (!tokenResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(tokenResult));
                    return;
                }

                service.buyItem(activity, requestItem, null, new IJoypleResultCallback<APurchase>() {
                    @Override
                    public void onResult(JoypleResult<APurchase> purchaseResult) {
                        // A failed store purchase stops here, before anything is saved locally.
                        if (!purchaseResult.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(purchaseResult));
                            return;
                        }

                        final APurchase purchase = purchaseResult.getContent();
                        // Saved before the receipt request, so the pair is kept even when saving
                        // the receipt fails; RestoreItemInfo later looks order ids up by payment
                        // key through BillingUtils.GetLocalPayInfo.
                        BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                        saveReceipt(service, purchase, new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> receiptResult) {
                                // Success carries the purchase's payment key; a receipt failure is
                                // retyped from Void to String for the caller.
                                callback.onResult(receiptResult.isSuccess() ? JoypleResult.GetSuccessResult(purchase.getPaymentKey())
                                        : JoypleResult.<Void, String>GetFailResult(receiptResult));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Registers an owned purchase made outside the SDK, as found by the last restore.
     */
    public void buyItemWithExternalPurchase(final Activity activity, String productId, String developePayload, final IJoypleResultCallback<String> callback) {
        if (!checkBilling(callback)) {
            return;
        }

        // No payment key request and no receipt here: the store service registers the purchase,
        // and only the local save follows.
        mService.buyItemWithExternalPayment(productId, Profile.getLoginUserKey(), developePayload, new IJoypleResultCallback<APurchase>() {
            @Override
            public void onResult(JoypleResult<APurchase> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                APurchase purchase = result.getContent();
                BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
            }
        });
    }

    /**
     * Finishes the owned purchases that carry a payment key (receipt saved, consumed), one after the
     * other on a worker thread, then asks the bill server which payments it restored.
     */
    public void restoreItems(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        if (!checkBilling(callback)) {
            return;
        }

        // Captured, with the user key, before the worker starts, so a logout or stopService during
        // the restore does not change what it uses.
        final IIabService service = mService;
        final String userKey = Profile.getLoginUserKey();
        // Runs off the caller's thread because the loop below blocks on a latch for each purchase.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                service.requestPurchase(new IJoypleResultCallback<IabInventory>() {
                    @Override
                    public void onResult(final JoypleResult<IabInventory> inventoryResult) {
                        if (!inventoryResult.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(inventoryResult));
                            return;
                        }
                        // Only purchases with a payment key get a receipt here; the external ones
                        // are only reported through restoreCallback.
                        for (APurchase purchase : inventoryResult.getContent().getPurchases()) {
                            // One latch per purchase makes the receipts run strictly one after
                            // another; the receipt result is ignored, only its arrival counts.
                            final CountDownLatch latch = new CountDownLatch(1);
                            saveReceipt(service, purchase, new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> result) {
                                    latch.countDown();
                                }
                            });
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                // On interruption the loop moves on to the next purchase without
                                // waiting for this one's receipt.
                                JoypleLogger.w(TAG + "restoreItems interrupted");
                            }
                        }

                        // Runs after every purchase has been handled, whatever its receipt result;
                        // the inventory is passed so its external purchases reach RestoreItemInfo.
                        JoypleIabAPI.requestPaymentFailRestore(userKey,
                                restoreCallback(activity, inventoryResult.getContent(), callback));
                    }
                });
            }
        });
    }

    /**
     * Sends the store's purchase history to the bill server, which restores the payments it finds.
     */
    public void restoreItemsWithHistory(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        if (!checkBilling(callback)) {
            return;
        }

        // Read before the asynchronous history request, so the restore is for the user logged in
        // when it began.
        final String userKey = Profile.getLoginUserKey();
        mService.requestPurchaseHistory(new IJoypleResultCallback<List<APurchase>>() {
            @Override
            public void onResult(JoypleResult<List<APurchase>> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // Each original JSON is parsed back into an object so the array holds objects, not
                // strings; one that does not parse is logged and left out, and the rest are still
                // sent.
                JSONArray purchases = new JSONArray();
                for (APurchase purchase : result.getContent()) {
                    try {
                        purchases.put(new JSONObject(purchase.getOriginalJson()));
                    } catch (JSONException e) {
                        JoypleLogger.w(TAG + "history purchase skipped: " + purchase.getOriginalJson());
                    }
                }
                // No inventory is passed, so the RestoreItemInfo lists no external product ids.
                JoypleIabAPI.requestPurchaseHistoryRestoreNew(userKey, purchases.toString(), restoreCallback(activity, null, callback));
            }
        });
    }

    public void restoreSubscriptionItems(IJoypleResultCallback<RestoreItemInfo> callback) {
        if (!checkBilling(callback)) {
            return;
        }
        // With no activity given, the context from DeviceUtilsManager is used to look up the
        // locally saved order ids.
        JoypleIabAPI.requestSubscriptionItemsRestore(Profile.getLoginUserKey(),
                restoreCallback(DeviceUtilsManager.GetInstance().getContext(), null, callback));
    }

    public void requestSubscriptions(final IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        if (!checkBilling(callback)) {
            return;
        }
        JoypleIabAPI.requestSubscriptions(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                List<SubscriptionInfo> subscriptions = new ArrayList<>();
                // A missing "subscriptions" array gives an empty list, not a failure; e.g. {}
                // gives [].
                JSONArray array = result.getContent().optJSONArray("subscriptions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // goes into SubscriptionInfo as is.
                    subscriptions.add(new SubscriptionInfo(array.optJSONObject(i)));
                }
                callback.onResult(JoypleResult.GetSuccessResult(subscriptions));
            }
        });
    }

    /**
     * Ends the store connection; billing calls then need init again.
     */
    public void stopService() {
        if (mService != null) {
            // Nulling mService makes checkBilling and handleActivityResult fail until init
            // succeeds again.
            mService.stopIabService();
            mService = null;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false when no service is started, so the caller can handle the result itself.
        return mService != null && mService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the receipt; the purchase is consumed when it was saved, or when the error says it never
     * will be, and the callback hears the receipt's result after that.
     */
    private void saveReceipt(final IIabService service, final APurchase purchase, final IJoypleResultCallback<Void> callback) {
        JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(final JoypleResult<JSONObject> result) {
                // Computed once so the early return and the consume path report the same receipt
                // result.
                final JoypleResult<Void> receiptResult = result.isSuccess() ? JoypleResult.GetSuccessResult()
                        : JoypleResult.<JSONObject, Void>GetFailResult(result);
                // A failure whose error code IsConsume rejects leaves the purchase unconsumed, so
                // it stays owned in the store for a later restore.
                if (!result.isSuccess() && !BillingUtils.IsConsume(result.getErrorCode())) {
                    callback.onResult(receiptResult);
                    return;
                }
                // The consume result is not passed on: a saved receipt whose consume fails still
                // reports success.
                service.consume(purchase, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> consumeResult) {
                        callback.onResult(receiptResult);
                    }
                });
            }
        });
    }

    /**
     * Whether the store service is started and a user logged in; if not, the callback hears why.
     */
    private <T> boolean checkBilling(IJoypleResultCallback<T> callback) {
        // The callback has already heard the failure when this returns false, so callers only need
        // to return.
        JoypleResult<Void> check = BillingUtils.CheckDefaultBilling(mService);
        if (!check.isSuccess()) {
            callback.onResult(JoypleResult.<Void, T>GetFailResult(check));
        }
        return check.isSuccess();
    }

    /**
     * context serves the local order id lookups; inventory is null for the restores that do not
     * read the store's owned purchases.
     */
    private IJoypleResultCallback<JSONObject> restoreCallback(final Context context, final IabInventory inventory,
                                                              final IJoypleResultCallback<RestoreItemInfo> callback) {
        return new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                // With inventory null, RestoreItemInfo gets null and writes an empty external
                // product id list.
                callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo(context, result.getContent(),
                        inventory == null ? null : inventory.getExternalPurchases())));
            }
        };
    }
}
