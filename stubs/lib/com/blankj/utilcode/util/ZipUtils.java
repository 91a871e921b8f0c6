// Stand-in for AndroidUtilCode's ZipUtils (support-library era, not served): unzips a file into a folder
// with java.util.zip, keeping entries inside it.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        List<File> files = new ArrayList<>();
        File destDir = new File(destDirPath).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(destDir.toPath())) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                files.add(file);
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("cannot create " + file);
                    }
                    continue;
                }
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return files;
    }
}
