package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the SDK's screens for result through JoypleProxyActivity and keeps one registry of the
 * listeners waiting, by request code. The proxy hands each result back here, so the host activity
 * need not forward it; a host that does forward its own results is answered false.
 */
public class ActivityResultHelper {

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final Map<Integer, ActivityResultListener> sListeners = new HashMap<>();

    public static void startActivityForResult(Activity activity, final int requestCode, Intent intent, ActivityResultListener listener) {
        sListeners.put(requestCode, listener);
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int proxyRequestCode, int resultCode, Intent data) {
                handleOnActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    /**
     * Hands the result to the listener waiting on requestCode; false when none waits.
     */
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = sListeners.remove(requestCode);
        if (listener == null) {
            return false;
        }
        listener.onActivityResult(resultCode, data);
        return true;
    }
}
