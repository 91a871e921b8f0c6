// Stand-in for AndroidUtilCode's FileUtils (support-library era, not served): file create/exists/delete
// helpers over java.io.File.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    // A missing directory counts as deleted.
    public static boolean deleteDir(String dirPath) {
        return deleteDir(getFileByPath(dirPath));
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // A missing file counts as deleted.
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
}
