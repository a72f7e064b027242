package com.galvano.platform.account.api;

import com.galvano.platform.account.core.TokenManager;

/**
 * The logged-in user's account: its key, stored profile and the password and enrol requests.
 */
public class Profile {

    /**
     * The user key of the login, null while nobody is logged in.
     */
    public static String getLoginUserKey() {
        return TokenManager.getInstance().getUserKey();
    }
}
