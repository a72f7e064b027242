package com.galvano.platform.common.utils;

/**
 * Thrown by CryptUtil when it is given nothing to work on.
 */
public class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }
}
