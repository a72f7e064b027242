/* Stands in for PurchaseHistoryRecord of Google Play Billing: a past purchase as the store's JSON. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String mJson;

    public PurchaseHistoryRecord(String originalJson, String signature) {
        mJson = originalJson;
    }

    public String getOriginalJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + mJson;
    }
}
