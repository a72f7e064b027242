package com.galvano.platform.account.exception;

import com.galvano.platform.account.exception.type.JoypleExceptionType;

/**
 * A failure of the account flow reported to the game, with the message of its type.
 */
public class JoypleException extends Exception {

    private JoypleException(JoypleExceptionType type) {
        super(type.getMessage());
    }

    public static JoypleException getJoypleExceptionTemplate(JoypleExceptionType type) {
        return new JoypleException(type);
    }
}
