package com.galvano.platform.account.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hears the answer of a JoypleAppRequest on the main thread: the "result" object (empty when the
 * server sent none), or the error.
 */
public abstract class JoypleAppResponse {

    public abstract void onComplete(JSONObject response, Response r) throws JSONException;

    public abstract void onError(Response response);
}
