/*
 * Gets a file for a URL from the local cache and downloads it on a miss. loadFileWithUrl hands the
 * work to a JoypleThreadManager background thread, looks the URL up in the "iaa" DiskCache, and
 * either returns the cached file or calls downloadFile, which streams the response into the cache
 * path. The callback runs on that worker thread, not the caller's.
 */
package com.galvano.platform.common.internal.file;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoader {
	private static final String TAG = JoypleUtil.GetClassTagName(FileLoader.class);

    /**
     * Holder idiom: the instance is created when GetInstance first touches FileLoaderHolder, and
     * JVM class initialization makes that thread-safe.
     */
    public static FileLoader GetInstance() {
        return FileLoaderHolder.INSTANCE;
    }

    private static final class FileLoaderHolder {
        static final FileLoader INSTANCE = new FileLoader();
    }
    
    
    public void loadFileWithUrl(Context context, String url, IJoypleResultCallback<File> joypleCallback) {
    	JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
			
			@Override
			public void run() {
				// The cache folder is checked or created on every call, off the calling thread.
				DiskCache cache = DiskCache.openCache(context, "iaa");
		        File cacheFile = cache.getCacheFile(url);
		    	
		    	// A hit is returned without any check of its size or age.
		    	if( cacheFile != null ) {
					JoypleLogger.d(TAG +"get cache File ( %s ) ", cacheFile.getAbsolutePath() );
		    		joypleCallback.onResult(JoypleResult.GetSuccessResult(cacheFile));
		    	} else { 
		    		downloadFile(cache, url, joypleCallback);
		    	}
				
			}
		});
    	
    }
    
    /**
     * Runs on the worker thread. Writes straight to the cache path, so any file present there
     * counts as a cache hit next time; a failed download deletes its file.
     */
    private void downloadFile(final DiskCache diskCache, final String url, IJoypleResultCallback<File> joypleCallback) {

		JoypleLogger.d(TAG +"Download ( %s ) Start", url);
    	String path = diskCache.createCacheFilePath(url);
    	File file = new File(path);
    	
    	BufferedInputStream in = null;
        BufferedOutputStream out = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL pageUrl = new URL(url);
            // getInputStream throws IOException on an error status such as 404, so that case also
            // ends in the failure branch and no file is kept.
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(pageUrl.openConnection());
            in = new BufferedInputStream(httpURLConnection.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int i;
            // Copies one byte per read call; the buffered streams keep this from reaching the
            // network or disk byte by byte.
            while ((i = in.read()) != -1) {
                out.write(i);
            }
            // Streams are closed before the callback, so the file is fully flushed when the caller
            // opens it.
            httpURLConnection.disconnect();
            CodecUtils.CloseQuietly(out);
            CodecUtils.CloseQuietly(in);
            joypleCallback.onResult(JoypleResult.GetSuccessResult(file));
        } catch (IOException e) {
        	JoypleLogger.d("File resource URL:%s, download Error:%s", url, e.getMessage());
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            CodecUtils.CloseQuietly(out);
            CodecUtils.CloseQuietly(in);
            // A partly written file would count as a cache hit next time.
            file.delete();
            // Failure is reported with code -500 and the exception message.
            joypleCallback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
        }
	}
    
    
}
