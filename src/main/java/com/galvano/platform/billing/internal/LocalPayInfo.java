package com.galvano.platform.billing.internal;

/**
 * A payment key and the store order id this device saved for it.
 */
public class LocalPayInfo {
    private final String mPaymentKey;
    private final String mOrderId;

    public LocalPayInfo(String paymentKey, String orderId) {
        mPaymentKey = paymentKey;
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
