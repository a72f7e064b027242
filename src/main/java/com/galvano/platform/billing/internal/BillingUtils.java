/*
 * Static helpers for the in-app billing flow: checking billing preconditions, picking the market's
 * billing service, sorting error codes for receipt retry, pulling a currency symbol out of a price
 * string, and keeping a small per-device record that maps payment keys to order ids. That record
 * is one JSON array string in the common shared preferences. SaveLocalPayInfo writes it and
 * GetLocalPayInfo reads it, and both scan from the newest entry backwards.
 */
package com.galvano.platform.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {
    private static final String TAG = JoypleUtil.GetClassTagName(BillingUtils.class);

    /**
     * Preference key under which the whole payment-key record is stored as one JSON array string,
     * for example [{"payment_key":"k1","order_id":"o1"}].
     */
    private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";

    /**
     * A receipt is kept for retry unless the code is -106 or one of the codes IsConsume lists; for
     * example 0 gives true and -104 gives false.
     */
    public static boolean IsSaveReceiptRetry(int errorCode) {
        if (errorCode == -106) {
            return false;
        }

        return !IsConsume(errorCode);
    }

    public static String GetCurrencySymbol(String p_price) {
        StringBuilder symbol = new StringBuilder();
        // Keeps every character that is not a digit, whitespace, dot or comma, so "$1,234.56"
        // yields "$" and "US$ 5" yields "US$"; a price made only of those characters gives an
        // empty string.
        Pattern pattern = Pattern.compile("[^0-9\\s.,]");
        Matcher matcher = pattern.matcher(p_price);
        while (matcher.find()) {
            symbol.append(matcher.group());

        }

        return symbol.toString();
    }

    /**
     * Records the order id for a payment key. A null or empty key is ignored, and each save keeps
     * one entry per key.
     */
    public static void SaveLocalPayInfo(Context p_activity, String p_paymentKey, String p_orderId) {
        if (p_paymentKey == null || p_paymentKey.length() <= 0) {
            return;
        }
        SharedPreferences preferences = JoypleSharedPreferenceManager.getCommonPreferences(p_activity);
        String localPayInfo = preferences.getString(LOCAL_SAVE_PAYINFO_KEY, "");
        JSONArray payInfoList = null;
        try {
            if (localPayInfo.length() != 0) {
                payInfoList = new JSONArray(localPayInfo);

                // Scans newest first. An identical key and order id returns before anything is
                // written, while the same key with a new order id drops the old entry so the new
                // pair is appended at the end.
                for (int i = payInfoList.length() - 1; i >= 0; --i) {
                    JSONObject payInfoJson = payInfoList.optJSONObject(i);
                    if (payInfoJson == null) {
                        continue;
                    }

                    String paymentKey = payInfoJson.getString("payment_key");
                    String orderId = payInfoJson.getString("order_id");
                    if (paymentKey.equals(p_paymentKey)) {
                        if (orderId.equals(p_orderId)) {
                            return;
                        }

                        payInfoList.remove(i);
                        break;
                    }
                }
            } else {
                payInfoList = new JSONArray();
            }

            JSONObject saveInfo = new JSONObject();
            saveInfo.put("payment_key", p_paymentKey);
            saveInfo.put("order_id", p_orderId);
            payInfoList.put(saveInfo);
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "exception: " + e);
        }

        // commit blocks until the preferences are written to storage, rather than writing in the
        // background as apply would.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOCAL_SAVE_PAYINFO_KEY, payInfoList.toString());
        editor.commit();
    }

    /**
     * Returns the newest stored entry for the key. It returns null for an empty key, no stored
     * record, unparsable text or no match, and an entry missing payment_key or order_id raises
     * JSONException, which also ends in null.
     */
    public static LocalPayInfo GetLocalPayInfo(Context p_activity, String p_paymentKey) {
        if (p_paymentKey == null || p_paymentKey.length() <= 0) {
            return null;
        }
        SharedPreferences preferences = JoypleSharedPreferenceManager.getCommonPreferences(p_activity);
        String localPayInfo = preferences.getString(LOCAL_SAVE_PAYINFO_KEY, "");
        if (localPayInfo.length() == 0) {
            return null;
        }

        JoypleLogger.d(TAG + "localPayInfo : " + localPayInfo);

        JSONArray payInfoList = null;
        try {
            payInfoList = new JSONArray(localPayInfo);
            for (int i = payInfoList.length() - 1; i >= 0; --i) {
                JSONObject payInfoJson = payInfoList.optJSONObject(i);
                if (payInfoJson == null) {
                    continue;
                }

                String paymentKey = payInfoJson.getString("payment_key");
                if (paymentKey.equals(p_paymentKey)) {
                    String orderId = payInfoJson.getString("order_id");

                    LocalPayInfo payInfo = new LocalPayInfo(paymentKey, orderId);
                    return payInfo;
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

    /**
     * The checks run in order, so a missing billing service reports code 15 even when no user is
     * logged in; success is returned only after both pass.
     */
    public static JoypleResult<Void> CheckDefaultBilling(IIabService p_billingService) {
        if (p_billingService == null) {
            return JoypleResult.GetFailResult(15,
                "Market initialization failed. Please call after Market initialization.");
        }

        if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
            return JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
        }

        return JoypleResult.GetSuccessResult();
    }

    /**
     * Parses JSON array text into strings with optString, so a number element 7 becomes "7"; text
     * that does not parse yields an empty list.
     */
    public static List<String> GetPaymentKeys(String p_keyString) {
        List<String> paymentKeyList = new LinkedList<>();
        try {
            JSONArray paymentKeys = new JSONArray(p_keyString);
            for (int i = 0; i < paymentKeys.length(); ++i) {
                String key = paymentKeys.optString(i);
                paymentKeyList.add(key);
            }
        } catch (JSONException e) {
            return paymentKeyList;
        }
        return paymentKeyList;
    }

    /**
     * Probes for the billing client class by name, so callers can report its absence instead of
     * failing when the class is first loaded.
     */
    public static boolean existsGoogleBillingLib() {
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }

    }
    /**
     * Picks the service for the configured market. Only Google's service is built in; other
     * markets fall through to the failure result with code 3.
     */
    public static JoypleResult<IIabService> CreateIabServe(Activity p_activity, JSONObject p_billingKey) {
        switch (JoypleGameInfoManager.GetInstance().getMarket()) {
            case GOOGLE:
                if (!existsGoogleBillingLib()) {
                    // Checked before GoogleIabService is created, so a missing library gives -3602
                    // rather than a service.
                    return JoypleResult.GetFailResult(-3602, "Not Found Google Billing SDK");
                }
                return JoypleResult.GetSuccessResult(new GoogleIabService(p_activity));
        }

        return JoypleResult.GetFailResult(3, "Bliling is null");
    }

    /**
     * Reads the integer meta-data iap:api_version from the app manifest. It returns -1 when the
     * package lookup fails or the app has no meta-data, and Bundle.getInt gives 0 when only that
     * key is absent.
     */
    private static int getOneStoreClinetApiVersion(Activity p_activity) {
        int apiVersion = -1;
        try {
            ApplicationInfo app = p_activity.getPackageManager().getApplicationInfo(p_activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null)
                apiVersion = bundle.getInt("iap:api_version");
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }
        return apiVersion;
    }

    /**
     * IsSaveReceiptRetry treats any code listed here as not worth keeping a receipt for.
     */
    public static boolean IsConsume(int errorcode) {
        // 재시도하면 안되는 에러코드
        return (errorcode == -6 ||
                errorcode == -104 ||
                errorcode == -110 ||
                errorcode == -115 ||
                errorcode == -419);
    }
}
