// Stands in for CJT2325 cameralibrary's JCameraListener (a camera library; the camera is a stand-in).
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
