package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.facebook.JoypleFacebookService;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

/**
 * The account module's core singleton (not the com.galvano.platform.Joyple facade).
 */
public class Joyple {

    private static final class JoypleHolder {
        static final Joyple INSTANCE = new Joyple();
    }

    public static Joyple GetInstance() {
        return JoypleHolder.INSTANCE;
    }

    /**
     * Whether the user agreed to the required policies (EULA). Kept as the agreement status of the
     * preferences, the one place the SDK stores that agreement.
     */
    public void setAllowedEULA(boolean allowedEULA) {
        JoypleSharedPreferenceManager.setAgreementStatus(DeviceUtilsManager.GetInstance().getContext(), allowedEULA);
    }

    /**
     * Gets the results of the game's activity that no SDK screen waited on (the SDK's own screens
     * answer through ActivityResultHelper) and hands them to the Facebook service, whose SDK side
     * opens its screens from the game's activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d("[Joyple] onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);
        JoypleFacebookService.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
