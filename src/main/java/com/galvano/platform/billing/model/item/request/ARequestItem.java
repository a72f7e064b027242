package com.galvano.platform.billing.model.item.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the user asks to buy: who buys, what ("inapp" or "subs"), its price and name as the game
 * shows them, the game's own data for the purchase, and the payment key the bill server issues.
 */
public class ARequestItem {
    private final String mUserKey;
    private final String mItemType;
    private final String mProductId;
    private final int mPrice;
    private final String mName;
    private final String mUserPurchaseData;
    private String mPaymentKey = "";

    private ARequestItem(String userKey, String itemType, String productId, int price, String name, String userPurchaseData) {
        mUserKey = userKey;
        mItemType = itemType;
        mProductId = productId;
        mPrice = price;
        mName = name;
        mUserPurchaseData = userPurchaseData;
    }

    public static ARequestItem createInAppItem(String userKey, String itemType, String productId, int price, String name, String userPurchaseData) {
        return new ARequestItem(userKey, itemType, productId, price, name, userPurchaseData);
    }

    public String getUserKey() {
        return mUserKey;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getItemType() {
        return mItemType;
    }

    public boolean isSubscription() {
        return "subs".equals(mItemType);
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey;
    }

    public String getUserPurchaseData() {
        return mUserPurchaseData;
    }

    /**
     * Sent as "extra_data" when the payment key is asked for.
     */
    public String toExtraJSONString() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("item_type", mItemType);
            extra.put("product_price", mPrice);
            extra.put("product_name", mName);
        } catch (JSONException ignored) {
        }
        return extra.toString();
    }
}
