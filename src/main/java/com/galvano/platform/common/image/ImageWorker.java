package com.galvano.platform.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.core.JoypleThreadManager;

/**
 * Makes a bitmap off the main thread and hands it to the listener on the main thread; null when it
 * could not be made.
 */
public abstract class ImageWorker {

    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }

    protected abstract Bitmap processBitmap(String url);

    public void loadBitmap(final String url, final ImageLoadingListener listener) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = processBitmap(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(bitmap);
                    }
                });
            }
        });
    }
}
