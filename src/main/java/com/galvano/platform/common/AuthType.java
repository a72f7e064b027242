package com.galvano.platform.common;

/**
 * The ways a user signs in. The login type of APPLE is also the result code the web view screen
 * ends with after an Apple sign-in, so it is none of 0, -1 and 1.
 */
public enum AuthType {
    GOOGLE(3),
    FACEBOOK(4),
    APPLE(9);

    private final int loginType;

    AuthType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
