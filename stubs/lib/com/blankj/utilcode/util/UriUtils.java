// Stand-in for AndroidUtilCode's UriUtils (support-library era, not served): a file: Uri for a file (the
// app hands it to in-process code only, so no FileProvider is needed).
package com.blankj.utilcode.util;

import android.net.Uri;

import java.io.File;

public final class UriUtils {

    private UriUtils() {
    }

    public static Uri file2Uri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
