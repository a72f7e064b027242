/*
 * Copies the top level of a JSONObject into a HashMap under the same keys, for code that wants a
 * plain Map.
 */
package com.galvano.platform.common.internal.net.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * Top-level keys only; nested objects and arrays stay JSONObject/JSONArray values.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null arrives here as JSONObject.NULL rather than as Java null.
            map.put(key, object.get(key));
        }
        return map;
    }
}
