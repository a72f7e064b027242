/* Stands in for AcknowledgePurchaseResponseListener of Google Play Billing. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
