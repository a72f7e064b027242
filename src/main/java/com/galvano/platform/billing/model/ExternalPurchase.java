package com.galvano.platform.billing.model;

import com.galvano.platform.billing.model.purchase.APurchase;

/**
 * An owned purchase that carries no payment key, bought outside the SDK's flow; it can be
 * registered later with buyItemWithExternalPayment.
 */
public class ExternalPurchase {
    private final APurchase mPurchase;

    public ExternalPurchase(APurchase purchase) {
        mPurchase = purchase;
    }

    public String getItemType() {
        return mPurchase.getItemType();
    }

    public String getOriginalJson() {
        return mPurchase.getOriginalJson();
    }

    public String getProductId() {
        return mPurchase.getProductId();
    }
}
