package com.galvano.platform.billing.pg;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * One store's billing service: connection, product details, the store's purchase flow, owned
 * purchases and history, and finishing (consuming) a purchase.
 */
public interface IIabService {
    void startIabService(IJoypleResultCallback<Void> callback);

    void stopIabService();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    boolean isIabServiceInitialized();

    void requestItemDetails(boolean isSubscription, List<String> productIDs, IJoypleResultCallback<List<AItemInfo>> callback);

    /**
     * May block until the store answers, so it is not to be called on the thread the store answers on.
     */
    void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

    void buyItem(Activity activity, ARequestItem requestItem, JSONObject eventInfo, IJoypleResultCallback<APurchase> callback);

    /**
     * callback may be null.
     */
    void consume(APurchase purchase, IJoypleResultCallback<Void> callback);

    void buyItemWithExternalPayment(String productId, String userKey, String paymentKey, IJoypleResultCallback<APurchase> callback);

    void onPause();

    void onResume();
}
