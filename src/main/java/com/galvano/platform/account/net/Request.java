package com.galvano.platform.account.net;

import android.text.TextUtils;

/**
 * Request helpers of the account API.
 */
public class Request {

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
