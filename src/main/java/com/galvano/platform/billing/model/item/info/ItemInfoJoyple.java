/*
 * Product info backed by a JSON object: text fields are read from it on each call, while the price
 * is parsed once in the constructor from the first publication.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemInfoJoyple extends AItemInfo {

    /**
     * Held by reference as given, so later changes to this object show up in the text getters but
     * not in the price.
     */
    private final JSONObject mOriginalJson;
    private double mPrice;

    /**
     * Price comes from publications[0].productPrice as text. With no publications it stays 0.0,
     * and a missing or non-numeric value such as "" or "free" throws NumberFormatException, which
     * resets it to 0.0.
     */
    public ItemInfoJoyple(JSONObject p_item) {
        mOriginalJson = p_item;
        try {
            JSONArray publications = mOriginalJson.optJSONArray("publications");
            if (publications != null && publications.length() > 0) {
                mPrice = Double.parseDouble(publications.optJSONObject(0).optString("productPrice"));
            }
        } catch (NumberFormatException e) {
            mPrice = 0d;
        }
    }

    @Override
    public String getProductId() {
        return mOriginalJson.optString("productId");
    }

    @Override
    public String getItemType() { return "inapp"; }

    @Override
    public String getTitle() {
        return mOriginalJson.optString("defaultProductName");
    }

    @Override
    public String getDescription() {
        return mOriginalJson.optString("defaultProductDescription");
    }

    @Override
    public double getPrice() { return mPrice; }

    @Override
    public String getCurrency() {
        return mOriginalJson.optString("defaultCurrency");
    }

    @Override
    public String getCurrencySymbol() {
        return "";
    }

    @Override
    public double getOriginalPrice() {
        return mPrice;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    /**
     * Plain double text with no currency, so a price of 1200 shows as "1200.0".
     */
    @Override
    public String getDisplayPrice() {
        return mPrice + "";
    }
}
