/* Stands in for PurchasesUpdatedListener of Google Play Billing: the purchase flow's result (list may be null). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
