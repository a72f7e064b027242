/* Stands in for SkuDetails of Google Play Billing: one product's details as JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;

    SkuDetails(String json) {
        mJson = json;
    }

    public String getSku() {
        try {
            return new JSONObject(mJson).getString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getOriginalJson() {
        return mJson;
    }
}
