package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * A platform user: its key and nickname ("userkey", "nickname").
 */
public class JoypleUser {

    private final String userKey;
    private final String nickname;

    public JoypleUser(JSONObject json) {
        userKey = json.optString("userkey");
        nickname = json.optString("nickname");
    }

    public String getUserKey() {
        return userKey;
    }

    public String getNickname() {
        return nickname;
    }
}
