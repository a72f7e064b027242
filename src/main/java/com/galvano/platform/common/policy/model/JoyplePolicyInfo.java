package com.galvano.platform.common.policy.model;

import org.json.JSONObject;

/**
 * One policy of the game (terms, privacy, ...) as the common server lists it for the pop-up UI.
 */
public class JoyplePolicyInfo {

    private final int policyId;
    private final String title;
    private final String url;
    private final boolean required;

    /**
     * From one entry of the server's "policies" list; missing fields read as 0, "" or false.
     */
    public JoyplePolicyInfo(JSONObject json) {
        policyId = json.optInt("policy_id");
        title = json.optString("title");
        url = json.optString("url");
        required = json.optBoolean("required");
    }

    public int getPolicyId() {
        return policyId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The page of the policy's text.
     */
    public String getUrl() {
        return url;
    }

    /**
     * A required policy has to be agreed to before the game can be played.
     */
    public boolean isRequired() {
        return required;
    }
}
