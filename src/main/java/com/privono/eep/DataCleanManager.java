/*
 * Measures and empties the internal cache folder, plus the external one when external storage is
 * mounted, walking each tree recursively. Sizes are summed in bytes and then formatted by
 * Utils.getFormatSize. Clearing deletes what the folders contain but keeps the two top folders
 * themselves.
 */
package com.privono.eep;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and, when mounted, external).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return Utils.getFormatSize(size);
    }

    public static boolean clearAllCache(Context context) {
        boolean success = deleteContent(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            success &= deleteContent(context.getExternalCacheDir());
        }
        return success;
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        // A null folder or a listing that fails counts as zero bytes.
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    private static boolean deleteContent(File dir) {
        boolean success = true;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            // Nothing to list counts as success.
            return true;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete fails on a non-empty directory.
                // With &= one failure makes the result false, but the walk still goes on.
                success &= deleteContent(file);
            }
            success &= file.delete();
        }
        return success;
    }
}
