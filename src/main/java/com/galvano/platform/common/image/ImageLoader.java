/*
 * Fetches an image URL's bytes and decodes them into a bitmap; ImageWorker runs this off the main
 * thread.
 */
package com.galvano.platform.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a bitmap from a URL.
 */
public class ImageLoader extends ImageWorker {

    private static final String TAG = JoypleUtil.GetClassTagName(ImageLoader.class);
    private static ImageLoader sInstance;

    /**
     * Created once, under the class lock.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) sInstance = new ImageLoader();
        return sInstance;
    }

    @Override
    protected Bitmap processBitmap(String url) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            // decodeStream returns null when the bytes are not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            JoypleLogger.d(TAG + "load %s failed : %s", url, e.getMessage());
            // The null is handed on to the listener by ImageWorker.
            return null;
        }
    }
}
