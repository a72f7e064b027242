package com.galvano.platform.message;

import com.galvano.platform.common.server.JoypleServer;

/**
 * Push server URLs, fixed when the class is first used, so after the branch answer has given the
 * push server's URL.
 */
class JoypleMessageAPI {
    static final String GALVANO_PUSH_SETTING_API = JoypleServer.getInstance().getPushServerUrl() + "/push/token";
    static final String GALVANO_PUSH_UDATED_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/push/status/update";
    static final String GALVANO_PUSH_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/push/status";
    static final String GALVANO_PUSH_EACH_SEND_API = JoypleServer.getInstance().getPushServerUrl() + "/push/send";
    static final String GALVANO_AD_PUSH_UDATED_STATUS_API = JoypleServer.getInstance().getPushServerUrl() + "/push/ad/status";
}
