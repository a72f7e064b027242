/*
 * Wraps a Google Play purchase JSON: the raw string is kept for the receipt and the history
 * restore, and fields are read from a parsed copy. The store's payment and user keys come from the
 * profile and account id fields.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase read from its JSON; the SDK's flow puts the user key and payment key in
 * obfuscatedAccountId and obfuscatedProfileId.
 */
public class PurchaseGoogle extends APurchase {
    private final String mOriginalJson;
    private final JSONObject mJson;

    public PurchaseGoogle(ARequestItem requestItem, String itemType, String originalJson) throws JSONException {
        super(requestItem, itemType);
        mOriginalJson = originalJson;
        // Throws JSONException for a string that is not a JSON object, so no purchase is built
        // from it.
        mJson = new JSONObject(originalJson);
    }

    @Override
    public String getProductId() {
        return mJson.optString("productId");
    }

    @Override
    public String getOrderId() {
        return mJson.optString("orderId");
    }

    @Override
    public String getToken() {
        return mJson.optString("purchaseToken");
    }

    @Override
    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    protected String getStorePaymentKey() {
        // optString gives "" when the field is absent, which makes APurchase fall back to its
        // request item's payment key.
        return mJson.optString("obfuscatedProfileId");
    }

    @Override
    protected String getStoreUserKey() {
        // Same fallback for the user key, through the account id field.
        return mJson.optString("obfuscatedAccountId");
    }
}
