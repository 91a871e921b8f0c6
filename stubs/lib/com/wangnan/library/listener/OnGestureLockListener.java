// Stands in for wangnan GestureLockView's listener (UI library, not served).
package com.wangnan.library.listener;

public interface OnGestureLockListener {
    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
