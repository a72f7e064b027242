/*
 * Lists the operations a Facebook integration supplies: setup and login, event and purchase
 * logging, session and account getters, permission and Graph requests, and sharing dialogs.
 * JoypleFacebookService loads an implementation by reflection and calls it only through this
 * interface, so the Facebook module can be left out of a build. Asynchronous operations report
 * through IJoypleResultCallback, while logging, activation, permission and debug calls return
 * nothing.
 */
package com.galvano.platform.common.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

public interface IFacebookHelper {
    public void init(Activity activity, IJoypleResultCallback<Void> callback);
    public void login(Activity activity, IJoypleResultCallback<Void> callback);
    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback);
    public void activateApp(Activity activity, String appId);
    /**
     * valueToSum is a boxed Double, so the service passes null when an event has no value to sum.
     */
    public void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters);
    public void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters);
    public void setIsDebugEnabled(boolean isDebug);
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public void expires();
    public String getfacebookUserID();
    public String getFacebookAccessToken();
    public String getFacebookEmail();
    public void addPermissions(Activity activity, ArrayList<String> permissions);
    public void executeGraphRequest(Activity activity, String graphPath, IJoypleResultCallback<JSONObject> callback);
    public void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback);
    public void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);
    public void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);
}
