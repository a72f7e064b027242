/*
 * Keeps only "userkey"; optString gives an empty string rather than throwing when the key is
 * missing.
 */
package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * A platform user: its key ("userkey").
 */
public class JoypleUser {

    private final String userKey;

    public JoypleUser(JSONObject json) {
        userKey = json.optString("userkey");
    }

    public String getUserKey() {
        return userKey;
    }
}
