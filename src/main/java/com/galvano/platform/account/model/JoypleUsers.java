/*
 * Builds one JoypleUser per element of the required "users" array, in array order. A missing
 * array, or an element that is not an object, throws JSONException.
 */
package com.galvano.platform.account.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by a search ("users").
 */
public class JoypleUsers {

    private final List<JoypleUser> users = new ArrayList<>();

    public JoypleUsers(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            users.add(new JoypleUser(array.getJSONObject(i)));
        }
    }

    public List<JoypleUser> getUsers() {
        return users;
    }
}
