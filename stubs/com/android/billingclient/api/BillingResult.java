/* Stands in for BillingResult of Google Play Billing: the response code of a call. */
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    public BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
