package com.galvano.platform.account.core;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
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
}
