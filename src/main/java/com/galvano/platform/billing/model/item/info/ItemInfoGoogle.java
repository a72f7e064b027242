/*
 * Reads a Google Play product's fields on demand from the JSON parsed once in the constructor;
 * optString and optLong make a missing field give "" or 0 instead of an error.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play product read from its details JSON; prices come in micros.
 */
public class ItemInfoGoogle extends AItemInfo {
    private final JSONObject mJson;

    /**
     * Throws JSONException when the string is not a JSON object, so no item exists for bad
     * details.
     */
    public ItemInfoGoogle(String originalJson) throws JSONException {
        mJson = new JSONObject(originalJson);
    }

    @Override
    public String getProductId() {
        return mJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return mJson.optString("type");
    }

    @Override
    public String getTitle() {
        return mJson.optString("title");
    }

    @Override
    public String getDescription() {
        return mJson.optString("description");
    }

    @Override
    public double getPrice() {
        // Micros to units: 1990000 becomes 1.99; a missing field gives 0.0.
        return mJson.optLong("price_amount_micros") / 1000000d;
    }

    @Override
    public String getCurrency() {
        return mJson.optString("price_currency_code");
    }

    @Override
    public String getCurrencySymbol() {
        // Derived from the formatted price string that getDisplayPrice returns, not from the
        // currency code.
        return BillingUtils.GetCurrencySymbol(getDisplayPrice());
    }

    /**
     * The price before a discount; the price itself when there is none.
     */
    @Override
    public double getOriginalPrice() {
        // optLong falls back to price_amount_micros when original_price_micros is missing, so with
        // no discount 2990000 gives 2.99.
        return mJson.optLong("original_price_micros", mJson.optLong("price_amount_micros")) / 1000000d;
    }

    @Override
    public String getIconUrl() {
        return mJson.optString("iconUrl");
    }

    @Override
    public String getDisplayPrice() {
        return mJson.optString("price");
    }
}
