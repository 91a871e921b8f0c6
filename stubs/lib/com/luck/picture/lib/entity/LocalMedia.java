// Stands in for PictureSelector 2.x's LocalMedia (UI library, not served): one picked file, passed back
// in the result intent.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final long duration;

    public LocalMedia(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** Length of a video in milliseconds, 0 for a picture. */
    public long getDuration() {
        return duration;
    }
}
