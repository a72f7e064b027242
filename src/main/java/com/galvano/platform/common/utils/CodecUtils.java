package com.galvano.platform.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class CodecUtils {

    /**
     * Null is ignored, and so is an error while closing.
     */
    public static void CloseQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
