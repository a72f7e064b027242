/*
 * Describes the Google sign-in provider, reporting the GOOGLE auth type and returning the
 * constructor's server client id as provider id.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.common.AuthType;

public class AuthProviderGoogle implements AuthProvider {

    private String _serverClientId;

    public AuthProviderGoogle(String serverClientId) { this._serverClientId = serverClientId; }

    @Override
    public AuthType getAuthType() { return AuthType.GOOGLE; }

    @Override
    public String getAuthProviderId() { return _serverClientId; }
}
