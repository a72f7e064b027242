package com.galvano.platform.unity;

import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object sent from Unity. Text that is not a JSON object reads as an empty object, so a
 * caller finds none of its keys.
 */
public class UnityParams {
    private final JSONObject mJson;

    private UnityParams(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
    }

    public static UnityParams parse(String json) {
        try {
            return new UnityParams(new JSONObject(json));
        } catch (JSONException e) {
            JoypleLogger.e("UnityParams can't parse : " + json);
            return new UnityParams(null);
        }
    }

    public boolean has(String key) {
        return mJson.has(key);
    }

    public UnityParams getParamsObject(String key) {
        return new UnityParams(mJson.optJSONObject(key));
    }

    /**
     * Every value as its text.
     */
    public Bundle getStringParams() {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = mJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, mJson.optString(key));
        }
        return bundle;
    }

    public double getDouble(String key) {
        return mJson.optDouble(key);
    }

    public String getString(String key) {
        return mJson.optString(key);
    }
}
