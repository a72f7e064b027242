package com.galvano.platform.account.exception;

import com.galvano.platform.account.exception.type.JoypleExceptionType;

/**
 * A failure of the account flow reported to the game, with the code and message of its type.
 */
public class JoypleException extends Exception {

    private final JoypleExceptionType type;

    private JoypleException(JoypleExceptionType type) {
        super(type.getMessage());
        this.type = type;
    }

    public static JoypleException getJoypleExceptionTemplate(JoypleExceptionType type) {
        return new JoypleException(type);
    }

    public JoypleExceptionType getType() {
        return type;
    }

    public int getErrorCode() {
        return type.getCode();
    }
}
