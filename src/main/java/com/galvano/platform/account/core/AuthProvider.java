package com.galvano.platform.account.core;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.idp.IIdpAuthInfo;

/**
 * A sign-in provider the game registers (JoypleCommonService.setAuthProviders): its type and id.
 */
public interface AuthProvider extends IIdpAuthInfo {

    AuthType getAuthType();

    String getAuthProviderId();
}
