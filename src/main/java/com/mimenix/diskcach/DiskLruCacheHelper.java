/*
 * Wraps a DiskLruCache in a diskcach folder under the app cache directory, one value per key and
 * at most 10 MiB, exposing single-entry removal.
 */
package com.mimenix.diskcach;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * 应用缓存目录下的磁盘缓存（店铺信息等）
 */
public class DiskLruCacheHelper {

    private static final int APP_VERSION = 1;
    private static final long MAX_SIZE = 10 * 1024 * 1024;

    private final DiskLruCache mDiskLruCache;

    public DiskLruCacheHelper(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "diskcach");
        mDiskLruCache = DiskLruCache.open(dir, APP_VERSION, 1, MAX_SIZE);
    }

    public boolean remove(String key) {
        try {
            // Returns false rather than throwing when the entry cannot be removed or an I/O error
            // occurs.
            return mDiskLruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
