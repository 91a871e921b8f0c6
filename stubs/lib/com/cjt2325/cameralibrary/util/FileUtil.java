// Stands in for CJT2325 cameralibrary's FileUtil (a camera library, not served): saves a shot as JPEG.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** Writes the bitmap to <external storage>/dir/picture_<time>.jpg; returns its path, "" on failure. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        if (bitmap == null || !(folder.isDirectory() || folder.mkdirs())) {
            return "";
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }
}
