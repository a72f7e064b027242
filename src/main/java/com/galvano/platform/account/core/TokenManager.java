package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

/**
 * The Joyple login tokens as stored in the preferences (JoypleSharedPreferenceManager.setTokens),
 * with the logged-in user key beside them, read in the application context kept by
 * DeviceUtilsManager. Null while nobody is logged in.
 */
public class TokenManager {

    private static final String USER_KEY = "joyple_login_user_key";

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

    public String getUserKey() {
        return JoypleSharedPreferenceManager.getCommonPreferences(context()).getString(USER_KEY, null);
    }

    /**
     * Keeps a login: the user key and both tokens.
     */
    public void setTokens(String userKey, String accessToken, String refreshToken) {
        JoypleSharedPreferenceManager.setTokens(context(), accessToken, refreshToken);
        JoypleSharedPreferenceManager.getCommonPreferences(context()).edit().putString(USER_KEY, userKey).apply();
    }

    /**
     * Forgets the login: user key and tokens.
     */
    public void clear() {
        JoypleSharedPreferenceManager.clearTokens(context());
        JoypleSharedPreferenceManager.getCommonPreferences(context()).edit().remove(USER_KEY).apply();
    }

    private static Context context() {
        return DeviceUtilsManager.GetInstance().getContext();
    }
}
