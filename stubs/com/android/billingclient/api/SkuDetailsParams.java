/* Stands in for SkuDetailsParams of Google Play Billing: which product ids of which type to describe. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkus;
    private String mType;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkus;
    }

    String getSkuType() {
        return mType;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        /**
         * Play Billing throws if type or list is unset; this stub never checks.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
