/*
 * Describes the Facebook sign-in provider: it reports the FACEBOOK auth type and returns the app
 * id given at construction as its provider id.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.common.AuthType;

public class AuthProviderFacebook implements AuthProvider {

    private String _facebookAppId;

    public AuthProviderFacebook(String fbAppId) {
        this._facebookAppId = fbAppId;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    public String getAuthProviderId() {
        return _facebookAppId;
    }
}
