// Stands in for Qiniu's UpProgressHandler (the SDK calls Qiniu's servers): a parameter type of
// UploadOptions only; the stand-in tells no progress (the app passes none).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
