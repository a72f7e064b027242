/*
 * Product info built either from JSON text or from an explicit id, title and price. When JSON was
 * given, the getters read the parsed object and ignore the explicit fields, and the currency and
 * symbol are fixed either way.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoOneStore extends AItemInfo {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;
    private String mProductId;
    private String mTitle;
    private double mPrice;

    /**
     * Leaves both JSON fields null, which makes the getters fall back to the values passed here.
     */
    public ItemInfoOneStore(String p_productId, String p_title, double p_price) {
        mOriginalJson = null;
        mParsedJson = null;

        mProductId = p_productId;
        mTitle = p_title;
        mPrice = p_price;
    }

    /**
     * Throws JSONException if the text is not a JSON object; id, title and price then come only
     * from the parsed object.
     */
    public ItemInfoOneStore(String p_item) throws JSONException {
        mOriginalJson = p_item;
        mParsedJson = new JSONObject(mOriginalJson);
    }

    @Override
    public String getProductId() {
        if (mParsedJson != null) {
            return mParsedJson.optString("productId");
        }

        return mProductId;
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        if (mParsedJson != null) {
            return mParsedJson.optString("title");
        }

        return mTitle;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public double getPrice() {
        if (mParsedJson != null) {
            // optInt coerces and truncates, so "price":"1100" gives 1100, 1099.9 gives 1099 and a
            // missing price gives 0.
            return mParsedJson.optInt("price");
        }

        return mPrice;
    }

    @Override
    public String getCurrency() {
        return "KRW";
    }

    @Override
    public String getCurrencySymbol() {
        return "\u20a9";
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getDisplayPrice() {
        // Symbol followed by the double's text, so a price of 1100 shows as the symbol then
        // "1100.0".
        return getCurrencySymbol() + getPrice();
    }
}
