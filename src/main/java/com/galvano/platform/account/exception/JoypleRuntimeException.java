package com.galvano.platform.account.exception;

/**
 * Unchecked: thrown for a set-up mistake of the game (e.g. no client secret), not for a network
 * or server failure, which reach the callbacks instead.
 */
public class JoypleRuntimeException extends RuntimeException {

    public JoypleRuntimeException(String message) {
        super(message);
    }
}
