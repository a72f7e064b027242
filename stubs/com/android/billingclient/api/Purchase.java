/*
 * Stands in for Purchase of Google Play Billing: a purchase as the store's JSON (productId, orderId,
 * purchaseToken, purchaseState with the PurchaseState values, obfuscatedAccountId, obfuscatedProfileId,
 * acknowledged). The stand-in store never makes one; test code does, for a paid purchase.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mJson;
    private final JSONObject mParsed;

    public Purchase(String originalJson, String signature) throws JSONException {
        mJson = originalJson;
        mParsed = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mJson;
    }

    public int getPurchaseState() {
        return mParsed.optInt("purchaseState");
    }

    public String getOrderId() {
        return mParsed.optString("orderId");
    }

    String getPurchaseToken() {
        return mParsed.optString("purchaseToken");
    }

    String getProductId() {
        return mParsed.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mJson;
    }
}
