package com.galvano.platform.account.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's profile: "user_info" and the "services" of the account (the other
 * sections of the requested scope are not read).
 */
public class JoypleProfile {

    private final JoypleUser userInfo;
    private final List<JoypleService> services = new ArrayList<>();

    public JoypleProfile(JSONObject json) throws JSONException {
        userInfo = new JoypleUser(json.getJSONObject("user_info"));
        JSONArray array = json.optJSONArray("services");
        for (int i = 0; array != null && i < array.length(); i++) {
            services.add(new JoypleService(array.getJSONObject(i)));
        }
    }

    public JoypleUser getUserInfo() {
        return userInfo;
    }

    public List<JoypleService> getServices() {
        return services;
    }
}
