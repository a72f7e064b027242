package com.galvano.platform.account.net;

import com.galvano.platform.account.model.common.JoypleAPIError;

import org.json.JSONObject;

/**
 * The account server's answer to one request: the "result" object of a success, or the error of
 * a failure (a transport failure reads as code -30).
 */
public class Response {

    private final JSONObject result;
    private final JoypleAPIError apiError;

    public Response(JSONObject result, JoypleAPIError apiError) {
        this.result = result;
        this.apiError = apiError;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Null on success.
     */
    public JoypleAPIError getAPIError() {
        return apiError;
    }
}
