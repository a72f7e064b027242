/*
 * Maps a URL to a fixed file path inside a named subfolder of the app cache directory and reports
 * whether that file already exists. openCache makes the folder, createCacheFilePath builds the
 * file name, and getCacheFile checks that path.
 */
package com.galvano.platform.common.internal.file;

import android.content.Context;

import com.galvano.platform.common.internal.image.ImageUtils;
import com.galvano.platform.common.log.JoypleLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiskCache {
	
	public static DiskCache openCache(Context context,String cacheName)
	{
		String cacheDirPath =  context.getCacheDir() + File.separator + cacheName;
		File cacheDir = new File(cacheDirPath);
		if (!cacheDir.exists())
		{
			// mkdir creates only this last folder, inside the app cache directory.
			cacheDir.mkdir();
		}
		
		return new DiskCache(cacheDirPath);
	}

    private final String mCacheDirPath;

	public DiskCache(String rootDir) {
        mCacheDirPath = rootDir;
	}

    public String createCacheFilePath(String url) {
        try {
            String urlHash = ImageUtils.hashString(url);
            // The same URL always yields the same name, so the path serves as the cache key; stars
            // are removed and the hash URL-encoded before the cache_ prefix is added.
            String fileStr = "cache_" + URLEncoder.encode(urlHash.replace("*", ""), "UTF-8").replace(" ", "");
            return mCacheDirPath + File.separator + fileStr;
        } catch (UnsupportedEncodingException e) {
            JoypleLogger.e(e, "%s", e.getMessage());
        }
        return "";
    }

    public File getCacheFile(String url) {
        String cacheFilePath = createCacheFilePath(url);

        File cacheFile = new File(cacheFilePath);
        // null means no cached copy; FileLoader then downloads to createCacheFilePath.
        if(cacheFile.exists()) {
            return cacheFile;
        }
        return null;
    }

}
