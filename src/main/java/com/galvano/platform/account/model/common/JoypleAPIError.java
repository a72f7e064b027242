package com.galvano.platform.account.model.common;

/**
 * The error of a failed account request: the server's errorCode and errorType.
 */
public class JoypleAPIError {

    private final int errorCode;
    private final String errorType;

    public JoypleAPIError(int errorCode, String errorType) {
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }
}
