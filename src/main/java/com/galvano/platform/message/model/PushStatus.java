package com.galvano.platform.message.model;

/**
 * Push on/off as the push server stores it: 0 on, 2 off (1 is what unregistering sends).
 */
public enum PushStatus {
    PUSH_ON(0),
    PUSH_OFF(2);

    private final int value;

    PushStatus(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
