/*
 * Two lookups for the file browser: the external storage root, used as its starting directory, and
 * the icon resource for a type code from FileUtil.getFileType.
 */
package com.privono.im.imcore.file;

import android.os.Environment;

import com.privono.im.imcore.R;

public class MToolBox {
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * Maps a type code to a mipmap resource id. Most codes in a family share an icon; for example,
     * 100, 101, 102 and 104 all give the image icon. Some codes get their own icon, such as 103
     * for gif, 303 for flv, and each code from 1000 to 1004.
     */
    public static int getFileImage(int fileType) {
        int fileImage = 0;
        switch (fileType) {
            case 1:
                fileImage = R.mipmap.dir;
                break;
            case 401:
                fileImage = R.mipmap.html;
                break;
            case 406:
                fileImage = R.mipmap.js;
                break;
            case 502:
                fileImage = R.mipmap.cpp;
                break;
            case 501:
                fileImage = R.mipmap.c;
                break;
            case 500:
            case 503:
            case 504:
            case 505:
            case 506:
                fileImage = R.mipmap.text;
                break;
            case 600:
            case 601:
                fileImage = R.mipmap.excel;
                break;
            case 400:
            case 405:
            case 407:
                fileImage = R.mipmap.web;
                break;
            case 100:
            case 101:
            case 102:
            case 104:
                fileImage = R.mipmap.image;
                break;
            case 103:
                fileImage = R.mipmap.gif;
                break;
            case 200:
            case 201:
            case 202:
            case 203:
                fileImage = R.mipmap.audio;
                break;
            case 300:
            case 301:
            case 302:
            case 304:
                fileImage = R.mipmap.vedio;
                break;
            case 303:
                fileImage = R.mipmap.flv;
                break;
            // Each code in the 1000 group has a format-specific icon instead of one shared icon.
            case 1000:
                fileImage = R.mipmap.jar;
                break;
            case 1001:
                fileImage = R.mipmap.zip;
                break;
            case 1002:
                fileImage = R.mipmap.rar;
                break;
            case 1003:
                fileImage = R.mipmap.gz;
                break;
            case 1004:
                fileImage = R.mipmap.apk;
                break;
            // doc and docx get separate icons, unlike 800 and 801, which share the ppt icon.
            case 700:
                fileImage = R.mipmap.doc;
                break;
            case 701:
                fileImage = R.mipmap.docx;
                break;
            case 800:
            case 801:
                fileImage = R.mipmap.ppt;
                break;
            case 900:
                fileImage = R.mipmap.pdf;
                break;
            // Code 0 for unknown suffixes, and any code with no case above, gets the generic file
            // icon.
            default:
                fileImage = R.mipmap.other_file;
                break;

        }
        return fileImage;

    }

}
