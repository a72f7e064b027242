/* Stands in for AcknowledgePurchaseParams of Google Play Billing: the token of the purchase to finish. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            mParams.mToken = token;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
