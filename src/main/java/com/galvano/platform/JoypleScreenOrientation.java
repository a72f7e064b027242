/*
 * Pairs each orientation's number with an Android ActivityInfo constant, and turns a number back
 * into an orientation.
 */
package com.galvano.platform;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation of the SDK's web views, as the key info gives it.
 */
public enum JoypleScreenOrientation {
    SENSOR(0, ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    PORTRAIT(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    private final int joypleScreenValue;
    private final int activityOrientation;

    JoypleScreenOrientation(int joypleScreenValue, int activityOrientation) {
        this.joypleScreenValue = joypleScreenValue;
        this.activityOrientation = activityOrientation;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }

    /**
     * An unknown value follows the sensor.
     */
    public static JoypleScreenOrientation findByJoypleScreenValue(int value) {
        // Scans the constants in declaration order; findByJoypleScreenValue(2) stops at LANDSCAPE,
        // while 7 or -1 match none and fall through to SENSOR, so the result is never null.
        for (JoypleScreenOrientation orientation : values()) {
            if (orientation.joypleScreenValue == value) {
                return orientation;
            }
        }
        return SENSOR;
    }
}
