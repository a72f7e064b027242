/*
 * Lifecycle relay that the host activity calls from its own callbacks. Resume, pause and focus
 * changes are only logged. Destroy stops the SDK's shared thread manager and billing service.
 * Activity and permission results are handed to the SDK's handlers. It is a lazily created
 * singleton.
 */
package com.galvano.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionHelper;

public class JoypleActivityHelper {
    private static final String TAG = "[JoypleActivityHelper] ";

    private static final class JoypleActivityHelperHolder {
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }

    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;
    }

    public void onResume(Activity activity) {
        JoypleLogger.d(TAG + "%s", "onResume()");
    }

    public void onPause() {
        JoypleLogger.d(TAG + "%s", "onPause()");
    }

    /**
     * Stops the shared thread manager, then the billing service. Both are singletons, so this
     * affects every SDK user, not just this activity.
     */
    public void onDestroy() {
        Log.d("Test", "onDestroy : shutdown");
        JoypleLogger.d(TAG + "%s", "onDestroy()");
        JoypleThreadManager.GetInstance().shutdown();
        JoypleBillingService.GetInstance().stopService();
    }

    /**
     * Returns true when ActivityResultHelper takes the result. Otherwise it passes the result to
     * the account core and returns false. Request code 15002 clears Application.mainFlag first,
     * whichever handler then takes it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);

        if (requestCode == 15002) {
            Application.mainFlag = false;
        }

        if (!ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
            Joyple.GetInstance().onActivityResult(activity, requestCode, resultCode, data);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the permission result straight to the SDK's permission helper, with the activity,
     * request code and grant array unchanged.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JoyplePermissionHelper.OnRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        JoypleLogger.d(TAG + "%s", "onWindowFocusChanged()");
    }
}
