/*
 * Describes the Apple sign-in provider, reporting the APPLE auth type and the fixed provider id
 * "apple".
 */
package com.galvano.platform.account.core;

import com.galvano.platform.common.AuthType;

public class AuthProviderApple implements AuthProvider {

    public AuthProviderApple() {
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.APPLE;
    }

    @Override
    public String getAuthProviderId() {
        return "apple";
    }
}
