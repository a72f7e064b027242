/*
 * Adapts the Google Play Billing client to the platform's IIabService interface. It connects a
 * BillingClient, looks up product details, launches purchase flows, lists owned purchases and
 * purchase history, and consumes or acknowledges purchases. Most public operations go through
 * executeServiceRequest, which runs the request at once when the connection flag is set and
 * otherwise starts a connection and runs it from onBillingSetupFinished. buyItem parks its request
 * item and callback in two fields that the shared PurchasesUpdatedListener reads when the store
 * reports back, then clears. requestItemDetails fills a SKU cache that buyItem reads, and
 * requestPurchase fills a map of purchases without a payment key that buyItemWithExternalPayment
 * later redeems and removes.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoGoogle;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseGoogle;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one BillingClient built against the Activity given to the constructor, and
 * the fields below are shared between the public methods and the billing listeners.
 */
public class GoogleIabService implements IIabService {
	private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService.class);
	
    private final BillingClient mBillingClient;
    /**
     * Stays -1 until the first onBillingSetupFinished, then holds the latest setup result code,
     * which startIabService reports to its caller.
     */
    private int mBillingClientResponseCode = -1;

    /**
     * Keyed by product ID and filled only by queryPurchasesAsync with purchases whose payment key
     * is empty. Entries are removed by buyItemWithExternalPayment after the receipt is saved, or
     * on an error that BillingUtils.IsConsume accepts.
     */
    private final HashMap<String, ExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();

    /**
     * SKU cache filled by requestItemDetails. Entries are only added, never replaced or removed,
     * so the first details fetched for a SKU stay in use for later buyItem calls.
     */
    private final HashMap<String, SkuDetails> mAvailableItems = new HashMap<>();

    /**
     * Order IDs of purchases that came back PENDING for the active request. An ID is removed only
     * when a later PURCHASED update for that order arrives while some other product's purchase is
     * outstanding.
     */
    private final List<String> mPendingPurchases = new ArrayList<>();

    /**
     * Set to true only by a setup result of OK. Set to false on disconnect or by stopIabService.
     * While it is false, executeServiceRequest reconnects before running a request.
     */
    private boolean mIsServiceConnected;

    /**
     * This field and mRequestItem are set together only by the private buyItem, after
     * launchBillingFlow returns OK. The listener clears both after every final outcome. A second
     * purchase launched before the first reports back overwrites both fields.
     */
    private IJoypleResultCallback<APurchase> mPurchaseCallback;

    private ARequestItem mRequestItem;

    /**
     * Receives every purchase result the store pushes for flows launched through mBillingClient,
     * and completes the request parked by buyItem.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            JoypleLogger.d(TAG + "Google Billing New Flow");
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {

                // An OK result with no purchases returns without calling back, and the parked
                // request stays in place for a later update.
                if (purchases == null || purchases.size() == 0) {
                    return;
                }

                // With no parked request (already answered, or none launched), the update is
                // dropped.
                if (mRequestItem == null) {
                    return;
                }

                try {
                    // Only the first purchase in the list is examined.
                    Purchase purchase = purchases.get(0);
                    JoypleLogger.w(TAG + "purchase data " + purchase.toString());

                    // The product ID comes from the raw purchase JSON. A JSONException here or in
                    // the PurchaseGoogle constructor ends the request with -3502.
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    String productId = json.optString("productId");

                    // An update for a product other than the requested one never completes the
                    // current request. Example: buying A goes pending with order X, then B is
                    // launched; when A arrives as PURCHASED with order X, X is dropped from
                    // mPendingPurchases, BILLING_GOOGLE_PENDING_SUCCESS is posted, and B keeps
                    // waiting.
                    if (!mRequestItem.getProductId().equals(productId)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (mPendingPurchases.contains(purchase.getOrderId())) {
                                mPendingPurchases.remove(purchase.getOrderId());
                                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                            }
                        }
                        return;
                    }

                    // A pending purchase of the requested product is remembered by order ID,
                    // reported as failure -3522, and the request is released so another purchase
                    // can start.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        mPendingPurchases.add(purchase.getOrderId());

                        if (mPurchaseCallback != null) {
                            mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3522, "Pending Purchase!!"));
                        }

                        mRequestItem = null;
                        mPurchaseCallback = null;
                        return;
                    }
                    
                    // The item type comes from the request item, so the purchase is later consumed
                    // or acknowledged according to what the caller asked for.
                    APurchase finalPurchase = new PurchaseGoogle(null, mRequestItem.getItemType(), purchase.getOriginalJson());

                    // When either key read back from the purchase JSON is empty, the originating
                    // request item is attached to the purchase.
                    if (TextUtils.isEmpty(finalPurchase.getPaymentKey()) || TextUtils.isEmpty(finalPurchase.getUserKey())) {
                        finalPurchase.setRequestItem(mRequestItem);
                    }

                    if (mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(finalPurchase));
                    }

                    // Clearing the parked request makes the listener ignore further updates until
                    // the next successful launch.
                    mRequestItem = null;
                    mPurchaseCallback = null;
                } catch (JSONException e) {
                    JoypleLogger.e(TAG + "Failed to parse purchase data.");
                    e.printStackTrace();
                    if (mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                    }

                    mRequestItem = null;
                    mPurchaseCallback = null;
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                String message = "User canceled.";
                // A cancellation is reported to the caller as code 1 with a fixed message.
                responseCode = 1;
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, message));
                }

                mRequestItem = null;
                mPurchaseCallback = null;
            } else {
                // Handle any other error codes.
                JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);
                // Any other code is passed through unchanged as the error code and also embedded
                // in the message, for example "Google Error ( 5 )".
                String message = "Google Error ( " + responseCode + " )";
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, message));
                }

                mRequestItem = null;
                mPurchaseCallback = null;
            }
        }
    };

    /**
     * Only builds the client and does not connect. The connection is opened by startIabService or
     * by the first request made through executeServiceRequest.
     */
    public GoogleIabService(Activity activity) {
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Starts up our connection to Google Play billing.
     */
    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        // Always opens a new connection, whatever the connection flag says, and answers from the
        // setup listener with the recorded code. If setup never finishes, the callback is never
        // called.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                } else {
                    callback.onResult(JoypleResult.GetFailResult(mBillingClientResponseCode, "Google Error ( " + mBillingClientResponseCode + " )"));
                }
            }
        });
    }

    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");

        // endConnection is called only while the client reports ready. Otherwise the connection
        // flag is left unchanged.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mIsServiceConnected = false;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Play Billing reports results through PurchasesUpdatedListener rather than
        // onActivityResult, so no activity result is claimed here.
        return false;
    }

    @Override
    public boolean isIabServiceInitialized() {
        // Reports initialized unconditionally, even before any connection exists, because each
        // request connects on demand.
        return true;
    }

    @Override
    public void requestItemDetails(final boolean isSubscription, final List<String> productIDs, final IJoypleResultCallback<List<AItemInfo>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The query type follows isSubscription, so only SKUs of that type come back.
                // Unknown product IDs are simply absent from the result.
                String itemType = isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIDs).setType(itemType);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                int responseCode = billingResult.getResponseCode();

                                // On a store error the caller gets the code and the SKU cache is
                                // left unchanged.
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                                    return;
                                }

                                List<AItemInfo> itemList = new ArrayList<>();

                                if (skuDetailsList != null) {
                                    for (SkuDetails info : skuDetailsList) {
                                        if (!mAvailableItems.containsKey(info.getSku())) {
                                            mAvailableItems.put(info.getSku(), info);
                                        }

                                        // A SKU whose JSON fails to parse is still cached but left
                                        // out of the returned list, so the list can be shorter
                                        // than productIDs.
                                        try {
                                            itemList.add(new ItemInfoGoogle(info.getOriginalJson()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Success is reported even when the list is empty, for example
                                // when no requested ID is known to the store.
                                callback.onResult(JoypleResult.GetSuccessResult(itemList));
                            }
                        });
            }
        });
    }

    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Runs the INAPP query and then the SUBS query into the same inventory. Each query
                // blocks on its latch until its listener fires, so the inventory is complete
                // before the loop below.
                IabInventory inventory = new IabInventory();
                queryPurchasesAsync(BillingClient.SkuType.INAPP, inventory);
                queryPurchasesAsync(BillingClient.SkuType.SUBS, inventory);

                for (APurchase mPurchase : inventory.getPurchases()) {
                    if (!mPurchase.isNeedPaymentKeyInfo()) {
                        continue;
                    }

                    final APurchase purchase = mPurchase;

                    // Each payment-info lookup is awaited before the next starts, so lookups run
                    // one at a time in inventory order.
                    final CountDownLatch paymentKeyInfoLatch = new CountDownLatch(1);

                    // A failed lookup leaves the purchase without user purchase data, but it stays
                    // in the inventory.
                    JoypleIabAPI.reqeustPaymentInfo(purchase.getPaymentKey(), new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (result.isSuccess()) {
                                purchase.setUserPurchaseData(result.getContent());
                            }
                            paymentKeyInfoLatch.countDown();
                        }
                    });

                    try {
                        paymentKeyInfoLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reported as success even if both store queries failed, because
                // queryPurchasesAsync only logs its errors.
                callback.onResult(JoypleResult.GetSuccessResult(inventory));
            }
        });
    }

    /**
     * Blocks the calling thread until the store answers, then returns the same inventory it was
     * given, now with this type's purchases added.
     */
    private IabInventory queryPurchasesAsync(final String itemType, final IabInventory inventory) {
        CountDownLatch countDownLatch = new CountDownLatch(1);

        final long time = System.currentTimeMillis();
        mBillingClient.queryPurchasesAsync(itemType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                JoypleLogger.i(TAG + "Querying purchases elapsed time ( " + itemType +" ) : " + (System.currentTimeMillis() - time) + "ms");

                int responseCode = billingResult.getResponseCode();
                // On an error the inventory is left untouched for this item type and the latch is
                // still released, so the caller does not wait forever.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    JoypleLogger.w(TAG + "queryPurchases() got an error response code : " + responseCode);

                    countDownLatch.countDown();
                    return;
                }

                for (Purchase purchase : list) {
                    try {
                        JoypleLogger.i(TAG + "inapp purchases Item Info : " + purchase.toString());

                        // Only PURCHASED entries are kept, and pending or unspecified ones are
                        // skipped.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }

                        APurchase finalPurchase = new PurchaseGoogle(null, itemType, purchase.getOriginalJson());

                        // A purchase with an empty payment key goes both to the external-payment
                        // map and to the inventory's external list. Any other purchase goes to the
                        // inventory's regular list.
                        if (finalPurchase.getPaymentKey().isEmpty()) {
                            ExternalPurchase externalPurchase = new ExternalPurchase(finalPurchase);
                            // Because the map is keyed by product ID, two such purchases of the
                            // same product both reach the inventory, but only the last one stays
                            // in the map.
                            mExternalPaymentProductIDs.put(finalPurchase.getProductId(), externalPurchase);
                            inventory.addExternalPurchase(externalPurchase);
                        } else {
                            inventory.addPurchase(finalPurchase);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return inventory;
    }

    /**
     * InApp 결제 이력 정보를 리턴한다.
     *
     * @param callback 결과를 리턴할 콜백
     */
    @Override
    public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only INAPP history is queried, so subscription history is never returned.
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        int responseCode = billingResult.getResponseCode();

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            String message = "queryPurchaseHistoryAsync() got an error response code : " + responseCode;
                            JoypleLogger.w(TAG + message);
                            callback.onResult(JoypleResult.GetFailResult(responseCode, message));
                            return;
                        }

                        List<APurchase> purchases = new ArrayList<>();

                        // A null list gives an empty success. Records whose JSON fails to parse
                        // are skipped.
                        if (list != null) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                JoypleLogger.i(TAG + "inapp purchaseHistoryRecord Item Info : " + purchaseHistoryRecord.toString());

                                try {
                                    purchases.add(new PurchaseGoogle(null, BillingClient.SkuType.INAPP, purchaseHistoryRecord.getOriginalJson()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        callback.onResult(JoypleResult.GetSuccessResult(purchases));
                    }
                });
            }
        });
    }

    /**
     * 지정한 상품에 대한 구매를 시작한다.
     *
     * @param activity    액티비티
     * @param requestItem 아이템 정보
     * @param callback    결과를 리턴할 콜백
     */
    @Override
    public void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject eventInfo, final IJoypleResultCallback<APurchase> callback) {
        // Uses cached SKU details when present. Otherwise it fetches them with requestItemDetails,
        // which fills the cache, and then reads the cache again.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetails = mAvailableItems.get(requestItem.getProductId());

                if (skuDetails != null) {
                    buyItem(activity, requestItem, skuDetails, callback);
                } else {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(requestItem.getProductId());

                    IJoypleResultCallback<List<AItemInfo>> itemInfoResult = new IJoypleResultCallback<List<AItemInfo>>() {
                        @Override
                        public void onResult(JoypleResult<List<AItemInfo>> result) {
                            // Re-read from the cache that requestItemDetails has just filled; a
                            // product the store does not know leaves it empty.
                            SkuDetails skuDetails = mAvailableItems.get(requestItem.getProductId());
                            // Either a failed details query or an unknown product ends the
                            // purchase with -500 before any flow is launched.
                            if (!result.isSuccess() || skuDetails == null) {
                                callback.onResult(JoypleResult.GetFailResult(-500, "Item Info null"));
                                return;
                            }

                            buyItem(activity, requestItem, skuDetails, callback);
                        }
                    };

                    // The details are fetched for the type the request item declares, which must
                    // match the product's real type for the store to return it.
                    requestItemDetails(requestItem.isSubscription(), skuList, itemInfoResult);
                }
            }
        });
    }

    /**
     * @param activity 액티비티
     * @param item 아이템 정보
     * @param skuDetails 상품 정보
     * @param callback 결과를 리턴하기 위한 콜백
     */
    private void buyItem(Activity activity, ARequestItem item, SkuDetails skuDetails, IJoypleResultCallback<APurchase> callback) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(item.getUserKey())
                .setObfuscatedProfileId(item.getPaymentKey())
                .build();

        BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);

        int responseCode = result.getResponseCode();
        // A launch failure is reported at once. The callback is parked only when the flow actually
        // started, so the listener never answers a flow that failed to open.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
        } else {
            mRequestItem = item;
            mPurchaseCallback = callback;
        }
    }


    /**
     * 소모품 처리를 수행한다.
     *
     * @param purchase 구매 정보
     * @param callback 결과를 리턴할 콜백
     */
    @Override
    public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // INAPP purchases are consumed, which lets the item be bought again. Every other
                // type is only acknowledged.
                if (purchase.getItemType().equals(BillingClient.SkuType.INAPP)) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                JoypleLogger.v(TAG + "Successful consume of productId : " + purchase.getProductId());
                            } else {
                                JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                            }

                            // The callback, when given, receives success whatever code the store
                            // returns. Only the log records the store's code.
                            if (callback != null) {
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
                        }
                    });
                } else {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                JoypleLogger.v(TAG + "Successful acknowledge of productId : " + purchase.getProductId());
                            } else {
                                JoypleLogger.v(TAG + "Google Error ( " + billingResult.getResponseCode() + " )");
                            }

                            // As with consumption, success is reported regardless of the
                            // acknowledge result.
                            if (callback != null) {
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String paymentKey, final IJoypleResultCallback<APurchase> callback) {
        // The map is filled only by requestPurchase, so this fails with -3523 unless
        // requestPurchase has already run and found purchases without a payment key.
        if (mExternalPaymentProductIDs.size() == 0) {
            callback.onResult(JoypleResult.GetFailResult(-3523, "No external billing list"));
            return;
        }

        final ExternalPurchase finalFindExternalPurchase = findExternalPayment(productId);

        if (finalFindExternalPurchase == null) {
            // A product with no stored external purchase fails with -3524 and an empty message.
            callback.onResult(JoypleResult.GetFailResult(-3524, ""));
            return;
        }

        // Builds an in-app request item from the caller's keys and the stored purchase's item
        // type, with the remaining arguments fixed at 0 and an empty string.
        final ARequestItem finalRequestInAppItem = ARequestItem
                .createInAppItem(userKey, finalFindExternalPurchase.getItemType(), productId, 0, "", paymentKey);

        // First step of a chain: obtain a payment token for the request item, then save the
        // receipt built from the stored purchase JSON, then drop the map entry and consume.
        IJoypleResultCallback<JSONObject> requsetPayment = new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {

                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }
                try {
                    final APurchase purchase = new PurchaseGoogle(finalRequestInAppItem, finalRequestInAppItem.getItemType(),
                            finalFindExternalPurchase.getOriginalJson());

                    IJoypleResultCallback<JSONObject> saveReceiptCallback = new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {

                            if (!result.isSuccess()) {
                                // On a save failure, only codes accepted by BillingUtils.IsConsume
                                // remove the entry and consume the purchase. Any other code keeps
                                // the entry so the same product can be redeemed again.
                                if (BillingUtils.IsConsume(result.getErrorCode())) {
                                    mExternalPaymentProductIDs.remove(finalRequestInAppItem.getProductId());
                                    consume(purchase, null);
                                }
                                callback.onResult(JoypleResult.GetFailResult(result));
                                return;
                            }

                            JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");

                            // Removing the entry before reporting success prevents the same stored
                            // purchase from being redeemed twice. consume runs asynchronously with
                            // no callback, so success is reported without waiting for it.
                            mExternalPaymentProductIDs.remove(finalRequestInAppItem.getProductId());
                            consume(purchase, null);

                            callback.onResult(JoypleResult.GetSuccessResult(purchase));
                        }
                    };

                    JoypleIabAPI.requestSaveReceipt(purchase, saveReceiptCallback);
                } catch (JSONException e) {

                }
            }
        };

        // Starts the asynchronous chain, and this method returns before any callback runs.
        JoypleIabAPI.requestPaymentIabToken(finalRequestInAppItem, requsetPayment);

    }

    /**
     * 서비스 연결 완료 후 {@code executeOnSuccess} 변수를 실행한다.
     *
     * @param executeOnSuccess 서비스 연결 완료 후 실행할 코드
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        JoypleLogger.d(TAG + "Theard Test 2 " + Thread.currentThread());
        // Each call registers a new state listener with the client, and the given runnable is tied
        // to that listener.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                JoypleLogger.d(TAG + "Setup finished. Response code: " + billingResult.getResponseCode());
                JoypleLogger.d(TAG + "Theard Test 2-1 " + Thread.currentThread());
                // The connection flag is set only on OK, but the code is always recorded and the
                // runnable runs either way. After a failed setup a queued request still runs, and
                // its own billing call reports the error.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                }

                mBillingClientResponseCode = billingResult.getResponseCode();
                
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                JoypleLogger.d(TAG + "Google Billing DisConneted");
                // A disconnect only clears the flag. The next request made through
                // executeServiceRequest opens a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 결제 서비스 요청을 수행한다.
     *
     * @param runnable 요청 코드
     */
    private void executeServiceRequest(Runnable runnable) {
        // Reads only the local flag and does not check mBillingClient.isReady().
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Not connected: connect first, then run the request.
            startServiceConnection(runnable);
        }
    }

    /**
     * Searches a copy of the map's values for a matching product ID and returns null when none
     * matches.
     */
    private ExternalPurchase findExternalPayment(String productId) {

        ExternalPurchase findExternalPurchase = null;

        ArrayList<ExternalPurchase> externalPurchases = new ArrayList<>(mExternalPaymentProductIDs.values());

        for (ExternalPurchase external : externalPurchases) {
            String externalProductID = external.getProductId();

            if (productId.equals(externalProductID)) {
                findExternalPurchase = external;
                break;
            }
        }

        return findExternalPurchase;
    }

    /**
     * No pause handling, so the billing connection stays open while the activity is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * No resume handling. A connection lost while paused is restored only by the next request.
     */
    @Override
    public void onResume() {

    }
}
