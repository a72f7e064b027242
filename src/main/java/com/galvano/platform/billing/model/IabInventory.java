package com.galvano.platform.billing.model;

import com.galvano.platform.billing.model.purchase.APurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's owned purchases: those made through the SDK (with a payment key) and the external
 * ones bought outside it.
 */
public class IabInventory {
    private final List<APurchase> mPurchases = new ArrayList<>();
    private final List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public List<APurchase> getPurchases() {
        return mPurchases;
    }

    public void addPurchase(APurchase purchase) {
        mPurchases.add(purchase);
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }

    public void addExternalPurchase(ExternalPurchase purchase) {
        mExternalPurchases.add(purchase);
    }
}
