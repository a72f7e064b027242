package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A store purchase. Its payment key and user key come from the store's data, else from the request
 * item it was bought for.
 */
public abstract class APurchase {
    private final String mItemType;
    private ARequestItem mRequestItem;
    private String mUserPurchaseData;

    protected APurchase(ARequestItem requestItem, String itemType) {
        mRequestItem = requestItem;
        mItemType = itemType;
    }

    public abstract String getProductId();

    public abstract String getOrderId();

    public abstract String getToken();

    public abstract String getOriginalJson();

    /**
     * The payment key and user key the store keeps with the purchase, "" when it keeps none.
     */
    protected abstract String getStorePaymentKey();

    protected abstract String getStoreUserKey();

    public String getPaymentKey() {
        if (!getStorePaymentKey().isEmpty() || mRequestItem == null) {
            return getStorePaymentKey();
        }
        return mRequestItem.getPaymentKey();
    }

    public String getUserKey() {
        if (!getStoreUserKey().isEmpty() || mRequestItem == null) {
            return getStoreUserKey();
        }
        return mRequestItem.getUserKey();
    }

    public void setRequestItem(ARequestItem requestItem) {
        mRequestItem = requestItem;
    }

    public String getItemType() {
        return mItemType;
    }

    /**
     * The game's data for the purchase is not kept by the store, so a purchase found in the store
     * asks the bill server for it by its payment key.
     */
    public boolean isNeedPaymentKeyInfo() {
        return !getPaymentKey().isEmpty() && mRequestItem == null && mUserPurchaseData == null;
    }

    /**
     * Takes the answer of the payment key info request.
     */
    public void setUserPurchaseData(JSONObject paymentInfo) {
        mUserPurchaseData = paymentInfo.optString("user_purchase_data");
    }

    /**
     * The parameters the bill server verifies and saves the receipt from.
     */
    public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        params.put("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));
        params.put("userkey", getUserKey());
        params.put("payment_key", getPaymentKey());
        params.put("product_id", getProductId());
        params.put("item_type", mItemType);
        params.put("order_id", getOrderId());
        params.put("purchase_token", getToken());
        params.put("receipt", getOriginalJson());
        String userPurchaseData = mRequestItem != null ? mRequestItem.getUserPurchaseData() : mUserPurchaseData;
        if (userPurchaseData != null) {
            params.put("user_purchase_data", userPurchaseData);
        }
        callback.onResult(JoypleResult.GetSuccessResult(params));
    }
}
