package com.galvano.platform.account.exception.type;

/**
 * The failures the account screens report to the game, with their message.
 */
public enum JoypleExceptionType {
    USER_LOGIN_CANCELED("User canceled login");

    private final String message;

    JoypleExceptionType(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
