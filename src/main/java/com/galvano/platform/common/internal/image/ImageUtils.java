package com.galvano.platform.common.internal.image;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for cached images and media files.
 */
public class ImageUtils {

    /**
     * A fixed-length digest of the text (SHA-256, Base64), the same for the same text, used to
     * name a URL's cache file.
     */
    public static String hashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
