/*
 * Gathers named parameters, then on post or get copies them into a new Request with the method and
 * path. It hands that Request to JoypleAccountAPI.requestAPI, and the given JoypleAppResponse
 * hears the answer.
 */
package com.galvano.platform.account.net;

import com.galvano.platform.account.JoypleAccountAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to a path of the account server, with its parameters, sent with the login's
 * Authorization header.
 */
public class JoypleAppRequest {

    private final String uri;
    /**
     * HashMap: adding a name twice keeps the last value, and parameter order is not kept.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    public JoypleAppRequest(String uri) {
        this.uri = uri;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void post(JoypleAppResponse response) {
        send(Request.Method.POST, response);
    }

    public void get(JoypleAppResponse response) {
        send(Request.Method.GET, response);
    }

    /**
     * A fresh Request is built on each call, so the same JoypleAppRequest can be sent again with
     * the same parameters.
     */
    private void send(Request.Method method, JoypleAppResponse response) {
        Request request = new Request(method, uri, response);
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            request.appendParam(entry.getKey(), entry.getValue());
        }
        JoypleAccountAPI.requestAPI(request);
    }
}
