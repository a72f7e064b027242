/*
 * Reads the required "friends" array into JoypleUser objects in array order. getJSONArray and
 * getJSONObject throw JSONException when the key or an element is missing or of the wrong type.
 */
package com.galvano.platform.account.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends ("friends").
 */
public class JoypleFriends {

    private final List<JoypleUser> friends = new ArrayList<>();

    public JoypleFriends(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("friends");
        for (int i = 0; i < array.length(); i++) {
            friends.add(new JoypleUser(array.getJSONObject(i)));
        }
    }

    public List<JoypleUser> getFriends() {
        return friends;
    }
}
