// Stands in for PictureSelector 2.x's builder (UI library, not served): keeps what the stand-in picker
// honours (kind, camera, selection limits, video length); the display and compression options are
// accepted and ignored.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * forResult packs the kept options into intent extras for PictureSelectorActivity and starts it
 * for a result, which PictureSelector.obtainMultipleResult then reads back.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 9;
    private int minSelectNum = 0;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int videoMaxSecond = 0;
    private int videoMinSecond = 0;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel minSelectNum(int n) {
        minSelectNum = n;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        videoMinSecond = seconds;
        return this;
    }

    /**
     * From here on each setter drops its argument in this stub, unlike PictureSelector, where for
     * example compress shrinks the picked images and enableCrop opens a crop screen.
     */
    public PictureSelectionModel isCamera(boolean b) {
        return this;
    }

    public PictureSelectionModel compress(boolean b) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean b) {
        return this;
    }

    public PictureSelectionModel theme(int styleRes) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float f) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public PictureSelectionModel videoQuality(int q) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum);
        intent.putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum);
        intent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_MAX_SECOND, videoMaxSecond);
        intent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_MIN_SECOND, videoMinSecond);
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
