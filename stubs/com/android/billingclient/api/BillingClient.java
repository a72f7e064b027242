/*
 * Stands in for BillingClient of Google Play Billing (com.android.billingclient:billing, served from
 * Google's repository only). Only the members the SDK calls. It plays a Play Store that answers unpaid:
 * details of the products its listing knows, no owned purchases, and a purchase flow that the user
 * closes (USER_CANCELED). Every answer is posted to the main looper after the call returns, never inline.
 * Not in the library, for tests: the Play account's purchases (OWNED, CONSUMED) and the flow on screen
 * with the listener of the client that launched it; only test code hands that listener a paid Purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The game's product listing in the Play Console: id, type, title, price in micros (USD). */
    private static final Object[][] LISTING = {
            {"gem_100", SkuType.INAPP, "100 Gems", 1990000L}, {"gem_500", SkuType.INAPP, "500 Gems", 8990000L},
            {"vip_monthly", SkuType.SUBS, "VIP Monthly", 4990000L}, {"vip_yearly", SkuType.SUBS, "VIP Yearly", 49990000L}};
    /** How long the user looks at the purchase sheet before closing it. */
    private static final long SHEET_MILLIS = 500;

    /** Stand-in only: purchases the Play account owns now; none unless test code adds paid ones. */
    public static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    /** Stand-in only: owned purchases consumed since (with OWNED, the purchase history). */
    public static final List<Purchase> CONSUMED = new CopyOnWriteArrayList<>();
    /** Stand-in only: the purchase flow last put on screen, and the listener its result goes to. */
    public static volatile BillingFlowParams sFlowOnScreen;
    public static volatile PurchasesUpdatedListener sFlowListener;

    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (Object[] p : LISTING) {
                if (p[0].equals(sku) && p[1].equals(params.getSkuType())) {
                    details.add(new SkuDetails(detailsJson(p)));
                }
            }
        }
        answer(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** Puts the purchase sheet on screen; the user closes it unpaid. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        sFlowOnScreen = params;
        sFlowListener = mListener;
        mMain.postDelayed(() -> {
            if (sFlowOnScreen == params) {
                sFlowOnScreen = null;
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        }, SHEET_MILLIS);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final Purchase owned = owned(params.getPurchaseToken());
        if (owned != null) {
            OWNED.remove(owned);
            CONSUMED.add(owned);
        }
        answer(() -> listener.onConsumeResponse(new BillingResult(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase owned = owned(params.getPurchaseToken());
        if (owned != null) {
            try {
                OWNED.set(OWNED.indexOf(owned), new Purchase(new JSONObject(owned.getOriginalJson()).put("acknowledged", true).toString(), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final int code = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        answer(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase p : OWNED) {
            if (skuType.equals(typeOf(p))) purchases.add(p);
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        List<Purchase> all = new ArrayList<>(CONSUMED);
        all.addAll(OWNED);
        for (Purchase p : all) {
            if (skuType.equals(typeOf(p))) records.add(new PurchaseHistoryRecord(p.getOriginalJson(), ""));
        }
        answer(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), Collections.unmodifiableList(records)));
    }

    private void answer(Runnable r) {
        mMain.post(r);
    }

    private static Purchase owned(String token) {
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    private static String typeOf(Purchase p) {
        for (Object[] l : LISTING) {
            if (l[0].equals(p.getProductId())) return (String) l[1];
        }
        return null;
    }

    private static String detailsJson(Object[] p) {
        long micros = (Long) p[3];
        try {
            return new JSONObject().put("productId", p[0]).put("type", p[1]).put("title", p[2])
                    .put("description", p[2] + " for your account").put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1e6))
                    .put("price_amount_micros", micros).put("price_currency_code", "USD").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
