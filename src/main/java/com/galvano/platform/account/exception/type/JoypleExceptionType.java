package com.galvano.platform.account.exception.type;

/**
 * The failures the account screens report to the game, with their code and message.
 */
public enum JoypleExceptionType {
    USER_LOGIN_CANCELED(15012, "User canceled login");

    private final int code;
    private final String message;

    JoypleExceptionType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
