package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Facts about the device the SDK sends to its servers. The instance members answer for the
 * application context kept by initialize; the static ones for the context they are given.
 */
public class DeviceUtilsManager {

    private static final String TAG = JoypleUtil.GetClassTagName(DeviceUtilsManager.class);

    public static final String DEVICE_MODEL = Build.MODEL;

    private static final String DEVICE_ID_KEY = "joyple_device_id";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private static final class DeviceUtilsManagerHolder {
        static final DeviceUtilsManager INSTANCE = new DeviceUtilsManager();
    }

    public static DeviceUtilsManager GetInstance() {
        return DeviceUtilsManagerHolder.INSTANCE;
    }

    private Context mContext;

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The application context kept by initialize, null before it.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * The first IPv4 address of an interface other than loopback, "" when there is none.
     */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            JoypleLogger.d(TAG + "getLocalIpAddress : %s", e.getMessage());
        }
        return "";
    }

    public String getMcc() {
        return getMcc(mContext);
    }

    public String getDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    /**
     * The value of the "Device-Info" header: model, OS version, device language and device id
     * as one line of JSON.
     */
    public String getEntireDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", DEVICE_MODEL);
            info.put("os", Build.VERSION.RELEASE);
            info.put("lan", getDeviceLanguage(mContext));
            info.put("udid", getDeviceId());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "getEntireDeviceInfo : %s", e.getMessage());
        }
        return info.toString();
    }

    /**
     * True when an su binary is found at one of the usual places.
     */
    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mobile country code of the SIM, "" without a SIM.
     */
    public static String getMcc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(simOperator) || simOperator.length() < 3) {
            return "";
        }
        return simOperator.substring(0, 3);
    }

    /**
     * The language code of the device's locale, e.g. "en" or "ko".
     */
    public static String getDeviceLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * A random id made on first use and kept in the common preferences, so it stays the same
     * for this installation.
     */
    public static String getJoypleDeviceId(Context context) {
        SharedPreferences preferences = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String deviceId = preferences.getString(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * True when the application's manifest asks for every one of the permissions.
     */
    public static boolean isValidPermissions(Context context, List<String> permissions) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions == null) {
                return permissions.isEmpty();
            }
            return Arrays.asList(packageInfo.requestedPermissions).containsAll(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + "isValidPermissions : %s", e.getMessage());
            return false;
        }
    }
}
