package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvano.platform.common.log.JoypleLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils {

    private static final String TAG = JoypleUtil.GetClassTagName(ApplicationUtils.class);

    /**
     * Base64 of the SHA-1 digest of the app's first signing certificate (the key hash that
     * sign-in consoles ask for), "" when the app has no signature.
     */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return "";
            }
            Signature signature = packageInfo.signatures[0];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(signature.toByteArray());
            return Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            JoypleLogger.d(TAG + "getKeyHash : %s", e.getMessage());
            return "";
        }
    }

    /**
     * True when the Google Play services library is in the app.
     */
    public static boolean existsGoogleLib() {
        return existsClass("com.google.android.gms.common.GoogleApiAvailability");
    }

    /**
     * True when the Firebase Cloud Messaging library is in the app.
     */
    public static boolean existsFCMLib() {
        return existsClass("com.google.firebase.messaging.FirebaseMessaging");
    }

    private static boolean existsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
