package com.galvano.platform.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Patterns;
import android.view.View;

public class JoypleUtil {

    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * "[SimpleName] ", used as a prefix of log text and as a log tag.
     */
    public static String GetClassTagName(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }

    public static boolean isValidateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password takes 6 to 20 characters (the text of errorui_common_invalidpw_label_title
     * says so).
     */
    public static boolean isValidatePassword(String password) {
        return password != null
                && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * A blurred snapshot of the activity's window, or null while the window has no size yet.
     * Shrinking by the radius and stretching back averages each radius-sized block.
     */
    public static Bitmap getBackgroundWithBlur(Activity activity, int radius) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / radius), Math.max(1, height / radius), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
