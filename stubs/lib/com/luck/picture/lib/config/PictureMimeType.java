// Stands in for PictureSelector 2.x's PictureMimeType (UI library, not served): the media kinds the
// picker lists (0 would be all).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
