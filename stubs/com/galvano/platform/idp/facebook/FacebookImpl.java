/*
 * Stands in for com.galvano.platform.idp.facebook.FacebookImpl, the Facebook-SDK side of the SDK that
 * JoypleFacebookService loads by name (a separate module built on the Facebook Android SDK, not in this
 * repository). Plain: the user signs in at once, with the permissions asked for; the token, the user and
 * the granted permissions are kept in memory; app events, purchases, activation, dialogs and uploads are
 * printed as one line each instead of going to Facebook; graph requests answer "me" and
 * "me/permissions" from the signed-in user. Everything but events needs a signed-in user.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.facebook.IFacebookHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl implements IFacebookHelper {
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private final Set<String> mGranted = new LinkedHashSet<>();
    private String mUserId = "";
    private String mToken = "";

    public FacebookImpl() {
        mPermissions.add("public_profile");
    }

    private static void print(String line) {
        System.out.println("Facebook " + line);
    }

    private boolean signedIn() {
        return !mToken.isEmpty();
    }

    private <T> boolean needsSignIn(String what, IJoypleResultCallback<T> callback) {
        if (signedIn()) return false;
        callback.onResult(JoypleResult.<T>GetFailResult(-1, what + ": no Facebook user signed in"));
        return true;
    }

    @Override
    public void init(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /** The device's user for this app, granted every permission asked for so far. */
    @Override
    public void login(Activity activity, IJoypleResultCallback<Void> callback) {
        mUserId = String.valueOf(activity.getPackageName().hashCode() & 0x7fffffff);
        mToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
        mGranted.clear();
        mGranted.addAll(mPermissions);
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        if (needsSignIn("autoLogin", callback)) return;
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void activateApp(Activity activity, String appId) {
        print("activateApp " + appId);
    }

    @Override
    public void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters) {
        print("logEvent " + eventName + (valueToSum != null ? " valueToSum=" + valueToSum : "") + " " + text(parameters));
    }

    @Override
    public void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        print("logPurchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode() + " " + text(parameters));
    }

    private static String text(Bundle parameters) {
        StringBuilder s = new StringBuilder("{");
        if (parameters != null)
            for (String key : parameters.keySet()) s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
        return s.append('}').toString();
    }

    @Override
    public void setIsDebugEnabled(boolean isDebug) {
        print("debug " + isDebug);
    }

    /** Sign-in here needs no other activity, so there is no result to take. */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void expires() {
        mToken = "";
        mUserId = "";
        mGranted.clear();
    }

    @Override
    public String getfacebookUserID() {
        return mUserId;
    }

    @Override
    public String getFacebookAccessToken() {
        return mToken;
    }

    @Override
    public String getFacebookEmail() {
        return mGranted.contains("email") ? mUserId + "@facebook.example" : "";
    }

    /** Asked for at the next sign-in. */
    @Override
    public void addPermissions(Activity activity, ArrayList<String> permissions) {
        mPermissions.addAll(permissions);
        print("permissions " + mPermissions);
    }

    @Override
    public void executeGraphRequest(Activity activity, String graphPath, IJoypleResultCallback<JSONObject> callback) {
        if (needsSignIn("graph " + graphPath, callback)) return;
        String path = graphPath.split("\\?")[0].replaceAll("^/+", "");
        try {
            if (path.equals("me")) {
                JSONObject me = new JSONObject().put("id", mUserId);
                if (!getFacebookEmail().isEmpty()) me.put("email", getFacebookEmail());
                callback.onResult(JoypleResult.GetSuccessResult(me));
            } else if (path.equals("me/permissions")) {
                JSONArray data = new JSONArray();
                for (String p : mGranted) data.put(new JSONObject().put("permission", p).put("status", "granted"));
                callback.onResult(JoypleResult.GetSuccessResult(new JSONObject().put("data", data)));
            } else {
                callback.onResult(JoypleResult.<JSONObject>GetFailResult(-2, "unknown graph path: " + graphPath));
            }
        } catch (JSONException e) {
            callback.onResult(JoypleResult.<JSONObject>GetFailResult(-2, e.getMessage()));
        }
    }

    @Override
    public void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback) {
        if (needsSignIn("friend finder", callback)) return;
        print("friend finder dialog for " + mUserId);
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
        if (needsSignIn("image upload", callback)) return;
        print("image uploaded to the media library of " + mUserId);
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
        if (needsSignIn("video upload", callback)) return;
        print("video uploaded to the media library of " + mUserId);
        callback.onResult(JoypleResult.GetSuccessResult());
    }
}
