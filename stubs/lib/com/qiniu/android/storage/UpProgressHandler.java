// Stands in for Qiniu's UpProgressHandler (the SDK calls Qiniu's servers): told on the main thread
// how much of an upload has been sent (0..1).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
