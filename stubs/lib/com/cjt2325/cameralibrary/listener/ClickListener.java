// Stands in for CJT2325 cameralibrary's ClickListener (a camera library; the camera is a stand-in).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
