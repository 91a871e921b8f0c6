/*
 * Static helpers that keep one process-wide current directory, list it as absolute paths, and
 * classify files by a directory check or a name suffix. getFileType scans the suffix table
 * Global.FileTypes row by row and adds the matched entry's index to that row's Global.TypeStart
 * value. sortByType uses the same codes to put directories first, then suffix-matched files in
 * table order, then unmatched files. getCurDirFileNames reads only the path stored by setCurPath,
 * so a caller must call setCurPath before listing.
 */
package com.privono.im.imcore.file;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileUtil {
    /**
     * Shared by all callers; setCurPath replaces it, and only with a path that is a directory.
     */
    private static String m_sCurrentPath = "/";

    /**
     * Returns the text after the last '/', or the whole string when there is none, because
     * lastIndexOf then returns -1 and the substring starts at 0.
     */
    public static String getFileName(String path) {
        int slashIndex = path.lastIndexOf('/');
        return path.substring(slashIndex + 1);
    }

    /*
      0其他类型；1目录；100~200图片；200~300音频；300~400视频；400~500网页浏览；500~600代码
      600~700excel；700~800word；800~900ppt；900pdf；1000~1100二进制
      */
    public static int getFileType(String filepath) {
        // A directory returns 1 before any suffix test. Otherwise the first table row with a
        // matching suffix decides: a match at index j of row i gives TypeStart[i] + j, so index 2
        // in a row starting at 100 gives 102. No match gives 0.
        File f = new File(filepath);
        // 判断是否为目录
        if (f.isDirectory()) {
            return 1;
        }

        //取文件名
        String fileName = f.getName();

        //遍历FileTypes二维数组，将匹配的位置返回
        int i = 0;
        int j = -1;
        for (i = 0; i < Global.FileTypes.length; i++) {
            if ((j = checkStringEnds(fileName, Global.FileTypes[i])) != -1) {
                break;
            }
        }
        if (j != -1) {
            return (Global.TypeStart[i] + j);
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the list in place. The alphabetical sort first fixes the order within each group.
     * Then the list is rebuilt as directories, then files for each suffix entry in table order,
     * then type 0 files, and the contents are copied back.
     */
    public static void sortByType(List<String> fileNamesList) {
        int i, j, k;
        List<String> fileTypeSort = new LinkedList<String>();
        Collections.sort(fileNamesList);

        for (i = 0; i < fileNamesList.size(); i++) {
            if (FileUtil.getFileType(fileNamesList.get(i)) == 1) {
                fileTypeSort.add(fileNamesList.get(i));
            }
        }
        for (i = 0; i < Global.FileTypes.length; i++) {
            for (k = 0; k < Global.FileTypes[i].length; k++) {
                for (j = 0; j < fileNamesList.size(); j++) {
                    // Directories were listed in the first pass, whatever their names end in.
                    if (fileNamesList.get(j).endsWith(Global.FileTypes[i][k]) && FileUtil.getFileType(fileNamesList.get(j)) != 1) {
                        fileTypeSort.add(fileNamesList.get(j));
                    }
                }
            }
        }
        for (i = 0; i < fileNamesList.size(); i++) {
            if (FileUtil.getFileType(fileNamesList.get(i)) == 0) {
                fileTypeSort.add(fileNamesList.get(i));
            }
        }

        fileNamesList.clear();
        for (i = 0; i < fileTypeSort.size(); i++) {
            fileNamesList.add(fileTypeSort.get(i));
        }
    }

    /**
     * Returns the index of the first suffix in fix that s ends with, or -1; matching is
     * case-sensitive, as with String.endsWith.
     */
    private static int checkStringEnds(String s, String[] fix) {
        int i;

        for (i = 0; i < fix.length; i++) {
            if (s.endsWith(fix[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rejects anything that is not an existing directory and leaves the current path as it was; an
     * accepted path is stored in File's normalized form.
     */
    public static boolean setCurPath(String newPath) {
        File newFile = new File(newPath);
        if (!newFile.isDirectory()) {
            return false;
        }

        m_sCurrentPath = newFile.getPath();
        return true;
    }

    public static List<String> getCurDirFileNames() {
        File file = new File(m_sCurrentPath);
        File[] allFiles = file.listFiles();
        List<String> fileNames = new LinkedList<String>();

        // listFiles returns null when the path is not a readable directory; callers treat null as
        // an unreadable directory.
        if (null == allFiles) {
            return null;
        }

        fileNames.clear();
        for (File f : allFiles) {
            fileNames.add(f.getAbsolutePath());
        }

        sortByType(fileNames);

        return fileNames;
    }
}
