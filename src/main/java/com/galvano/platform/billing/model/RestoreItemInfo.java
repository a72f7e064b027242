package com.galvano.platform.billing.model;

import android.content.Context;

import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a restore finished: the payment keys the bill server answered, each with the order id this
 * device saved for it ("" when none), and the product ids of external purchases found in the store.
 */
public class RestoreItemInfo {
    private final JSONObject mInfo = new JSONObject();

    public RestoreItemInfo(Context context, JSONObject result, List<ExternalPurchase> externalPurchases) {
        try {
            JSONArray items = new JSONArray();
            for (String paymentKey : BillingUtils.GetPaymentKeys(result == null ? "" : result.optString("payment_keys"))) {
                LocalPayInfo payInfo = BillingUtils.GetLocalPayInfo(context, paymentKey);
                items.put(new JSONObject().put("payment_key", paymentKey).put("order_id", payInfo == null ? "" : payInfo.getOrderId()));
            }
            mInfo.put("restore_items", items);

            JSONArray externals = new JSONArray();
            if (externalPurchases != null) {
                for (ExternalPurchase purchase : externalPurchases) {
                    externals.put(purchase.getProductId());
                }
            }
            mInfo.put("external_product_ids", externals);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject getInfoJson() {
        return mInfo;
    }
}
