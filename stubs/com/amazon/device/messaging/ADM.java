/*
 * Stands in for com.amazon.device.messaging.ADM of Amazon Device Messaging (Amazon's SDK jar). Only
 * the members the SDK calls. Supported on devices made by Amazon; the registration id is kept in the
 * app's preferences, and startRegister makes one for this install.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class ADM {
    private final SharedPreferences mPrefs;

    public ADM(Context context) {
        mPrefs = context.getSharedPreferences("com.amazon.device.messaging.stand-in", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    public String getRegistrationId() {
        return mPrefs.getString("registration_id", null);
    }

    public void startRegister() {
        mPrefs.edit().putString("registration_id", "amzn1.adm-registration." + UUID.randomUUID()).commit();
    }
}
