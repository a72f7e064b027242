package com.galvano.platform.account.net;

import com.galvano.platform.account.model.common.JoypleAPIError;

/**
 * The account server's answer to one request: no error on success, or the error of a failure (a
 * transport failure reads as code -30).
 */
public class Response {

    private final JoypleAPIError apiError;

    public Response(JoypleAPIError apiError) {
        this.apiError = apiError;
    }

    /**
     * Null on success.
     */
    public JoypleAPIError getAPIError() {
        return apiError;
    }
}
