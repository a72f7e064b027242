package com.galvano.platform.googlepc;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of keys in the Google Play Games on PC controls overlay, built from one object of the
 * JSON array Unity sends:
 * {"group_label":"Move","keys":[{"label":"Jump","action_id":1,"key_codes":[62]}]}
 * (key codes are android.view.KeyEvent codes, action ids are unique across all groups).
 */
public class GoogleInputGroup {

    private final InputGroup mInputGroup;

    public GoogleInputGroup(JSONObject groupJson) throws JSONException {
        // An element of the array that is not an object arrives as null and is refused like
        // malformed JSON.
        if (groupJson == null) {
            throw new JSONException("input group is not a JSON object");
        }

        List<InputAction> inputActions = new ArrayList<InputAction>();
        JSONArray keys = groupJson.getJSONArray("keys");

        for (int i = 0; i < keys.length(); i++) {
            JSONObject key = keys.getJSONObject(i);
            JSONArray keyCodeArray = key.getJSONArray("key_codes");
            List<Integer> keyCodes = new ArrayList<Integer>();

            for (int j = 0; j < keyCodeArray.length(); j++)
                keyCodes.add(keyCodeArray.getInt(j));

            inputActions.add(InputAction.create(key.getString("label"), key.getInt("action_id"),
                    InputControls.create(keyCodes, new ArrayList<Integer>())));
        }

        mInputGroup = InputGroup.create(groupJson.getString("group_label"), inputActions);
    }

    public InputGroup getInputGroup() {
        return mInputGroup;
    }
}
