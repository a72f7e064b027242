/*
 * Stands in for BillingFlowParams of Google Play Billing: the product to buy and the ids the purchase
 * will carry (obfuscatedAccountId, obfuscatedProfileId). Its getters are the stand-in's, for tests.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails mSkuDetails;
    private String mAccountId;
    private String mProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public String getObfuscatedAccountId() {
        return mAccountId;
    }

    public String getObfuscatedProfileId() {
        return mProfileId;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            mParams.mAccountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            mParams.mProfileId = id;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
