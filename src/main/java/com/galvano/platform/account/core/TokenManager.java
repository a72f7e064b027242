package com.galvano.platform.account.core;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

/**
 * The Joyple login tokens as stored in the preferences (JoypleSharedPreferenceManager.setTokens),
 * read in the application context kept by DeviceUtilsManager. Null while nobody is logged in.
 */
public class TokenManager {

    private static final class TokenManagerHolder {
        static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getInstance() {
        return TokenManagerHolder.INSTANCE;
    }

    public String getAccessToken() {
        return JoypleSharedPreferenceManager.getAccessToken(DeviceUtilsManager.GetInstance().getContext());
    }

    public String getRefreshToken() {
        return JoypleSharedPreferenceManager.getRefreshToken(DeviceUtilsManager.GetInstance().getContext());
    }
}
