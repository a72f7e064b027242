/*
 * Common shape of a store product: subclasses supply each field through the abstract getters, and
 * this base turns those values into a JSON object for callers and a multi-line text dump for logs.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AItemInfo {
    public abstract String getProductId();
    public abstract String getItemType();
    public abstract String getTitle();
    public abstract String getDescription();
    public abstract double getPrice();
    public abstract String getCurrency();
    public abstract String getCurrencySymbol();
    public abstract double getOriginalPrice();
    public abstract String getIconUrl();
    public abstract String getDisplayPrice();

    /**
     * Builds a fresh object on each call and leaves getItemType out. A JSONException, such as one
     * from a NaN price, is swallowed and the keys already put are returned, while a null getter
     * value leaves its key absent.
     */
    public JSONObject getItemInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", getTitle());
            obj.put("description", getDescription());
            obj.put("product_id", getProductId());
            obj.put("price", getPrice());
            obj.put("currency_symbol", getCurrencySymbol());
            obj.put("currency", getCurrency());
            obj.put("original_price", getOriginalPrice());
            obj.put("product_icon_url", getIconUrl());
            obj.put("display_price", getDisplayPrice());

        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Writes one "Name : value" line per getter, including ItemType, and ends each line with a
     * newline.
     */
    @Override
    public String toString() {
        return "ProductId : " + getProductId() + "\n"
            + "ItemType : " + getItemType() + "\n"
            + "Title : " + getTitle() + "\n"
            + "Description : " + getDescription() + "\n"
            + "Price : " + getPrice() + "\n"
            + "Currency : " + getCurrency() + "\n"
            + "CurrencySymbol : " + getCurrencySymbol() + "\n"
            + "OriginalPrice : " + getOriginalPrice() + "\n"
            + "IconUrl : " + getIconUrl() + "\n"
            + "DisplayPrice : " + getDisplayPrice() + "\n";
    }
}
