package com.galvano.platform.common.permission;

import android.app.Activity;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Arrays;

/**
 * Permission results the host activity forwards (JoypleActivityHelper). The SDK asks for its own
 * permissions through JoypleProxyActivity, which gets their results itself, so nothing waits on
 * these: they are logged.
 */
public class JoyplePermissionHelper {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePermissionHelper.class);

    public static void OnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JoypleLogger.d(TAG + "OnRequestPermissionsResult(%d) %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }
}
