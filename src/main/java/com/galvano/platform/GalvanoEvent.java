package com.galvano.platform;

/**
 * What a {@link GalvanoEventReceiver} is told about.
 */
public enum GalvanoEvent {
    GLOBAL_ACCESS_BRANCH,
    GLOBAL_ACCESS_BRANCH_FAILED,
    KEY_INFO_SUCCESS,
    KEY_INFO_FAILED,
    GET_COMMUNITY_URL,
    GET_COMMUNITY_URL_FAILED
}
