package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.utils.DeviceUtilsManager;

/**
 * Resources of the SDK looked up by name, in the application context kept by DeviceUtilsManager, so
 * they work only after DeviceUtilsManager.initialize. An unknown name gives 0.
 */
public class JR {

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    /**
     * The colour value itself, for setTextColor, not its resource id.
     */
    public static int colorData(String name) {
        return DeviceUtilsManager.GetInstance().getContext().getColor(identifier(name, "color"));
    }

    private static int identifier(String name, String type) {
        Context context = DeviceUtilsManager.GetInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
