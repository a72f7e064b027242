/*
 * Holds the orientations of the SDK's web views as static state shared by the whole process, both
 * starting at SENSOR; each setter overwrites its value, and the web-view value is read back
 * through getWebviewOrientation.
 */
package com.galvano.platform;

/**
 * Settings the key info hands to Galvano's screens.
 */
public class GalvanoConfig {
    private static JoypleScreenOrientation webviewOrientation = JoypleScreenOrientation.SENSOR;
    private static JoypleScreenOrientation helpdeskWebviewOrientation = JoypleScreenOrientation.SENSOR;

    public static void setWebviewOrientation(JoypleScreenOrientation orientation) {
        webviewOrientation = orientation;
    }

    public static JoypleScreenOrientation getWebviewOrientation() {
        return webviewOrientation;
    }

    public static void setHelpdeskWebviewOrientation(JoypleScreenOrientation orientation) {
        helpdeskWebviewOrientation = orientation;
    }
}
