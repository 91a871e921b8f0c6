package com.privono.im.imcore.file;

/**
 * File name suffixes by kind for FileUtil.getFileType: the code of a file is TypeStart[row] plus
 * the index of the first suffix it ends with (rows tried in order, case-sensitive). The order
 * matches the codes in MToolBox.getFileImage and FileExplorerActivity.isFormatOk.
 */
public class Global {
    public static String[][] FileTypes = {
            // 100 image; 103 gif
            {".jpg", ".jpeg", ".png", ".gif", ".bmp"},
            // 200 audio
            {".mp3", ".wav", ".amr", ".aac"},
            // 300 video; 303 flv
            {".mp4", ".3gp", ".avi", ".flv", ".mov"},
            // 400 web; 401 html, 406 js
            {".htm", ".html", ".php", ".jsp", ".asp", ".xml", ".js", ".css"},
            // 500 text; 501 c, 502 cpp
            {".txt", ".c", ".cpp", ".h", ".java", ".py", ".json"},
            // 600 excel
            {".xls", ".xlsx"},
            // 700 doc, 701 docx
            {".doc", ".docx"},
            // 800 ppt
            {".ppt", ".pptx"},
            // 900 pdf
            {".pdf"},
            // 1000 jar, zip, rar, gz, apk
            {".jar", ".zip", ".rar", ".gz", ".apk"}
    };

    public static int[] TypeStart = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
}
