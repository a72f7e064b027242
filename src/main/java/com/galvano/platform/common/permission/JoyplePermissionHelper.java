package com.galvano.platform.common.permission;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user for runtime permissions and keeps the listeners waiting on the answer, by request
 * code; the host activity forwards its permission results here (JoypleActivityHelper).
 */
public class JoyplePermissionHelper {

    public interface PermissionResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    private static final Map<Integer, PermissionResultListener> sListeners = new HashMap<>();

    public static void RequestPermissions(Activity activity, int requestCode, String[] permissions, PermissionResultListener listener) {
        sListeners.put(requestCode, listener);
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Hands the result to the listener waiting on requestCode; false when none waits.
     */
    public static boolean OnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultListener listener = sListeners.remove(requestCode);
        if (listener == null) {
            return false;
        }
        listener.onRequestPermissionsResult(permissions, grantResults);
        return true;
    }
}
