package com.galvano.platform.common.policy;

import org.json.JSONObject;

/**
 * The common server's answer on which policies this device's user has agreed to.
 */
public class JoypleCheckUserPolicyResult {

    private final boolean agreedRequirePolicy;

    JoypleCheckUserPolicyResult(JSONObject json) {
        agreedRequirePolicy = json.optBoolean("agreed_require_policy");
    }

    /**
     * True when every required policy of the game has been agreed to.
     */
    public boolean isAgreedRequirePolicy() {
        return agreedRequirePolicy;
    }
}
