/*
 * Clears and measures Glide's image caches; the size comes from walking the photo cache folder on
 * disk.
 */
package com.ty.lbsp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

public class GlideCacheUtil {

    /**
     * Runs on a pool thread: the disk cache is cleared here, the memory cache on the main thread.
     */
    public static void clearImageAllCache(final Context context) {
        // Glide requires clearMemory on the main thread, so only that part is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
        // Blocks until the files are removed; Glide refuses this call on the main thread.
        Glide.get(context).clearDiskCache();
    }

    public static String getCacheSize(Context context) {
        long size = getFolderSize(Glide.getPhotoCacheDir(context));
        // Binary units with one decimal: 1536 bytes gives "1.5KB" and 5,242,880 gives "5.0MB". The
        // default locale may print a comma instead of a point.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1fGB", size / 1024f / 1024f / 1024f);
    }

    private static long getFolderSize(File file) {
        // A missing folder counts as 0, and a folder that cannot be listed adds nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
