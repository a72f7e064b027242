/*
 * Maps an integer setting to a log level: 1 gives DEBUG, and any other value gives RELEASE.
 */
package com.galvano.platform;

public enum LogLevel {
    DEBUG, RELEASE;

    public static LogLevel valueOf(int value) {
        switch (value) {
            case 1:
                return DEBUG;
            case 2:
            default:
                return RELEASE;
        }
    }
}
