package com.galvano.platform.common.log;

import android.content.Context;
import android.util.Log;

import com.galvano.platform.LogLevel;

import java.util.IllegalFormatException;

/**
 * The SDK's log, under one fixed tag. DEBUG shows every level; RELEASE (the default until
 * SetLogLevel runs) shows only warnings and errors.
 */
public class JoypleLogger {

    private static final String TAG = "Joyple";

    private static volatile LogLevel sLogLevel = LogLevel.RELEASE;

    public static void SetLogLevel(Context context, LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static void v(String format, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) {
            Log.v(TAG, format(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (sLogLevel == LogLevel.DEBUG) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    /**
     * Callers log server text (JSON may hold %) as the format, so it is formatted only when
     * arguments are given, and a format that does not fit its arguments is logged as it is.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
