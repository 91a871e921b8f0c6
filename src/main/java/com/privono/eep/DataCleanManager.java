package com.privono.eep;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Size and clearing of the app's cache folders (internal and, when mounted, external). The
 * hot-reload files MainApplication keeps in the cache folder (JS bundle, its version files and the
 * unzipped drawables) are neither counted nor deleted, so the running app keeps its bundle.
 */
public class DataCleanManager {

    private static final List<String> KEEP = Arrays.asList("index.android.bundle", "appInfo.json",
            "hotReloadJsBundleInfo.json", "bundle.zip", "drawable-mdpi", "drawable-xhdpi",
            "drawable-xxhdpi", "drawable-xxxhdpi");

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir(), true);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir(), false);
        }
        return Utils.getFormatSize(size);
    }

    public static boolean clearAllCache(Context context) {
        boolean success = deleteContent(context.getCacheDir(), true);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            success &= deleteContent(context.getExternalCacheDir(), false);
        }
        return success;
    }

    private static long getFolderSize(File dir, boolean skipKept) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (skipKept && KEEP.contains(file.getName())) {
                continue;
            }
            size += file.isDirectory() ? getFolderSize(file, false) : file.length();
        }
        return size;
    }

    private static boolean deleteContent(File dir, boolean skipKept) {
        boolean success = true;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (skipKept && KEEP.contains(file.getName())) {
                continue;
            }
            if (file.isDirectory()) {
                success &= deleteContent(file, false);
            }
            success &= file.delete();
        }
        return success;
    }
}
