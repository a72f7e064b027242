package com.galvano.platform.account.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the account API: method, path on the account server, parameters, and who hears
 * the answer (sent by JoypleAccountAPI.requestAPI).
 */
public class Request {

    public enum Method {
        GET,
        POST
    }

    private final Method method;
    private final String uri;
    private final JoypleAppResponse response;
    private final Map<String, Object> parameters = new HashMap<>();

    public Request(Method method, String uri, JoypleAppResponse response) {
        this.method = method;
        this.uri = uri;
        this.response = response;
    }

    public void appendParam(String name, Object value) {
        parameters.put(name, value);
    }

    public Method getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public JoypleAppResponse getResponse() {
        return response;
    }

    /**
     * The value of the "Authorization" header: the given values in their order, joined by ";"
     * (an empty or null value leaves its place empty), e.g. client secret, access token, refresh
     * token and a last, often empty, value.
     */
    public static String createAuthorizationHeaderValues(String... values) {
        String[] parts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            parts[i] = values[i] == null ? "" : values[i];
        }
        return TextUtils.join(";", parts);
    }
}
