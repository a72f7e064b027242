package com.galvano.platform.common.idp;

/**
 * An identity provider the game registers with the SDK (see JoypleCommonService.setAuthProviders).
 */
public interface IIdpAuthInfo {
}
